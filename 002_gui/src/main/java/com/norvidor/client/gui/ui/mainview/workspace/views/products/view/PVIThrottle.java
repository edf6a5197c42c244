/*
 * Rate-limits work: execute only queues a command, and once started a single consumer thread takes
 * commands one at a time, hands each to the raw executor and then pauses for the delay. The raw
 * executor must be set before start. The delay and queue size can only be changed while stopped.
 * stop interrupts the consumer, and start can be called again afterwards.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view;

import com.norvidor.client.util.DebugTools;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PVIThrottle  implements Executor{

	private static final Log log = LogFactory.getLog( PVIThrottle.class );

	private ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Holds at most 10 pending commands until setMaxQueueSize is called. While it is full, execute
	 * drops new ones without telling the caller.
	 */
	private BlockingQueue<Runnable> toRun = new ArrayBlockingQueue<>(10);
	private Executor rawExecutor;
	private long delay = 1000;
	private boolean started = false;
	private long maxQueueSize = 1000;


	/**
	 * Swaps in a queue of the new capacity and moves the pending commands into it;
	 * ArrayBlockingQueue rejects a capacity below one with IllegalArgumentException.
	 */
	public void setMaxQueueSize(long maxQueueSize) {
		if (isStarted()) return;
		this.maxQueueSize = maxQueueSize;
		BlockingQueue<Runnable> queue = new ArrayBlockingQueue<>((int) maxQueueSize);
		toRun.drainTo(queue);
		toRun = queue;
	}

	public long getMaxQueueSize() {
		return maxQueueSize;
	}

	/**
	 * Runs until started is false or the thread is interrupted, and polling with a timeout lets it
	 * recheck started at least every delay ms while idle. A failing command is logged and the loop
	 * goes on. Sleeping after each command spaces the hand-offs, so with delay 1000 three queued
	 * commands go out at about 0, 1000 and 2000 ms.
	 */
	private Runnable consumerRunnable = new Runnable(){

		@Override
		public void run() {
			try {
				while (started){
					Runnable command = toRun.poll(delay, TimeUnit.MILLISECONDS);
					if ( command != null ){
						try {
							rawExecutor.execute(command);
						}
						catch (Exception e){
							log.error( "", e );
						}
						Thread.sleep(delay);
					}
				}
			} 
			catch (InterruptedException e){
				log.info( "", e );
			}
			catch (Exception e){
				log.error( "", e );
			}
		}
	};



	@Override
	public void execute(Runnable command) {
		toRun.offer(command);
	}

	public long getDelay() {
		return delay;
	}

	public void setDelay(long delay) {
		if (isStarted()) return;
		this.delay = delay;
	}

	public Executor getRawExecutor() {
		return rawExecutor;
	}

	public void setRawExecutor(Executor rawExecutor) {
		this.rawExecutor = rawExecutor;
	}

	public synchronized void start(){
		log.info("STARTING " + this );
		if (started) {
			DebugTools.stackDump(log, "ALREADY started " + this );
			return;
		}
		if (getRawExecutor() == null )
			throw new IllegalStateException("Throttle has no executor set.");
		started = true;
		try {
			// stop sets executor to null, so a restart creates a fresh thread here.
			if ( executor == null ) executor = Executors.newSingleThreadExecutor();
			executor.execute(consumerRunnable);
		} 
		catch (Exception e) {
			log.error("Error starting " + this, e);
		}
		log.debug( this + " started.");
	}

	public synchronized void stop(){
		if ( ! started ){ 
			DebugTools.stackDump(log, "ALREADY stopped " + this );
			return;
		}
		// shutdownNow interrupts the consumer, so it cannot carry on beside one from a later start.
		executor.shutdownNow();
		executor = null;
		started = false;
		log.debug( this + " stopped.");
	}

	public boolean isStarted(){
		return started;
	}



}
