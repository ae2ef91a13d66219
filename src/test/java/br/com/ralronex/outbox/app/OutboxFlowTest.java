/*
 * Runs the outbox end to end in the TestApplication context against a RabbitMQ broker, covering
 * the send after commit, polling of unsent rows, consumer hooks, JSON views and failed sends. The
 * tests share one context and one TestConsumer bean. Each test therefore uses a fresh random item
 * id and looks its results up by that id instead of clearing state.
 */
package br.com.ralronex.outbox.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import br.com.ralronex.outbox.app.TestApplication.TestConsumer;
import br.com.ralronex.outbox.app.TestApplication.TestItem;
import br.com.ralronex.outbox.domain.Actions;
import br.com.ralronex.outbox.domain.OutboxEvent;
import br.com.ralronex.outbox.domain.OutboxRecord;
import br.com.ralronex.outbox.hook.OutBoxBeforeProcessHook;
import br.com.ralronex.outbox.hook.OutBoxHookException;
import br.com.ralronex.outbox.publisher.Publisher;
import br.com.ralronex.outbox.publisher.SchedulerPublisher;
import br.com.ralronex.outbox.repository.OutboxEventRepository;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.Message;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.messaging.MessagingException;
import org.springframework.transaction.support.TransactionTemplate;

@SpringBootTest
class OutboxFlowTest {

    @Autowired
    Publisher publisher;
    @Autowired
    SchedulerPublisher schedulerPublisher;
    @Autowired
    OutboxEventRepository outboxEventRepository;
    @Autowired
    TestOutboxRepository repository;
    @Autowired
    TestConsumer consumer;
    @Autowired
    TransactionTemplate transactionTemplate;
    @Autowired
    ObjectMapper objectMapper;

    /**
     * The random id keeps items from different tests apart in the shared consumer maps, and the
     * secret field gives the JSON view test something to leave out.
     */
    private TestItem newItem() {
        return new TestItem(UUID.randomUUID(), "name-" + UUID.randomUUID(), "secret");
    }

    /**
     * Checks up to 100 times at 100 ms intervals, so about 10 seconds at most, and returns null if
     * the item never arrived, which then fails the equality assertion.
     */
    private TestItem awaitProcessed(TestItem item) throws InterruptedException {
        for (int i = 0; i < 100 && !consumer.processed.containsKey(item.getId().toString()); i++) {
            Thread.sleep(100);
        }
        return consumer.processed.get(item.getId().toString());
    }

    @Test
    void publishInTransactionIsSentConsumedAndMarked() throws Exception {
        TestItem item = newItem();

        // Inside a transaction the record is sent and marked, unlike the publish without a
        // transaction in the polling test.
        transactionTemplate.executeWithoutResult(status -> publisher.publish(Actions.CREATED, item));

        assertThat(awaitProcessed(item)).isEqualTo(item);
        // findByAggregateId returns one entity, which works because each random id is published
        // once.
        TestOutboxEntity record = repository.findByAggregateId(item.getId().toString());
        assertThat(record.getSended()).isTrue();
        // No key was passed, so the value comes from the publishKey bean.
        assertThat(record.getKey()).isEqualTo("test-key");
        assertThat(record.getAction()).isEqualTo("CREATED");

        // a later caller gets the lock after the first commit and must not send again
        AtomicInteger sentAgain = new AtomicInteger();
        // The callback would count a send, but markAsSended skips it because the row is already
        // marked sent.
        outboxEventRepository.markAsSended(record.getId(), sentAgain::incrementAndGet);
        assertThat(sentAgain.get()).isZero();
    }

    @Test
    void pollingSendsWhatStayedUnsent() throws Exception {
        TestItem item = newItem();
        // no transaction: the record is saved but nothing sends it
        publisher.publish(Actions.UPDATED, "other-key", item);
        // Read straight after publish and before any polling, so false shows that nothing has sent
        // the record yet.
        assertThat(repository.findByAggregateId(item.getId().toString()).getSended()).isFalse();

        AtomicInteger pollings = new AtomicInteger();
        // The same callback is registered twice, and one tryingToSend call runs both
        // registrations, which gives a count of 2.
        schedulerPublisher.registerPolling(pollings::incrementAndGet);
        schedulerPublisher.registerPolling(pollings::incrementAndGet);
        // Called directly, so the test does not wait for the schedule.
        schedulerPublisher.tryingToSend();

        assertThat(pollings.get()).isEqualTo(2);
        assertThat(repository.findByAggregateId(item.getId().toString()).getSended()).isTrue();
        assertThat(awaitProcessed(item)).isEqualTo(item);
        // each registered polling reloads the unsent records, yet the record is sent once
        Thread.sleep(500);
        assertThat(consumer.received.get(item.getId().toString())).isEqualTo(1);
    }

    @Test
    void hooksRunInOrderAndAThrowingHookStopsTheMessage() throws Exception {
        TestItem item = newItem();
        // Builds by hand the shape BaseConsumer reads: an OutboxEvent whose payload is the item's
        // JSON, serialized as the message body.
        OutboxEvent event = new OutboxEvent(UUID.randomUUID(), LocalDateTime.now(), "k", TestItem.AGGREGATE_TYPE,
                item.getId().toString(), "CREATED", objectMapper.writeValueAsString(item));
        Message message = new Message(objectMapper.writeValueAsBytes(event));
        List<String> calls = new ArrayList<>();
        OutBoxBeforeProcessHook first = outboxEvent -> calls.add("first " + outboxEvent.getAggregateId());
        OutBoxBeforeProcessHook failing = outboxEvent -> {
            calls.add("failing");
            throw new OutBoxHookException(OutBoxBeforeProcessHook.class, "refused");
        };
        // This consumer is built by hand, not taken from Spring, so its maps start empty; its
        // hooks run first, failing, first, and the second first must never run.
        TestConsumer stopped = new TestConsumer(List.of(first, failing, first), objectMapper);

        // handler is called directly without the broker, and the hook's exception comes straight
        // out of it.
        assertThatThrownBy(() -> stopped.handler(message)).isInstanceOf(OutBoxHookException.class);

        assertThat(calls).containsExactly("first " + item.getId(), "failing");
        assertThat(stopped.processed).isEmpty();
    }

    @Test
    void viewClassNarrowsThePayload() throws Exception {
        TestItem item = newItem();
        List<TestOutboxEntity> saved = new ArrayList<>();

        // With the Summary view only id and name are written; the next call has no view and writes
        // every field. Both calls save into the local list.
        publisher.publish(Actions.CREATED, "k", item, Optional.of(TestItem.Summary.class), TestOutboxEntity.class, saved::add);
        publisher.publish(Actions.CREATED, "k", item, TestOutboxEntity.class, saved::add);

        JsonNode narrowed = objectMapper.readTree(saved.get(0).getPayload());
        assertThat(narrowed.get("name").asText()).isEqualTo(item.getName());
        assertThat(narrowed.has("secret")).isFalse();
        assertThat(objectMapper.readTree(saved.get(1).getPayload()).get("secret").asText()).isEqualTo("secret");
    }

    @Test
    void sendThatThrowsLeavesTheRecordUnsent() {
        // The row is saved directly, without the publisher, so that only the behaviour of
        // markAsSended is tested.
        TestOutboxEntity record = new TestOutboxEntity();
        record.ofEvent(new OutboxEvent(UUID.randomUUID(), LocalDateTime.now(), "k", TestItem.AGGREGATE_TYPE,
                UUID.randomUUID().toString(), "CREATED", "{}"));
        repository.save(record);

        // A send callback that throws must leave sended false and keep the row in
        // findAllNotSended, so that a later attempt can still find it.
        assertThatThrownBy(() -> outboxEventRepository.markAsSended(record.getId(), () -> {
            throw new MessagingException("broker down");
        })).isInstanceOf(MessagingException.class);

        assertThat(repository.findById(record.getId()).orElseThrow().getSended()).isFalse();
        assertThat(outboxEventRepository.findAllNotSended()).extracting(OutboxRecord::getId).contains(record.getId());
        // Removed so that later polling in the shared context does not try to send this row.
        repository.delete(record);
    }

}
