package br.com.ralronex.outbox.publisher;

import java.util.function.Supplier;

/**
 * A partition key sender.
 * <p>
 * This implementation can be set as a bean to override key value used to publish
 * of all enviroment or implemented on publish method of {@link PublisherImpl} 
 * only ir key is sent.
 * 
 *
 */
public interface PublishKey extends Supplier<String> {

}
