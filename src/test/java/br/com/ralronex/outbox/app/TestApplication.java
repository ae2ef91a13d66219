/*
 * Boots the test context with both the producer and the consumer side on, and supplies the beans
 * the library needs to build, save and key records. TestItem is the event the tests publish.
 * TestConsumer receives it on an auto-deleted queue bound to the item's fanout exchange and
 * records each arrival in two maps that the tests poll.
 */
package br.com.ralronex.outbox.app;

import br.com.ralronex.outbox.EnableOutboxConsumerDataIntegration;
import br.com.ralronex.outbox.EnableOutboxProducerDataIntegration;
import br.com.ralronex.outbox.consumer.BaseConsumer;
import br.com.ralronex.outbox.consumer.Payload;
import br.com.ralronex.outbox.domain.EntityEvent;
import br.com.ralronex.outbox.domain.OutboxEvent;
import br.com.ralronex.outbox.hook.OutBoxBeforeProcessHook;
import br.com.ralronex.outbox.publisher.PublishKey;
import br.com.ralronex.outbox.publisher.RecordEntityClass;
import br.com.ralronex.outbox.publisher.RecordSaver;

import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.amqp.core.ExchangeTypes;
import org.springframework.amqp.rabbit.annotation.Exchange;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.QueueBinding;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

/**
 * The calling application's part, for the tests: entity, default beans, event and consumer.
 */
@SpringBootApplication
@EnableOutboxProducerDataIntegration
@EnableOutboxConsumerDataIntegration
public class TestApplication {

    @Bean
    RecordEntityClass recordEntityClass() {
        // Records are built as TestOutboxEntity, which the cast in recordSaver depends on.
        return TestOutboxEntity::new;
    }

    @Bean
    RecordSaver recordSaver(TestOutboxRepository repository) {
        // Saves through the test repository, so tests can read published rows back with
        // findByAggregateId.
        return outboxRecord -> repository.save((TestOutboxEntity) outboxRecord);
    }

    @Bean
    PublishKey publishKey() {
        // Tests assert this value on records published without a key.
        return () -> "test-key";
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class TestItem implements EntityEvent<UUID>, Payload {

        /**
         * Also names the fanout exchange in TestConsumer's binding, and the aggregate type of the
         * events OutboxFlowTest builds by hand.
         */
        public static final String AGGREGATE_TYPE = "outbox-test-item";

        public interface Summary {
        }

        @JsonView(Summary.class)
        private UUID id;
        @JsonView(Summary.class)
        private String name;
        /**
         * Carries no view, so a payload narrowed to Summary leaves it out.
         */
        private String secret;

        @Override
        public String getAggregateType() {
            return AGGREGATE_TYPE;
        }

    }

    /**
     * The queue gets a generated name and is deleted automatically once unused, so each test
     * context binds its own queue to the exchange.
     */
    @Component
    @RabbitListener(bindings = @QueueBinding(value = @Queue(autoDelete = "true"),
            exchange = @Exchange(value = TestItem.AGGREGATE_TYPE, type = ExchangeTypes.FANOUT)))
    public static class TestConsumer extends BaseConsumer<TestItem> {

        // Last payload for each aggregate id; a concurrent map because the listener thread writes
        // while the test thread reads.
        public final Map<String, TestItem> processed = new ConcurrentHashMap<>();
        // Number of deliveries for each aggregate id, which shows that an event arrived only once.
        public final Map<String, Integer> received = new ConcurrentHashMap<>();

        public TestConsumer(List<OutBoxBeforeProcessHook> beforeHooks, ObjectMapper objectMapper) {
            super(beforeHooks, objectMapper);
        }

        @Override
        public void process(OutboxEvent outboxEvent, TestItem payload) {
            // merge starts at 1 and adds 1 on each repeat, so two deliveries of one id give 2.
            received.merge(outboxEvent.getAggregateId(), 1, Integer::sum);
            processed.put(outboxEvent.getAggregateId(), payload);
        }

    }

}
