/*
 * Checks that PropertiesChangedCompressor merges two quick changes of one property of one row into
 * a single event for its view. The compressor's start runs on a thread of its own while the test
 * feeds events from the main thread. A Sink stands in for the view and puts each single event it
 * receives into a queue. The thread is interrupted in the finally block whatever the outcome.
 */
package com.norvidor.client.tuning.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class PropertiesChangedCompressorTest {

	enum Col { PRICE }

	/**
	 * Builds an event for row "A" that carries one PRICE change from oldValue to newValue.
	 */
	private static PropertyChangeEvent<String, Col> change(Object oldValue, Object newValue) {
		Map<Col, PropertyChange<Col>> changes = new EnumMap<Col, PropertyChange<Col>>(Col.class);
		changes.put(Col.PRICE, new PropertyChange<Col>(Col.PRICE, oldValue, newValue));
		return new PropertyChangeEvent<String, Col>(new PropertyChangeSet<String, Col>("A", changes));
	}

	/** Two changes of one property within the delay reach the view as one, from the first old to the last new value. */
	@Test
	void changesWithinTheDelayReachTheViewAsOne() throws Exception {
		BlockingQueue<PropertyChangeEvent<String, Col>> consumed = new LinkedBlockingQueue<PropertyChangeEvent<String, Col>>();
		PropertiesChangedCompressor<String, Col> compressor = new PropertiesChangedCompressor<String, Col>(Col.class);
		compressor.setView(new PropertiesChangedCompressor.Sink<String, Col>() {
			public List<String> getIds() {
				return Collections.singletonList("A");
			}

			public void consume(List<PropertyChangeSet<String, Col>> changeSets) {
			}

			public void consume(PropertyChangeEvent<String, Col> event) {
				consumed.add(event);
			}
		});
		Thread loop = new Thread(compressor::start);
		loop.start();
		try {
			// The second change starts where the first ended, 1 to 2 and then 2 to 5, so the
			// packed change should read 1 to 5.
			compressor.processEvent(change(1, 2));
			compressor.processEvent(change(2, 5));

			PropertyChangeSet<String, Col> packed = consumed.poll(10, TimeUnit.SECONDS).getChangeSet();
			assertEquals(1, packed.getOldValue(Col.PRICE));
			assertEquals(5, packed.getNewValue(Col.PRICE));
			// Only one event had reached the sink by then, so the two changes were not also
			// delivered one by one.
			assertTrue(consumed.isEmpty());
		} finally {
			loop.interrupt();
		}
	}
}
