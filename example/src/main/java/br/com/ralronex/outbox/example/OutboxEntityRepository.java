/*
 * Spring Data repository that recordSaver uses to persist OutboxEntity rows keyed by UUID.
 */
package br.com.ralronex.outbox.example;

import java.util.UUID;

import org.springframework.data.jpa.repository.JpaRepository;

public interface OutboxEntityRepository extends JpaRepository<OutboxEntity, UUID> {
}
