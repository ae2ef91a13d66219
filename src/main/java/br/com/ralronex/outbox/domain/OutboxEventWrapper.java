package br.com.ralronex.outbox.domain;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * Wraps an event republished by the polling job, so that it does not reach the transactional
 * listener.
 */
@AllArgsConstructor(staticName = "of")
@Getter
@ToString
public class OutboxEventWrapper {

    /**
     * The event is carried unchanged, and only the wrapper type keeps it from the transactional
     * listener.
     */
    private final OutboxEvent outboxEvent;

}
