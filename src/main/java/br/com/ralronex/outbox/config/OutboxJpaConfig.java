/*
 * Creates the JPA-backed outbox event repository from the EntityManagerFactory, but only when the
 * producer-enabled property is true; consumer-only setups get no repository bean from here.
 */
package br.com.ralronex.outbox.config;

import br.com.ralronex.outbox.repository.OutboxEventRepositoryImpl;

import javax.persistence.EntityManagerFactory;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class OutboxJpaConfig {

    @Bean
    @ConditionalOnProperty(value = "ralronex.outbox-data-integration.producer.enabled", havingValue = "true")
    public OutboxEventRepositoryImpl outboxEventRepositoryJpa(EntityManagerFactory entityManagerFactory) {
        return new OutboxEventRepositoryImpl(entityManagerFactory);
    }

}
