/*
 * Producer counterpart of the consumer annotation: it pulls in the producer, AMQP and JPA outbox
 * configurations, whose beans still depend on the producer-enabled property.
 */
package br.com.ralronex.outbox;

import br.com.ralronex.outbox.config.OutboxAmqpConfig;
import br.com.ralronex.outbox.config.OutboxJpaConfig;
import br.com.ralronex.outbox.config.OutboxProducerConfig;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Import({
        OutboxProducerConfig.class,
        OutboxAmqpConfig.class,
        OutboxJpaConfig.class
})
public @interface EnableOutboxProducerDataIntegration {
}
