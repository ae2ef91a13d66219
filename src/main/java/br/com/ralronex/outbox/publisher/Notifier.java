/*
 * Receives outbox events from two in-process routes and forwards each one to the message sender.
 * Events published directly are handled after the surrounding transaction completes. Wrapped
 * events from the polling job are handled at once, on the publishing thread. Both routes end in
 * notify, which passes the send to the repository as a callback together with the event id.
 */
package br.com.ralronex.outbox.publisher;

import br.com.ralronex.outbox.domain.OutboxEvent;
import br.com.ralronex.outbox.domain.OutboxEventWrapper;
import br.com.ralronex.outbox.repository.OutboxEventRepository;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.event.EventListener;
import org.springframework.transaction.event.TransactionPhase;
import org.springframework.transaction.event.TransactionalEventListener;

@AllArgsConstructor
@Slf4j
public class Notifier {
	
	private final MessageSender messageSender;
	private final OutboxEventRepository outboxEventRepository;

	
	private void notify(OutboxEvent outboxEvent) {
		outboxEventRepository.markAsSended(outboxEvent.getId(), () -> messageSender.send(outboxEvent));
		log.info("Sended " + outboxEvent.toString());
	}

	/**
	 * AFTER_COMPLETION fires after commit and after rollback alike; with no active transaction,
	 * Spring skips the event by default.
	 */
	@TransactionalEventListener(phase = TransactionPhase.AFTER_COMPLETION)
	public void jpaEvent(OutboxEvent outboxEvent) {
		log.info("From jpaEvent " + outboxEvent.toString());
		notify(outboxEvent);
	}
	
	@EventListener(OutboxEventWrapper.class)
	public void applicationEvent(OutboxEventWrapper outboxEventWrapper) {
		log.info("From applicationEvent " + outboxEventWrapper.toString());
		notify(outboxEventWrapper.getOutboxEvent());
	}
	
}
