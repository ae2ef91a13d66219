/*
 * Marker type that bounds the payload parameter of BaseConsumer.
 */
package br.com.ralronex.outbox.consumer;

public interface Payload {
}
