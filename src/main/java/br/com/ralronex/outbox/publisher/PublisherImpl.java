/*
 * Turns an entity event into an outbox event, stores it through a record factory and saver, then
 * announces it in process for Notifier to send. Every publish overload ends in internalPublish.
 * Where the caller gives nothing, it fills in an empty view, the injected default key, or the
 * default factory and saver. The string-key overloads wrap the string in a PublishKey lambda, and
 * the class-and-consumer overloads adapt their arguments to RecordEntityClass and RecordSaver.
 * Saving happens before the in-process event is published, so the record is written before any
 * listener reacts.
 */
package br.com.ralronex.outbox.publisher;

import br.com.ralronex.outbox.domain.Actions;
import br.com.ralronex.outbox.domain.EntityEvent;
import br.com.ralronex.outbox.domain.OutboxEvent;
import br.com.ralronex.outbox.domain.OutboxRecord;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.time.LocalDateTime;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.BeanUtils;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.messaging.MessagingException;
import org.springframework.util.Assert;

/**
 * Event Publisher. 
 * <p>
 * This implementation can be set as a bean to override all producers.
 * 
 *
 */
@AllArgsConstructor
@Slf4j
public class PublisherImpl implements Publisher {
	
	private final ApplicationEventPublisher applicationEventPublisher;
	private final ObjectMapper objectMapper;
	private final RecordEntityClass defaultRecordEntityClass;
	private final RecordSaver defaultRecordSaver;
	private final PublishKey defaultKey;

	@Override
	public void publish(Actions action, EntityEvent<?> entityEvent) {
		this.publish(action, entityEvent, Optional.empty());
	}
	
	@Override
	public void publish(Actions action, EntityEvent<?> entityEvent, Optional<Class<?>> entityEventViewClass) {
		// Assert.notNull throws IllegalArgumentException, so a missing default key fails before
		// anything is serialized or saved.
		Assert.notNull(defaultKey);
		this.publish(action, defaultKey, entityEvent, entityEventViewClass);
	}

	@Override
	public void publish(Actions action, String key, EntityEvent<?> entityEvent) {
		this.publish(action, () -> key, entityEvent, Optional.empty());
	}
	
	@Override
	public void publish(Actions action, PublishKey key, EntityEvent<?> entityEvent) {
		this.publish(action, key, entityEvent, Optional.empty());
	}
	
	@Override
	public void publish(Actions action, String key, EntityEvent<?> entityEvent, Optional<Class<?>> entityEventViewClass) {
		this.publish(action, () -> key, entityEvent, entityEventViewClass);
	}
	
	@Override
	public void publish(Actions action, PublishKey key, EntityEvent<?> entityEvent,
			Optional<Class<?>> entityEventViewClass) {
		// All three collaborators are checked up front, so internalPublish never runs on this path
		// with a null key, factory or saver.
		Assert.notNull(key);
		Assert.notNull(defaultRecordEntityClass);
		Assert.notNull(defaultRecordSaver);
		this.internalPublish(action, key, entityEvent, entityEventViewClass, defaultRecordEntityClass, defaultRecordSaver);
	}
	
	@Override
	public <T extends OutboxRecord> void publish(Actions action, String key, EntityEvent<?> entityEvent,
			Class<T> recordEntityClass, Consumer<T> recordSaver) {
		this.publish(action, key, entityEvent, Optional.empty(), recordEntityClass, recordSaver);
	}
	
	@Override
	public <T extends OutboxRecord> void publish(Actions action, String key, EntityEvent<?> entityEvent,
			Optional<Class<?>> entityEventViewClass, Class<T> recordEntityClass, Consumer<T> recordSaver) {
		// BeanUtils.instantiate builds a fresh record per call through the class's no-arg
		// constructor. The cast back to T holds because on this path the saver only receives the
		// instance that this supplier created.
		this.internalPublish(action, () -> key, entityEvent, entityEventViewClass, 
				() -> BeanUtils.instantiate(recordEntityClass),
				outboxRecord -> recordSaver.accept((T) outboxRecord));
	}
	
	protected <T extends OutboxRecord> void internalPublish(Actions action, PublishKey key, EntityEvent<?> entityEvent,
			Optional<Class<?>> entityEventViewClass, RecordEntityClass recordEntityClass, RecordSaver recordSaver) {
		
		// Without a view, the default writer is used; with one, Jackson limits output to the
		// properties of that view class.
		ObjectWriter writer = objectMapper.writer();
		if (entityEventViewClass.isPresent()) {
			writer = objectMapper.writerWithView(entityEventViewClass.get());
		}
		String payload;
		try {
			payload = writer.writeValueAsString(entityEvent);
		} catch (Exception e) {
			throw new MessagingException("Creating event error", e);
		}
		// The key supplier is read once, here. The aggregate id is stored as text, so
		// entityEvent.getId() must not be null.
		OutboxEvent event = OutboxEvent.builder()
				.id(UUID.randomUUID())
				.occurredOn(LocalDateTime.now())
				.key(key.get())
				.aggregateType(entityEvent.getAggregateType())
				.aggregateId(entityEvent.getId().toString())
				.action(action.toString())
				.payload(payload)
				.build();

		OutboxRecord outBoxRecord = recordEntityClass.get();
		outBoxRecord.ofEvent(event);
		
		// If the saver throws, the in-process event below is never published.
		recordSaver.accept(outBoxRecord);

		log.info("Sending " + event.toString());
		// A plain OutboxEvent reaches Notifier.jpaEvent, which waits for the surrounding
		// transaction to complete before sending.
		applicationEventPublisher.publishEvent(event);
	}

}
