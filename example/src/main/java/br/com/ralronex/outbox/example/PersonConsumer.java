/*
 * Reads person messages from the example queue. BaseConsumer parses each message into an
 * OutboxEvent with a Person payload, runs the before-process hooks in order, and then calls
 * process.
 */
package br.com.ralronex.outbox.example;

import br.com.ralronex.outbox.consumer.BaseConsumer;
import br.com.ralronex.outbox.domain.OutboxEvent;
import br.com.ralronex.outbox.hook.OutBoxBeforeProcessHook;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.stereotype.Component;

@Component
@RabbitListener(queues = ExampleApplication.QUEUE)
@Slf4j
public class PersonConsumer extends BaseConsumer<Person> {

    /**
     * Every OutBoxBeforeProcessHook bean is passed to BaseConsumer, and a hook that throws stops
     * the message before process is reached.
     */
    public PersonConsumer(List<OutBoxBeforeProcessHook> beforeHooks, ObjectMapper objectMapper) {
        super(beforeHooks, objectMapper);
    }

    @Override
    public void process(OutboxEvent outboxEvent, Person person) {
        log.info("Consumed {} {}", outboxEvent.getAction(), person);
    }

}
