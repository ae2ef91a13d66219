/*
 * JPA entity that stores the example's outbox rows in table example_outbox, with the OutboxRecord
 * fields the library fills in and a text column for the JSON payload.
 */
package br.com.ralronex.outbox.example;

import br.com.ralronex.outbox.domain.OutboxRecord;

import java.time.LocalDateTime;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Entity(name = "OutboxEntity")
@Table(name = "example_outbox")
@Data
public class OutboxEntity implements OutboxRecord {

    @Id
    private UUID id;
    private LocalDateTime occurredOn;
    private String key;
    private String aggregateType;
    private String aggregateId;
    private String action;
    @Column(columnDefinition = "text")
    private String payload;
    /**
     * False while a record waits to be sent, true once it is marked sent.
     */
    private Boolean sended;

}
