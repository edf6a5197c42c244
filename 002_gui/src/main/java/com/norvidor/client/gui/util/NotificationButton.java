/*
 * A bell-icon button whose text is a red count drawn over the icon. increment and resetCount
 * change the count and then call updateBlinker, which, once setBlink(true) has been called, runs a
 * one-second Swing timer that alternates the label between a normal and an enlarged bold font.
 * Clicking resets the count, which stops the timer. setCount changes only the label. main and init
 * build a small demo frame.
 */
package com.norvidor.client.gui.util;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.jgoodies.looks.plastic.theme.BrownSugar;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.ConfigurationSettingsMgr;
import com.norvidor.client.gui.ui.filters.FilterKit;
import com.norvidor.client.i18n.Lang;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class NotificationButton extends JButton {

	private static final String ICON_NAME = "bell32.png";
	
	/**
	 * resetCount shows zero as empty text, while setCount(0) shows "0".
	 */
	private int count;
	
	/**
	 * Loaded once at class initialization and shared by every instance, so the configuration
	 * settings singleton must be registered before the first button is created.
	 */
	private static final Icon icon = loadIcon(ICON_NAME);
	private final Font normalFont;
	private final Font boldFont;
	
	private boolean blink = false;
	
	private JFrame floater;
	
	public NotificationButton() {
		super("", icon);
		this.count = 0;
		setVerticalTextPosition(SwingConstants.CENTER);
		setHorizontalTextPosition(SwingConstants.CENTER);

		// blink is still false here because setBlink can only run after construction, so the added
		// size is 5: a 12 pt font gives a 17 pt boldFont.
		int boldSize = this.blink ? 10 : 5;
		setForeground(Color.RED);
		normalFont = getFont().deriveFont(Font.BOLD);
		boldFont = normalFont.deriveFont(Font.BOLD, normalFont.getSize()+boldSize);
		setFont(boldFont);
		
		addActionListener(e -> { log("Opening notifications"); resetCount();} );
	}

	@SuppressWarnings("unused")
	private ActionListener blinkListener = new ActionListener() {
		boolean inverse = false;
		@Override
		public void actionPerformed(ActionEvent e) {
			// The toggle is queued on the event dispatch thread, where inverse is read and
			// flipped.
			SwingUtilities.invokeLater(() -> {
				inverseVideo(inverse);
				inverse = !inverse;
			});
		}
	};
	
	/**
	 * Started and stopped only by updateBlinker.
	 */
	private Timer timer = new Timer(1000, blinkListener );

	private void inverseVideo(boolean b) {
		if(b) {
			setFont(this.boldFont);	
		}
		else {
		    setFont(normalFont);
		}
		
		
	}

	public void increment() {
		this.count += 1;
		setText("" + this.count);
		updateBlinker();
	}
	
	public void setCount(int count) {
		this.count = count;
		setText("" + count);
	}

	public void resetCount() {
		this.count = 0;
		setText("");
		updateBlinker();
	}
	

	/**
	 * The path is the configured icon directory plus the file name, resolved as a classpath
	 * resource relative to FilterKit.
	 */
	private static Icon loadIcon(String filename) {
		Icon icon = null;
		String path = SingletonRegistry
				.getSingleton(ConfigurationSettingsMgr.class).getAppIconsPathName() + filename;
		URL imgURL = FilterKit.class.getResource(path);
		icon = new ImageIcon(imgURL, "Filters");
		return icon;
	}

	
	private void updateBlinker() {
		if(!blink ) {
			return;
		}
		// The isRunning checks skip redundant start and stop calls when the count changes
		// repeatedly.
		if(count > 0 ) {
			if(!timer.isRunning()) {
				timer.start();
			}
		}
		else {
			if(timer.isRunning()) {
				timer.stop();
			}
		}
	}

	public static void log(Object msg) {
		System.out.println(""+msg);
	}

	
	private Color complementaryColor(Color bgColor) {
		 return new Color(255-bgColor.getRed(), 255-bgColor.getGreen(), 255-bgColor.getBlue());
		 }

	
		public void setBlink(boolean blink) {
			this.blink = blink;
		}
	    
		/**
		 * Sets up the Plastic XP look and feel with the BrownSugar theme, a Spanish locale, a
		 * language config directory property and a grouping flag, then builds the frame on the
		 * event dispatch thread.
		 */
		public static void main(String[] args) {
			PlasticXPLookAndFeel.setPlasticTheme(new BrownSugar());
			PlasticXPLookAndFeel lookAndFeel = new PlasticXPLookAndFeel();
			try {
				UIManager.setLookAndFeel(lookAndFeel);
			} catch (UnsupportedLookAndFeelException e) {
				e.printStackTrace();
			}	
			System.setProperty("ar.com.primary.oasis.langConfigDir", "/home/demo/ETrader-ROFX/config");
			Locale locale = new Locale("es");
			Lang.instance().setLocale(locale);
			OasisRegistry.instance().set(Boolean.class, "useGrouping", Boolean.valueOf(true));

			SwingUtilities.invokeLater( () -> {
				init();
			}
			);
		}
		
		private static void init() {
			JFrame frame = new JFrame();
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setLayout(new FlowLayout());
			NotificationButton button = new NotificationButton();
			// Blinking stays off in the demo because setBlink is never called.
			button.setCount(25);
			frame.add(button);
			
			JButton incButton = new JButton("Add item");
			incButton.addActionListener(e -> { button.increment();});
			frame.add(incButton);
			
			JButton resetButton = new JButton("Reset");
			resetButton.addActionListener(e -> { button.resetCount();});
			frame.add(resetButton);
			
			frame.pack();
			frame.setVisible(true);
		}
	

}
