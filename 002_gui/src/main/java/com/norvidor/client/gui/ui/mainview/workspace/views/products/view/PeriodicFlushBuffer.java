/*
 * Collects values pushed from any thread and hands them in batches to one consumer. A dedicated
 * thread loops, draining the whole queue into a stream for the consumer and then waiting the
 * refresh period. The period is read on every cycle, so a change applies at the next wait.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  Concurrent buffer that periodically flushes (dumps it's contents to a {@link Consumer}
 *  specified in {@link #setConsumer(Consumer)}. The buffer runs in a dedicated thread
 *  until it's stopped.
 *  An optional refresh period can be specified in {@link #setRefreshPeriod(long)}
 */
public class PeriodicFlushBuffer<T> {

    private static final Log log = LogFactory.getLog(PeriodicFlushBuffer.class);

    private ExecutorService runner;
	private final BlockingQueue<T> updateQueue = new LinkedBlockingQueue<>();
	private volatile boolean started;
	private AtomicLong refreshPeriod = new AtomicLong(1000);
	private Consumer<Stream<T>>  consumer;
	/**
	 * Reused by every flush and touched only on the runner thread; the stream given to the
	 * consumer reads this list, so the consumer must be done with it before returning.
	 */
	private final List<T> transferList;
	private final Object waitObj = new Object();

	public PeriodicFlushBuffer() {
		this.transferList = new ArrayList<>();
	}

	private void run(){
		while ( started ){
			try {
			    flush();
		        doWait(refreshPeriod.get());
			}
			catch ( InterruptedException e ){
			    log.info("", e );
			}
		}
	}

	/**
	 * Nothing in this class notifies waitObj, so the wait ends on its timeout, an interrupt or a
	 * spurious wakeup.
	 */
	private void doWait(long millis) throws InterruptedException {
	    synchronized ( waitObj ) {
	        waitObj.wait(millis);
	    }
	}

	public long getRefreshPeriod(){
        return refreshPeriod.get();
    }

	/**
	 * Sets the refresh period in milliseconds
	 * @param frequency
	 */
    public void setRefreshPeriod( long frequency ) {
        // Clamped to at least 1 because Object.wait(0) waits with no timeout and a negative value
        // throws; for example 0 becomes 1 ms.
        frequency = Math.max( 1, frequency );
        log.info( "Setting PFB frequency to " + frequency );
        refreshPeriod.set(frequency);
    }

	public Consumer<Stream<T>> getConsumer() {
		return consumer;
	}

	public void setConsumer(Consumer<Stream<T>> consumer) {
		this.consumer = consumer;
	}

	public synchronized void start(){
        log.info("Starting buffer..");
        if ( started ) {
            log.warn( toString() + " already started." );
            return;
        }
        started = true;
        this.runner = Executors.newSingleThreadExecutor();
        log.info ( "isShutdown : " +runner.isShutdown() );
		this.runner.execute( ()-> run() );
		log.info("..PFB Started.");
	}

	public synchronized void stop() {
	    log.info( "Stopping PFB.." );
	    if ( ! started ) {
	        return;
	    }
	    // shutdown does not interrupt, so the loop exits only after its current wait, and values
	    // pushed during that wait stay in the queue.
	    this.runner.shutdown();
	    this.started = false;
	}

	public void push( final T value ) {
		try {
			this.updateQueue.put( value );
		} catch (InterruptedException e) {
			log.error( "", e );
		}
	}

	/**
	 * Drains everything queued at this moment; for example a, b and c pushed between two ticks
	 * reach the consumer as one stream of three. Nothing is passed when the batch is empty, and
	 * with no consumer the batch is dropped.
	 */
	private void flush() {
	    transferList.clear();
	    T value;
	    do {
	        value = updateQueue.poll();
	        if ( value != null )
	            transferList.add(value);
	    } while ( value != null  );
	    if ( consumer != null && ! transferList.isEmpty() ) {
	        log.debug("Flushing " + transferList.size() + " updates.");
	        consumer.accept(transferList.stream());
	    }
	}

	public static void main(String[] args) {
		try {
			PeriodicFlushBuffer<BigDecimal> buffer = new PeriodicFlushBuffer<BigDecimal>();
			buffer.setRefreshPeriod(1000);
			buffer.start();
			Object w = new Object();
			synchronized (w) {
				w.wait(10000);
			}
			buffer.stop();
		}
		catch( Exception e ) {
			log.error( "", e );
		}
	}
}
