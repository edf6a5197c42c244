/*
 * Maps an integer to the value of the first added interval that contains it. The scan runs in
 * insertion order, with min inclusive and max exclusive.
 */
package com.norvidor.client.gui.swing;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IntervalSet<T>{
	List<Interval<T>> intervals = new ArrayList<>();
	Interval<T> defaultInterval = new Interval<>(0, 0, null);
	private static final Log log = LogFactory.getLog(IntervalSet.class);

	/** Add an interval between min and max (exclusive) */
	public void add(int min,int max, T prop) {
		Interval<T> interval = new Interval<T>(min, max, prop);
		intervals.add(interval);
		defaultInterval = intervals.get(intervals.size() - 1);
	}

	/**
	 * A value that falls in no interval gets the most recently added interval, or null before any
	 * add. With main's set, 35 gives "20-40" but 150 gives "40-80".
	 */
	public T getInterval(int value) {
		return intervals.stream().filter( interval ->{
			return interval.min <= value && interval.max > value;
		} ).findFirst().orElse(defaultInterval).prop;
	}

	public static void main(String []args) {
		IntervalSet<String> set = new IntervalSet<>();
		set.add(0,20,"0-20");
		set.add(20,40,"20-40");
		set.add(80,100,"80-100");
		set.add(40,80,"40-80");

		log.info(set.getInterval(35));
	}
}
