/*
 * Chooses between a working Publisher and a no-op one according to the producer-enabled property.
 * When the property is true, scheduling is turned on and the Notifier, Publisher and
 * SchedulerPublisher beans are built around the outbox repository and Spring's event publisher.
 * When it is false or missing, only a dummy Publisher is registered, so code that injects
 * Publisher still starts.
 */
package br.com.ralronex.outbox.config;

import br.com.ralronex.outbox.publisher.MessageSender;
import br.com.ralronex.outbox.publisher.Notifier;
import br.com.ralronex.outbox.publisher.PublishKey;
import br.com.ralronex.outbox.publisher.Publisher;
import br.com.ralronex.outbox.publisher.PublisherDummyImpl;
import br.com.ralronex.outbox.publisher.PublisherImpl;
import br.com.ralronex.outbox.publisher.RecordEntityClass;
import br.com.ralronex.outbox.publisher.RecordSaver;
import br.com.ralronex.outbox.publisher.SchedulerPublisher;
import br.com.ralronex.outbox.repository.OutboxEventRepository;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.lang.Nullable;
import org.springframework.scheduling.annotation.EnableScheduling;

@Configuration
public class OutboxProducerConfig {

    @Configuration
    @EnableScheduling
    @ConditionalOnProperty(value = "ralronex.outbox-data-integration.producer.enabled", havingValue = "true")
    public static class ProducerEnabled {

        @Bean
        public Notifier notifier(MessageSender messageSender, OutboxEventRepository outboxEventRepository) {
            return new Notifier(messageSender, outboxEventRepository);
        }

        @Bean
        public Publisher publisher(
                ApplicationEventPublisher publisher,
                ObjectMapper objectMapper,
                @Nullable RecordEntityClass recordEntityClass,
                @Nullable RecordSaver recordSaver,
                @Nullable PublishKey publishKey
        ) {
            // The three optional collaborators arrive as null when the application defines no such
            // bean, and PublisherImpl receives them that way.
            return new PublisherImpl(publisher, objectMapper, recordEntityClass, recordSaver, publishKey);
        }

        @Bean
        public SchedulerPublisher schedulerPublisher(
                ApplicationEventPublisher publisher,
                OutboxEventRepository outboxEventRepository
        ) {
            return new SchedulerPublisher(publisher, outboxEventRepository);
        }

    }

    @Configuration
    @ConditionalOnProperty(value = "ralronex.outbox-data-integration.producer.enabled", havingValue = "false", matchIfMissing = true)
    public static class ProducerDisabled {

        /**
         * Shares its bean name with the enabled branch, since only one of the two nested classes
         * can be active at a time.
         */
        @Bean
        public Publisher publisher() {
            return new PublisherDummyImpl();
        }

    }

}
