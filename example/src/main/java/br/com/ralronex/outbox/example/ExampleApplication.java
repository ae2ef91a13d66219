/*
 * Wires the example into the outbox library. Three beans tell the library how to build records,
 * how to save them and which key to put on them. A fanout exchange named after the person
 * aggregate type is bound to the queue that PersonConsumer reads. At startup a runner first
 * registers a polling callback and then publishes the program arguments.
 */
package br.com.ralronex.outbox.example;

import br.com.ralronex.outbox.EnableOutboxConsumerDataIntegration;
import br.com.ralronex.outbox.EnableOutboxProducerDataIntegration;
import br.com.ralronex.outbox.domain.Actions;
import br.com.ralronex.outbox.publisher.PublishKey;
import br.com.ralronex.outbox.publisher.Publisher;
import br.com.ralronex.outbox.publisher.RecordEntityClass;
import br.com.ralronex.outbox.publisher.RecordSaver;
import br.com.ralronex.outbox.publisher.SchedulerPublisher;

import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.FanoutExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Publishes a CREATED person for each program argument, then keeps running, so that the consumer
 * and the polling job go on until it is stopped.
 */
@SpringBootApplication
@EnableOutboxProducerDataIntegration
@EnableOutboxConsumerDataIntegration
@Slf4j
public class ExampleApplication {

    public static final String QUEUE = "example-person-queue";

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Bean
    RecordEntityClass recordEntityClass() {
        // Records come from this constructor reference, so they are OutboxEntity objects, which
        // the cast in recordSaver depends on.
        return OutboxEntity::new;
    }

    @Bean
    RecordSaver recordSaver(OutboxEntityRepository repository) {
        // The cast holds only for records built by recordEntityClass; any other OutboxRecord
        // implementation fails with ClassCastException.
        return outboxRecord -> repository.save((OutboxEntity) outboxRecord);
    }

    @Bean
    PublishKey publishKey() {
        // Key given to records published through the overloads that take no key argument.
        return () -> "example";
    }

    @Bean
    FanoutExchange personExchange() {
        // Events go to the exchange named by their aggregate type, so this name must equal
        // Person.AGGREGATE_TYPE; a fanout exchange copies each message to every bound queue.
        return new FanoutExchange(Person.AGGREGATE_TYPE);
    }

    @Bean
    Queue personQueue() {
        return new Queue(QUEUE);
    }

    @Bean
    Binding personBinding() {
        // In a configuration class these bean-method calls return the container's beans, so the
        // binding joins the same queue and exchange declared above.
        return BindingBuilder.bind(personQueue()).to(personExchange());
    }

    @Bean
    CommandLineRunner publishArguments(Publisher publisher, SchedulerPublisher schedulerPublisher,
            TransactionTemplate transactionTemplate) {
        return args -> {
            // The callback only logs, once for each polling run.
            schedulerPublisher.registerPolling(() -> log.info("Polling the outbox for unsent records"));
            for (String name : args) {
                // Each name gets its own transaction, which the send after commit needs, and a
                // failure on one name does not roll back names already published.
                transactionTemplate.executeWithoutResult(
                        status -> publisher.publish(Actions.CREATED, new Person(UUID.randomUUID(), name)));
            }
        };
    }

}
