/*
 * Base for RabbitMQ consumers of outbox events. The handler reads the message body as an
 * OutboxEvent, parses its JSON payload string into the subclass's payload type, runs every
 * registered before-hook in list order, then calls process. Hooks see the event before process
 * does, and an exception from any step stops the steps after it.
 */
package br.com.ralronex.outbox.consumer;

import br.com.ralronex.outbox.domain.OutboxEvent;
import br.com.ralronex.outbox.hook.OutBoxBeforeProcessHook;
import br.com.ralronex.outbox.hook.OutBoxHookException;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.annotation.RabbitHandler;

@RequiredArgsConstructor
@Slf4j
public abstract class BaseConsumer<TPayload extends Payload> {

    private final List<OutBoxBeforeProcessHook> beforeHooks;
    protected final ObjectMapper objectMapper;
    // payload class taken from the concrete subclass's type argument
    private final Class<TPayload> payloadType =
            (Class<TPayload>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

    @RabbitHandler(isDefault = true)
    public void handler(Message message) throws IOException, OutBoxHookException, InterruptedException {
        try {
            log.info("[R] Received message ==> " + message);
            OutboxEvent outboxEvent = objectMapper.readValue(message.getBody(), OutboxEvent.class);
            log.info("[R] Received outboxEvent ==> " + outboxEvent);
            String payloadAsString = outboxEvent.getPayload();
            log.info("[R] Received payloadAsString ==> " + payloadAsString);
            TPayload payload = objectMapper.readValue(payloadAsString, payloadType);
            log.info("[R] Received payload ==> " + payload);
            for (OutBoxBeforeProcessHook hook : beforeHooks) {
                log.info("[R] Executing pre hook ==> " + hook.getClass().getSimpleName());
                hook.process(outboxEvent);
            }
            log.info("[R] Executing process ...");
            process(outboxEvent, payload);
        } catch (Exception e) {
            // pause before rethrowing
            TimeUnit.SECONDS.sleep(3);
            // The original exception goes on to the listener container; if the sleep is
            // interrupted, InterruptedException is thrown instead.
            throw e;
        }
    }

    /**
     * Runs only after every hook has returned, and receives the payload already parsed.
     */
    public abstract void process(OutboxEvent outboxEvent, TPayload payload);

}
