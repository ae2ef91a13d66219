/*
 * Implements every Publisher overload as a no-op. Nothing is serialized, no outbox record is
 * created or saved, and no in-process event is published, so Notifier and the polling job never
 * see anything from calls made through this bean. Callers keep compiling against Publisher while
 * outbound traffic is off.
 */
package br.com.ralronex.outbox.publisher;

import br.com.ralronex.outbox.domain.Actions;
import br.com.ralronex.outbox.domain.EntityEvent;
import br.com.ralronex.outbox.domain.OutboxRecord;

import java.util.Optional;
import java.util.function.Consumer;

import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Dummy Event Publisher. 
 * <p>
 * This implementation can be set as a bean to override all producers.
 * 
 *
 */
@NoArgsConstructor
@Slf4j
public class PublisherDummyImpl implements Publisher {

	@Override
	public void publish(Actions action, EntityEvent<?> entityEvent) {
	}

	@Override
	public void publish(Actions action, EntityEvent<?> entityEvent, Optional<Class<?>> entityEventViewClass) {
	}

	@Override
	public void publish(Actions action, String key, EntityEvent<?> entityEvent) {
	}

	@Override
	public void publish(Actions action, PublishKey key, EntityEvent<?> entityEvent) {
	}

	@Override
	public void publish(Actions action, String key, EntityEvent<?> entityEvent,
			Optional<Class<?>> entityEventViewClass) {
	}

	@Override
	public void publish(Actions action, PublishKey key, EntityEvent<?> entityEvent,
			Optional<Class<?>> entityEventViewClass) {
	}

	/**
	 * The supplied saver is never called, so a caller who expects it to write the record inside
	 * their transaction gets no row.
	 */
	@Override
	public <T extends OutboxRecord> void publish(Actions action, String key, EntityEvent<?> entityEvent,
			Class<T> recordEntityClass, Consumer<T> recordSaver) {
	}

	@Override
	public <T extends OutboxRecord> void publish(Actions action, String key, EntityEvent<?> entityEvent,
			Optional<Class<?>> entityEventViewClass, Class<T> recordEntityClass, Consumer<T> recordSaver) {
	}

}
