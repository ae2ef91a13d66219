/*
 * Annotation to put on a configuration class so Spring imports the consumer, AMQP and JPA outbox
 * configurations together; each imported class still checks its own enabled properties.
 */
package br.com.ralronex.outbox;

import br.com.ralronex.outbox.config.OutboxAmqpConfig;
import br.com.ralronex.outbox.config.OutboxConsumerConfig;
import br.com.ralronex.outbox.config.OutboxJpaConfig;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Import({
        OutboxConsumerConfig.class,
        OutboxAmqpConfig.class,
        OutboxJpaConfig.class
})
public @interface EnableOutboxConsumerDataIntegration {
}
