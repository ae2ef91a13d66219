/*
 * Persists an outbox record after PublisherImpl has filled it from an event.
 */
package br.com.ralronex.outbox.publisher;

import br.com.ralronex.outbox.domain.OutboxRecord;

import java.util.function.Consumer;

public interface RecordSaver extends Consumer<OutboxRecord> {

}
