/*
 * Progress bar driven through the StatusBarMessageConsumer callbacks. It starts indeterminate and
 * becomes determinate once setMaxValue arrives. On each setCurrentValue it recolours itself by
 * percentage done and shows a formatted message. Both callbacks defer their work through
 * SwingTools.invokeLater instead of running it inline. Reaching the maximum shows the finished
 * message and hides the bar three seconds later through a one-shot Swing timer.
 */
package com.norvidor.client.gui.swing;

import com.norvidor.client.arch.common.StatusBarMessageConsumer;
import com.norvidor.client.gui.util.SwingTools;

import java.awt.Color;

import javax.swing.JProgressBar;
import javax.swing.Timer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OasisProgressBar extends JProgressBar implements StatusBarMessageConsumer {
	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(OasisProgressBar.class);
	/**
	 * Both formats go through String.format: progressFormat receives the percentage and
	 * finishedFormat the maximum. The defaults contain no specifier, so those arguments are
	 * ignored.
	 */
	private String progressFormat = "Loading";
	private String finishedFormat = "Completed ";
	private Color defaultColor = null;
	/**
	 * Colour bands by percent done, each with min inclusive and max exclusive. A percentage
	 * outside 0 to 100, such as 110 when the value overshoots, falls back to the last band, 98 to
	 * 101.
	 */
	private IntervalSet<Color> colors = initColors();

	private IntervalSet<Color> initColors(){
		IntervalSet<Color> colors = new IntervalSet<>();
		colors.add(0,  10,  new Color(153,  0,0));
		colors.add(10,  20,  new Color(153,  38,0));
		colors.add(20,  50,  new Color(153,  77,0));
		colors.add(50,  70,  new Color(153,  115,0));
		colors.add(70,  98,  new Color(153,  153,0));
		colors.add(98,  101,  new Color(38,  153,0));
		return colors;
	}

	public OasisProgressBar(int max) {
		super();
		setMaximum(max);
		setStringPainted(true);
		defaultColor = getBackground();
		setIndeterminate(true);
	}

	public String getProgressFormat() {
		return progressFormat;
	}
	public void setProgressFormat(String progressFormat) {
		this.progressFormat = progressFormat;
	}
	public String getFinishedFormat() {
		return finishedFormat;
	}
	public void setFinishedFormat(String finishedFormat) {
		this.finishedFormat = finishedFormat;
	}

	private int getPercentDone() {
		// Integer division truncates, so 999 of 1000 gives 99. A zero maximum counts as 100
		// percent.
		return getMaximum() == 0 ? 100 : 100 * getValue() / getMaximum();
	}


	@Override
	public void setMaxValue(int value) {
		SwingTools.invokeLater(() -> {
			log.info("setMaxValue(" + value + ")");
			setMaximum(value);
			setIndeterminate(false);
			if (value == 0)
				switchOff();
		});
	}

	@Override
	public void setCurrentValue(int value) {
		SwingTools.invokeLater(() -> {
			log.info("setCurrentValue(" + value + ")");
			setValue(value);
			int percentDone = getPercentDone();
			setForeground(getColor(percentDone));
			log.info("value=" + value + ", percent=" + percentDone);
			String message = null;
			if (value >= getMaximum()) {
				message = String.format(finishedFormat, getMaximum());
				scheduleLightOff();
			} else {
				message = String.format(progressFormat, percentDone);
			}
			setString(message);
		});
	}

	private void scheduleLightOff() {
		Timer timer = new Timer(3000, e -> switchOff());
		timer.setRepeats(false);
		timer.start();
	}

	public void switchOff() {
		setForeground(defaultColor);
		setString("");
		setVisible(false);
	}

	private Color getColor(int percentDone) {
		return colors.getInterval(percentDone);
	}
}
