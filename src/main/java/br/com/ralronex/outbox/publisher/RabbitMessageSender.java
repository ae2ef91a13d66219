/*
 * Delivers an outbox event to RabbitMQ. It serializes the whole event to JSON, encodes it as UTF-8
 * and sends it to an exchange named after the event's aggregate type.
 */
package br.com.ralronex.outbox.publisher;

import br.com.ralronex.outbox.domain.OutboxEvent;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageBuilder;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.messaging.MessagingException;

@AllArgsConstructor
@Slf4j
public class RabbitMessageSender implements MessageSender {

	private final RabbitTemplate rabbitTemplate;
	private final ObjectMapper objectMapper;

	@Override
	public void send(OutboxEvent outboxEvent) {

		String messageAsJson;
		try {

			messageAsJson = objectMapper.writeValueAsString(outboxEvent);
			Message message = MessageBuilder.withBody(messageAsJson.getBytes(StandardCharsets.UTF_8))
					.setContentType(MessageProperties.CONTENT_TYPE_JSON)
					.build();
			// The exchange name is the aggregate type and the routing key is empty; RabbitTemplate
			// sends an already built Message as it is.
			rabbitTemplate.convertAndSend(outboxEvent.getAggregateType(), "", message);
			log.debug("Sending to " + outboxEvent.getAggregateType() + " ==> " + messageAsJson);

		} catch (Exception e) {

			// Every failure, whether from serialization or from the broker, is logged and rethrown
			// as MessagingException, so the caller sees the send fail.
			log.error("Sending error", e);
			throw new MessagingException("Sending error", e);

		}

	}

}
