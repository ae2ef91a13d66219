package br.com.ralronex.outbox.domain;

/**
 * An event about one entity, implemented by the calling application's classes: the aggregate type
 * names the exchange it is sent to, and the id's toString becomes the event's aggregate id.
 */
public interface EntityEvent<ID> {

    String getAggregateType();

    /**
     * This value's toString becomes the aggregate id that consumers key on.
     */
    ID getId();

}
