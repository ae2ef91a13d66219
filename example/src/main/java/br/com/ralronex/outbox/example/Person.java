package br.com.ralronex.outbox.example;

import br.com.ralronex.outbox.consumer.Payload;
import br.com.ralronex.outbox.domain.EntityEvent;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The event that the example publishes, and the payload that its consumer reads.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Person implements EntityEvent<UUID>, Payload {

    /**
     * This names both the fanout exchange in ExampleApplication and the event's aggregate type, so
     * it cannot change in one place alone.
     */
    public static final String AGGREGATE_TYPE = "example-person";

    private UUID id;
    private String name;

    @Override
    public String getAggregateType() {
        return AGGREGATE_TYPE;
    }

}
