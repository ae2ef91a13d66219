/*
 * Sets up the RabbitMQ messaging shared by the producer and consumer sides, and loads only when at
 * least one of the two enabled properties is true. On the sending side, a RabbitTemplate uses a
 * Jackson converter built on the application's ObjectMapper, and RabbitMessageSender wraps that
 * template. On the receiving side, listener containers reuse that same converter. The registrar
 * callback makes annotated listener methods resolve their arguments with a separate Spring
 * messaging converter.
 */
package br.com.ralronex.outbox.config;

import br.com.ralronex.outbox.publisher.RabbitMessageSender;

import com.fasterxml.jackson.databind.ObjectMapper;

import javax.annotation.PostConstruct;

import lombok.extern.slf4j.Slf4j;

import org.springframework.amqp.rabbit.annotation.EnableRabbit;
import org.springframework.amqp.rabbit.annotation.RabbitListenerConfigurer;
import org.springframework.amqp.rabbit.config.SimpleRabbitListenerContainerFactory;
import org.springframework.amqp.rabbit.connection.ConnectionFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.amqp.rabbit.listener.RabbitListenerContainerFactory;
import org.springframework.amqp.rabbit.listener.RabbitListenerEndpointRegistrar;
import org.springframework.amqp.support.converter.Jackson2JsonMessageConverter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.converter.MappingJackson2MessageConverter;
import org.springframework.messaging.handler.annotation.support.DefaultMessageHandlerMethodFactory;

@Configuration
@Slf4j
@EnableRabbit
@ConditionalOnExpression(
        "${ralronex.outbox-data-integration.consumer.enabled:false} || ${ralronex.outbox-data-integration.producer.enabled:false}"
)
public class OutboxAmqpConfig implements RabbitListenerConfigurer {

    /**
     * The producer converter serializes with this application mapper instead of a fresh default
     * mapper.
     */
    @Autowired
    private ObjectMapper objectMapper;

    @PostConstruct
    public void postConstruct() {
        log.info("Iniciando configuração do outbox - amqp ...");
    }


    // producer
    @Bean
    public RabbitMessageSender messageSenderRabbit(RabbitTemplate rabbitTemplate, ObjectMapper objectMapper) {
        log.info("Configurando o sender para rabbitmq ...");
        return new RabbitMessageSender(rabbitTemplate, objectMapper);
    }

    @Bean
    public RabbitTemplate rabbitTemplate(ConnectionFactory connectionFactory) {
        log.info("Configurando o rabbit template ...");
        RabbitTemplate rabbitTemplate = new RabbitTemplate(connectionFactory);
        // Calling a bean method from inside a @Configuration class returns the container's
        // singleton, so the template and the listener factory share one converter instance.
        rabbitTemplate.setMessageConverter(producerJackson2MessageConverter());
        return rabbitTemplate;
    }

    @Bean
    public Jackson2JsonMessageConverter producerJackson2MessageConverter() {
        log.info("Configurando o jackson para o producer ...");
        return new Jackson2JsonMessageConverter(objectMapper);
    }


    // consumer
    @Bean
    public RabbitListenerContainerFactory<?> rabbitListenerContainerFactory(ConnectionFactory connectionFactory){
        SimpleRabbitListenerContainerFactory factory = new SimpleRabbitListenerContainerFactory();
        factory.setConnectionFactory(connectionFactory);
        // Incoming message bodies are converted with the producer's converter, so both directions
        // use one JSON mapping.
        factory.setMessageConverter(producerJackson2MessageConverter());
        return factory;
    }

    @Bean
    public MappingJackson2MessageConverter consumerJackson2MessageConverter() {
        log.info("Configurando o jackson para o consumer ...");
        // Built with its own default mapper, not the injected ObjectMapper, so handler-argument
        // conversion may follow different settings than the AMQP converter.
        return new MappingJackson2MessageConverter();
    }

    @Bean
    public DefaultMessageHandlerMethodFactory messageHandlerMethodFactory() {
        log.info("Configurando o handler para o consumer ...");
        DefaultMessageHandlerMethodFactory factory = new DefaultMessageHandlerMethodFactory();
        factory.setMessageConverter(consumerJackson2MessageConverter());
        return factory;
    }

    @Override
    public void configureRabbitListeners(RabbitListenerEndpointRegistrar registrar) {
        // Without this, annotated listeners would use the registrar's default handler method
        // factory and ignore the Jackson converter above.
        registrar.setMessageHandlerMethodFactory(messageHandlerMethodFactory());
    }

}
