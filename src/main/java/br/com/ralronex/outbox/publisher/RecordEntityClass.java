/*
 * Supplies a new, empty outbox record for PublisherImpl to fill from an event.
 */
package br.com.ralronex.outbox.publisher;

import br.com.ralronex.outbox.domain.OutboxRecord;

import java.util.function.Supplier;

public interface RecordEntityClass extends Supplier<OutboxRecord>{

}
