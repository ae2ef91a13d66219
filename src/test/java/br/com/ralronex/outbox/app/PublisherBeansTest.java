/*
 * Checks which Publisher the producer configuration yields outside the full application. A bare
 * configuration with the producer annotation gets the dummy publisher. A real publisher built
 * without the default beans rejects the overloads that need those beans.
 */
package br.com.ralronex.outbox.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import br.com.ralronex.outbox.EnableOutboxProducerDataIntegration;
import br.com.ralronex.outbox.app.TestApplication.TestItem;
import br.com.ralronex.outbox.config.OutboxProducerConfig;
import br.com.ralronex.outbox.domain.Actions;
import br.com.ralronex.outbox.publisher.MessageSender;
import br.com.ralronex.outbox.publisher.Publisher;
import br.com.ralronex.outbox.publisher.PublisherDummyImpl;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class PublisherBeansTest {

    /**
     * Configuration that carries only the producer annotation with its default attributes.
     */
    @EnableOutboxProducerDataIntegration
    static class ProducerOff {
    }

    private final TestItem item = new TestItem(UUID.randomUUID(), "name", "secret");

    @Test
    void producerOffGivesTheDummyPublisherThatSavesNothing() {
        new ApplicationContextRunner().withUserConfiguration(ProducerOff.class).run(context -> {
            // Even with no application beans the context holds a Publisher, the dummy one.
            Publisher publisher = context.getBean(Publisher.class);
            assertThat(publisher).isInstanceOf(PublisherDummyImpl.class);
            assertThat(context).doesNotHaveBean(MessageSender.class);

            List<Object> saved = new ArrayList<>();
            publisher.publish(Actions.CREATED, item);
            // The saver is passed explicitly, yet the list stays empty because the dummy never
            // calls it.
            publisher.publish(Actions.CREATED, "k", item, TestOutboxEntity.class, saved::add);
            assertThat(saved).isEmpty();
        });
    }

    @Test
    void defaultOverloadsFailWithoutTheDefaultBeans() {
        List<Object> events = new ArrayList<>();
        // what the producer config builds when the application defines no key, record class or saver
        Publisher publisher = new OutboxProducerConfig.ProducerEnabled()
                .publisher(events::add, new ObjectMapper(), null, null, null);

        // The overload without a key needs all three default beans, and the one with a key still
        // needs the record class and the saver. Both therefore throw IllegalArgumentException
        // before emitting anything.
        assertThatThrownBy(() -> publisher.publish(Actions.CREATED, item)).isInstanceOf(IllegalArgumentException.class);
        assertThatThrownBy(() -> publisher.publish(Actions.CREATED, "k", item)).isInstanceOf(IllegalArgumentException.class);
        assertThat(events).isEmpty();
    }

}
