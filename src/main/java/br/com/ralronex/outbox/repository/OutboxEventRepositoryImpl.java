/*
 * Implements the outbox repository over JPA, opening a new EntityManager and transaction for each
 * call through runTransaction. markAsSended loads the record under a pessimistic write lock, runs
 * the caller's send inside that transaction, and commits the sended flag only if the send returns.
 * findAllNotSended returns unsent records ordered by occurredOn.
 */
package br.com.ralronex.outbox.repository;

import br.com.ralronex.outbox.domain.OutboxRecord;

import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.LockModeType;
import javax.persistence.PersistenceException;

import lombok.AllArgsConstructor;

import org.springframework.messaging.MessagingException;

@AllArgsConstructor
public class OutboxEventRepositoryImpl implements OutboxEventRepository {
    private final EntityManagerFactory emf;

    /**
     * Returns the command's result only after commit, and closes the EntityManager on every path;
     * PersistenceException and MessagingException are rolled back, then rethrown.
     */
    private <R> R runTransaction(Function<EntityManager, R> command) {
        EntityManager em = emf.createEntityManager();
        try {
            em.getTransaction().begin();
            try {
                R value =  command.apply(em);
                em.getTransaction().commit();
                return value;
            } catch (PersistenceException | MessagingException e) {
                em.getTransaction().rollback();
                throw e;
            }
        } finally {
            em.close();
        }
    }

    private Object internalMarkAsSended(EntityManager entityManager, UUID id, Runnable sendInTransaction) {
        // getSingleResult throws when no row has this id, so a missing record fails the call.
        OutboxRecord outboxEntity = entityManager
                .createQuery("from OutboxEntity where id = :id", OutboxRecord.class)
                .setLockMode(LockModeType.PESSIMISTIC_WRITE)
                .setParameter("id", id)
                .getSingleResult();

        // A caller that got the lock after another one marked the record sends nothing.
        if (Boolean.TRUE.equals(outboxEntity.getSended())) {
            return outboxEntity;
        }

        // The flag is set after the send, so a failed send leaves the record unsent for the next
        // findAllNotSended.
        sendInTransaction.run();
        outboxEntity.setSended(true);
        return entityManager.merge(outboxEntity);

    }

    @Override
    public List<OutboxRecord> findAllNotSended() {
        // The lock is released when runTransaction commits, so callers get records that are no
        // longer locked; markAsSended locks each one again and rechecks it.
        return runTransaction(entityManager -> entityManager.createQuery("from OutboxEntity where sended = :sended order by occurredOn", OutboxRecord.class)
                .setLockMode(LockModeType.PESSIMISTIC_WRITE)
                .setParameter("sended", false)
                .getResultList());
    }

    @Override
    public void markAsSended(UUID id, Runnable sendInTransaction) {
        runTransaction(entityManager -> internalMarkAsSended(entityManager, id, sendInTransaction));
    }

}
