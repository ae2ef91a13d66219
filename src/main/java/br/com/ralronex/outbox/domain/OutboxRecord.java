/*
 * Contract for a persistent outbox entry, so an application can supply its own entity; besides the
 * event fields it carries a sent flag. The default methods fill an entry either from raw values or
 * from an OutboxEvent.
 */
package br.com.ralronex.outbox.domain;

import java.time.LocalDateTime;
import java.util.UUID;

public interface OutboxRecord {

    UUID getId();
    void setId(UUID id);

    LocalDateTime getOccurredOn();
    void setOccurredOn(LocalDateTime occurredOn);

    String getKey();
    void setKey(String key);

    String getAggregateType();
    void setAggregateType(String aggregateType);

    String getAggregateId();
    void setAggregateId(String aggregateId);

    String getAction();
    void setAction(String action);

    String getPayload();
    void setPayload(String payload);

    Boolean getSended();
    void setSended(Boolean sended);

    default OutboxRecord initialize(
            UUID id,
            String key,
            LocalDateTime occurredOn,
            String aggregateType,
            String aggregateId,
            String action,
            String payload
    ) {
        setId(id);
        setKey(key);
        setOccurredOn(occurredOn);
        setAggregateType(aggregateType);
        setAggregateId(aggregateId);
        setPayload(payload);
        setAction(action);
        // Every freshly initialized entry starts unsent, even when an existing object is refilled.
        setSended(false);
        return this;
    }

    /**
     * initialize takes key before occurredOn, the reverse of OutboxEvent's field order, so each
     * argument here is matched to its getter by name.
     */
    default OutboxRecord ofEvent(OutboxEvent event) {
        return this.initialize(
                event.getId(),
                event.getKey(),
                event.getOccurredOn(),
                event.getAggregateType(),
                event.getAggregateId(),
                event.getAction(),
                event.getPayload()
        );
    }

}
