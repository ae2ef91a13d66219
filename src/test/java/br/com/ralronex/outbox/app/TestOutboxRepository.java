/*
 * Spring Data repository for the test rows, used for saving and reading back.
 */
package br.com.ralronex.outbox.app;

import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;

public interface TestOutboxRepository extends JpaRepository<TestOutboxEntity, UUID> {

    /**
     * Returns one entity, so it expects exactly one row per aggregate id.
     */
    TestOutboxEntity findByAggregateId(String aggregateId);

}
