package com.norvidor.client.arch.eventing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.arch.services.DefaultServiceImpl;
import com.norvidor.client.arch.services.manager.ServiceManager;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** A caller waiting on a service is released by the ServiceReadyEvent the service publishes. */
class ServiceSyncTest {

	static final CountDownLatch gate = new CountDownLatch(1);

	/** Becomes ready on its own thread once the gate opens, as services loading data do. */
	public static class SlowService extends DefaultServiceImpl {
		@Override
		public void start() {
			new Thread(() -> {
				try {
					gate.await();
					setReady();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}).start();
		}

		@Override
		public void stop() {
		}
	}

	@Test
	void waiterIsReleasedWhenTheStartedServiceGetsReady() throws Exception {
		ServiceManager.getInstance().startService(SlowService.class);
		CompletableFuture<Boolean> waiter = CompletableFuture.supplyAsync(
				() -> ServiceSync.awaitService(SlowService.class, 5000));

		Thread.sleep(200);
		assertFalse(waiter.isDone(), "still waiting while the service is not ready");

		gate.countDown();
		assertTrue(waiter.get(5, TimeUnit.SECONDS));
		assertTrue(ServiceManager.getInstance().isReady(SlowService.class));
	}
}
