/*
 * Provides a do-nothing before-process hook when the consumer is enabled and the application
 * defines no hook of its own, so consumers still get a hook to inject and run.
 */
package br.com.ralronex.outbox.config;

import br.com.ralronex.outbox.hook.OutBoxBeforeProcessHook;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class OutboxConsumerConfig {

    @Bean
    @ConditionalOnMissingBean(OutBoxBeforeProcessHook.class)
    @ConditionalOnProperty(value = "ralronex.outbox-data-integration.consumer.enabled", havingValue = "true")
    public OutBoxBeforeProcessHook missingOutBoxBeforeProcessHook() {
        // Ignores the event, so handling goes straight on to process.
        return (outboxEvent) -> {};
    }

}
