/*
 * Delivers one outbox event to an external broker; Notifier calls it for every event it handles.
 */
package br.com.ralronex.outbox.publisher;

import br.com.ralronex.outbox.domain.OutboxEvent;

public interface MessageSender {

	void send(OutboxEvent outboxEvent);
	
}
