/*
 * Standalone demo that builds a frame holding an OasisProgressBar and Start, Stop and Reset
 * buttons. main hands setupGUI to the event dispatch thread, where setMaxValue(1000) takes the bar
 * out of indeterminate mode. Start shuts down any running executor, which interrupts its filler,
 * then runs a fresh one. The filler adds 20 every 100 ms for 50 steps, 1000 in all, taking about
 * five seconds from empty to "1000 ordenes cargadas". Stop interrupts the filler, and Reset sets
 * the value back to 0.
 */
package com.norvidor.client.gui.swing;

import com.jgoodies.looks.plastic.theme.BrownSugar;
import com.norvidor.client.gui.ui.login.LookAndFeelManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OasisProgressBarTester {
	private static final Log log = LogFactory.getLog(OasisProgressBarTester.class);
	private OasisProgressBar bar;
	/**
	 * This executor is replaced on every Start press, so both button lambdas act on the newest
	 * one; the initial executor never runs anything.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	public static void main(String[] args) {
		OasisProgressBarTester tester = new OasisProgressBarTester();
		SwingUtilities.invokeLater(() -> tester.setupGUI());
	}

	private void setupGUI() {
		LookAndFeelManager.instance().setPlasticThemeOnUIManager(new BrownSugar());
		JFrame frame = new JFrame();
		JPanel panel = (JPanel) frame.getContentPane();
		panel.setLayout(new GridBagLayout());

		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 1d;
		int m = 20;
		gc.insets = new Insets(m, m, m, m);
		bar = new OasisProgressBar(1000);
		bar.setProgressFormat("Carga ordenes %d%%");
		bar.setFinishedFormat("%d ordenes cargadas");
		panel.add(bar, gc);
		bar.setMaxValue(1000);

		Runnable filler = () -> {
			for (int i = 0; i < 50; i++) {
				try {
					Thread.sleep(100);
					// getValue reads the bar's current model value, so pressing Start after Stop
					// or Reset continues from wherever the bar stands.
					bar.setCurrentValue(bar.getValue() + 20);
				} catch (InterruptedException e1) {
					log.info("Filler got interrupted.");
					break;
				}
			}
		};

		JButton startButton = new JButton("Start");
		startButton.addActionListener(e -> {
			if (executor != null)
				executor.shutdownNow();
			executor = Executors.newSingleThreadExecutor();
			executor.execute(filler);
		});
		gc.gridy++;
		panel.add(startButton, gc);

		JButton stopButton = new JButton("Stop");
		stopButton.addActionListener(e -> {
			if (executor != null)
				executor.shutdownNow();
		});
		gc.gridy++;
		panel.add(stopButton, gc);

		JButton resetButton = new JButton("Reset");
		gc.gridy++;
		resetButton.addActionListener(e -> {
			bar.setCurrentValue(0);
		});
		panel.add(resetButton, gc);

		frame.setTitle(OasisProgressBar.class.getSimpleName() + " test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
}
