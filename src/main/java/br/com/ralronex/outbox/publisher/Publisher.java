package br.com.ralronex.outbox.publisher;

import br.com.ralronex.outbox.domain.Actions;
import br.com.ralronex.outbox.domain.EntityEvent;
import br.com.ralronex.outbox.domain.OutboxRecord;

import java.util.Optional;
import java.util.function.Consumer;

/**
 * Event publishing API.
 * <p>
 * Use a {@link Publisher} to drive your event on event list to push to Kafka, RabbitMQ, etc ...
 * <p>
 * See {@link br.com.ralronex.outbox.EnableOutboxProducerDataIntegration} annotation on configuration classes for bean descriptions.
 * 
 *
 */
public interface Publisher {
	
	/**
	 * Push sender using default key sender with no entity view class for Json Serialization.
	 * @param action Action name.
	 * @param entityEvent Entity payload.
	 */
	void publish(Actions action, EntityEvent<?> entityEvent);
	
	/**
	 * Push sender using default key sender with entity view class for Json Serialization.
	 * @param action Action name.
	 * @param entityEvent Entity payload.
	 * @param entityEventViewClass view class for Json Serialization.
	 */
	void publish(Actions action, EntityEvent<?> entityEvent, Optional<Class<?>> entityEventViewClass);
	
	/**
	 * Push sender using default key sender with no entity view class for Json Serialization.
	 * @param action Action name.
	 * @param key key sender.
	 * @param entityEvent Entity payload.
	 */
	void publish(Actions action, String key, EntityEvent<?> entityEvent);
	
	/**
	 * Push sender using default key sender with no entity view class for Json Serialization.
	 * @param action Action name.
	 * @param key key sender.
	 * @param entityEvent Entity payload.
	 */
	void publish(Actions action, PublishKey key, EntityEvent<?> entityEvent);
	
	/**
	 * Push sender using default key sender with entity view class for Json Serialization.
	 * @param action Action name.
	 * @param key key sender.
	 * @param entityEvent Entity payload.
	 * @param entityEventViewClass view class for Json Serialization.
	 */
	void publish(Actions action, String key, EntityEvent<?> entityEvent, Optional<Class<?>> entityEventViewClass);
	
	/**
	 * Push sender using default key sender with entity view class for Json Serialization.
	 * @param action Action name.
	 * @param key key sender.
	 * @param entityEvent Entity payload.
	 * @param entityEventViewClass view class for Json Serialization.
	 */
	void publish(Actions action, PublishKey key, EntityEvent<?> entityEvent, Optional<Class<?>> entityEventViewClass);
	
	/**
	 * Register the event sender using Transactional Outbox pattern with default libraries.  
	 * <p>
	 * This add sender entity on transaction and send message using application events on memory.
	 * <p>
	 * A job process a pooling the sender table searching for send errors.
	 * <p>
	 * One or more components can be created and linked to a process.
	 * <p>
	 * See README documentation for usage.
	 * @param action
	 * @param key
	 * @param entityEvent
	 * @param recordEntityClass
	 * @param recordSaver
	 */
	<T extends OutboxRecord> void publish(Actions action, String key, EntityEvent<?> entityEvent, Class<T> recordEntityClass,
			Consumer<T> recordSaver);
	
	/**
	 * Register the event sender using Transactional Outbox pattern with default libraries.  
	 * <p>
	 * This add sender entity on same bean and send message using application events on memory 
	 * or on new thread if event is applied after commit.
	 * <p>
	 * A job process a pooling the sender table searching for send errors.
	 * <p>
	 * One or more components can be created and linked to a process.
	 * <p>
	 * See README documentation for usage.
	 * @param action
	 * @param key
	 * @param entityEvent
	 * @param entityEventViewClass
	 * @param recordEntityClass
	 * @param recordSaver
	 */
	<T extends OutboxRecord> void publish(Actions action, String key, EntityEvent<?> entityEvent,
			Optional<Class<?>> entityEventViewClass, Class<T> recordEntityClass,
			Consumer<T> recordSaver);

}
