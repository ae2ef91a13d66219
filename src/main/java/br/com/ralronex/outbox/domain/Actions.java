/*
 * Names the three kinds of change an outbox event can describe.
 */
package br.com.ralronex.outbox.domain;

public enum Actions {
    CREATED,
    UPDATED,
    DELETED
}
