/*
 * Callback that receives an outbox event and signals failure by throwing OutBoxHookException.
 */
package br.com.ralronex.outbox.hook;

import br.com.ralronex.outbox.domain.OutboxEvent;

public interface OutBoxBeforeProcessHook {
	void process(OutboxEvent outboxEvent) throws OutBoxHookException;
}
