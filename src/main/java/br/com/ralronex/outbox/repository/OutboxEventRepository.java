package br.com.ralronex.outbox.repository;

import br.com.ralronex.outbox.domain.OutboxRecord;

import java.util.List;
import java.util.UUID;

public interface OutboxEventRepository {

    /**
     * Runs sendInTransaction while the record's row lock is held, and marks the record only if the
     * send completes. A record already marked is not sent again.
     */
    void markAsSended(UUID id, Runnable sendInTransaction);

    List<OutboxRecord> findAllNotSended();

}
