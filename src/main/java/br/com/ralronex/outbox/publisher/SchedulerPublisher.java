/*
 * Periodically re-announces outbox records that are still unsent. Each scheduled run copies the
 * registered pollings and builds one task per entry. A task first runs its registered Runnable,
 * then reloads every unsent record and publishes each one wrapped in OutboxEventWrapper, which
 * Notifier handles synchronously on the task's thread. Tasks run on a fresh pool sized to the
 * processor count and share one overall time budget.
 */
package br.com.ralronex.outbox.publisher;

import br.com.ralronex.outbox.domain.OutboxEvent;
import br.com.ralronex.outbox.domain.OutboxEventWrapper;
import br.com.ralronex.outbox.domain.OutboxRecord;
import br.com.ralronex.outbox.repository.OutboxEventRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.annotation.Scheduled;

@AllArgsConstructor
@Slf4j
public class SchedulerPublisher {
	
	private final ApplicationEventPublisher applicationEventPublisher;
	private final OutboxEventRepository outboxEventRepository;

	/**
	 * Synchronized because registerPolling may run while the scheduler iterates; the scheduler
	 * iterates a copy.
	 */
	protected final List<Runnable> registerPollings = Collections.synchronizedList(new ArrayList<>());

	/**
	 * ofRecord rebuilds the event from the stored row. The wrapper routes it to Notifier's
	 * immediate listener instead of the after-transaction one.
	 */
	private void publish(OutboxRecord outboxRecord) {
		OutboxEvent event = OutboxEvent.ofRecord(outboxRecord);
		log.info("Sending from polling" + event.toString());
		applicationEventPublisher.publishEvent(OutboxEventWrapper.of(event));
	}

	/**
	 * A fixed delay counts from the end of one run to the start of the next; it defaults to 10000
	 * ms when the property is unset.
	 */
	@Scheduled(fixedDelayString = "${ralronex.outbox-data-integration.producer.polling.delay:10000}")
	public void tryingToSend() throws InterruptedException {
		
		log.info("Executing pooling on threads ...");

		// A new pool is created on every run and shut down at the end of that run.
		ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

		List<Callable<Void>> tasks = new ArrayList<>();

		// Iterating over a copy lets registerPolling add entries during a run; those entries take
		// effect from the next run. With nothing registered, the task list is empty and no records
		// are reloaded.
		for (var rp : new ArrayList<>(registerPollings)) {

			// Each registered polling gets its own task; every task also reloads and republishes
			// all unsent records, and markAsSended sends each record only once.
			tasks.add(() -> {

				log.info("Executing pooling on thread {}...", Thread.currentThread().getName());

				rp.run();

				outboxEventRepository.findAllNotSended().forEach(this::publish);

				return null;
			});
		}

		// 30 seconds per registered polling task
		var timeout = tasks.size() * 30L;

		List<Future<Void>> futures;
		try {
			// invokeAll waits until every task finishes or the budget runs out, then cancels
			// unfinished tasks. For example, three pollings allow 90 seconds for all tasks
			// together, not 90 seconds each.
			futures = executorService.invokeAll(tasks, timeout, TimeUnit.SECONDS);
		} finally {
			executorService.shutdown();
			// shutdownNow interrupts anything still running once invokeAll has returned.
			executorService.shutdownNow();
		}

		for (var future : futures) {

			try {
				// get surfaces each task's exception, or its cancellation on timeout. Both are
				// logged and the remaining futures are still checked, so one failing polling does
				// not stop the others from being reported.
				future.get();
			} catch (Exception ce) {
				log.error("Falha na execução da task!", ce);
			}

		}

	}

	/**
	 * Each call adds a separate task per run, so registering the same Runnable twice runs it twice
	 * and reloads unsent records twice.
	 */
	public void registerPolling(Runnable beforeStart) {
		registerPollings.add(beforeStart);
	}
}
