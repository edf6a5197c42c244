/*
 * Counts whole seconds down to an expiry on the server clock from ClockLbl, reporting to a
 * Listener once from start and then on each one-second Swing Timer tick. The timer stops itself
 * once the count reaches zero or below, and isActive turns false at that point. setServerExpiry
 * changes the target that the next tick reads.
 */
package com.norvidor.client.gui.ui.comp.view.quotes;

import com.norvidor.client.gui.ui.mainview.view.ClockLbl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class Countdown {

	private Timer timer;
	private long expiry;
	private Listener listener;

	private class TimerListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Integer division truncates toward zero: 2500 ms left gives 2, -500 ms gives 0
			// (reported, then the timer stops), and -1500 ms gives -1 (the timer stops without
			// reporting).
			long secondsLeft = getSecondsLeft(expiry);
			if(secondsLeft >= 0) {
				listener.inform(secondsLeft);
			}
			if (secondsLeft <= 0) {
				timer.stop();
				timer = null;
			}
		}
		
	}

	public interface Listener {

		void inform(long secondsLeft);

	}

	public Countdown(Listener listener, long expiry) {
		super();
		this.expiry = expiry;

		this.listener = listener;
	}

	public boolean isActive() {
		return timer != null;
	}

	public void start() {
		listener.inform(getSecondsLeft(expiry));
		startTimer();
	}

	public void stop() {
		
	}

	private static long getSecondsLeft(long expireTime) {
		long serverTime = ClockLbl.getInstance().getServerTimeMillis();
		long timeLeft = expireTime - serverTime;
		return timeLeft / 1000;

	}

	private void startTimer() {
		timer = new Timer(1000, new TimerListener());
		timer.start();
	}



	public long getServerExpiry() {
		return expiry;
	}

	public void setServerExpiry(long serverExpiry) {
		this.expiry = serverExpiry;
	}

	/**
	 * Demo that prints the countdown to an expiry five seconds after local time now, polling
	 * isActive each second until the timer ends.
	 */
	public static void main(String[] args) {
		Listener listener = new Listener() {
			@Override
			public void inform(long remainingTime) {
				System.out.println("Seconds left : " + remainingTime);
			}
		};
		long exp  = System.currentTimeMillis() + 5000;
		Countdown clock = new Countdown(listener, exp );
		
		clock.start();
		
		while (clock.isActive()) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
