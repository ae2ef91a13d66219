/*
 * Message form of an outbox entry, the shape that consumers read from message bodies; payload
 * holds the aggregate data as a JSON string.
 */
package br.com.ralronex.outbox.domain;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@AllArgsConstructor
@NoArgsConstructor
@ToString(of = {"id", "aggregateType", "aggregateId", "action"})
@Data
@Builder
public class OutboxEvent {

    private UUID id;
    private LocalDateTime occurredOn;
    private String key;
    private String aggregateType;
    private String aggregateId;
    private String action;
    private String payload;

    // Copies every event field from the record; the record's sent flag has no counterpart here.
    public static OutboxEvent ofRecord(OutboxRecord outboxRecord) {
        return new OutboxEvent(
                outboxRecord.getId(),
                outboxRecord.getOccurredOn(),
                outboxRecord.getKey(),
                outboxRecord.getAggregateType(),
                outboxRecord.getAggregateId(),
                outboxRecord.getAction(),
                outboxRecord.getPayload()
        );
    }

}
