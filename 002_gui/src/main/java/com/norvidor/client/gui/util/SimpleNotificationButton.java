/*
 * A bell-icon button that paints the count as a small red badge near the icon's top right instead
 * of using the button text. increment, setCount and resetCount only store the count and call
 * repaint, and paintComponent draws the badge from the stored value on the next paint. Clicking
 * resets the count to zero. Both icons are loaded from the configured icon directory on each
 * construction. main and init build a demo frame.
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
import java.awt.Graphics;
import java.net.URL;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimpleNotificationButton extends JButton {
	
	private static final long serialVersionUID = 1L;
	
	private static final String ICON_NAME = "bell_32.png";
	private static final String PUSHED_ICON_NAME = "bell_32_push.png";
	
	private int count;
	
	private final Font normalFont;

	private static final Log log = LogFactory.getLog(SimpleNotificationButton.class);

	
	public SimpleNotificationButton() {
		this(ICON_NAME, PUSHED_ICON_NAME);
	}
	
	
	/**
	 * The pressed icon replaces the normal one while the button is held down. normalFont is the
	 * default font made bold, and paintComponent reuses it for the digits.
	 */
	public SimpleNotificationButton(String iconFileName, String pressedIconFileName ) {
		super("", loadIcon(iconFileName));
		setPressedIcon(loadIcon(pressedIconFileName));
		this.count = 0;

		setForeground(Color.WHITE);
		normalFont = getFont().deriveFont(Font.BOLD);
		setFont(normalFont);
		addActionListener(e -> { resetCount();} );
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		// The button and icon are painted first, so the badge lands on top.
		super.paintComponent(g);
		
		// paint rounded number
		g.setColor(Color.RED);
		g.setFont(normalFont);
        // margin is the horizontal offset of the centred icon: width 60, icon 32 and insets 5 and
        // 5 give (60 - 42) / 2 = 9, so every badge x position shifts right by 9.
        int margin = (((int)this.getBounds().getWidth()) - (this.getIcon().getIconWidth()+this.getInsets().left+this.getInsets().right))/2;
		// One digit gets a 13 px wide badge; zero or negative counts draw nothing.
		if (count >= 1 && count <= 9) {
			g.fillRoundRect(24+margin, 3, 13, 14, 3, 3);	
			g.setColor(Color.WHITE);
			g.drawString(String.valueOf(count), 26+margin, 14);
		}
		if (count >= 10) {
			g.fillRoundRect(18+margin, 3, 21, 14, 3, 3);
			g.setColor(Color.WHITE);
			// Counts of 10 or more get a 21 px badge that starts further left, and are capped at
			// 99, so 150 displays as 99.
			g.drawString(String.valueOf(Math.min(count, 99)), 20+margin, 14);
		}
	}

	public void increment() {
		this.count += 1;
		repaint();
	}
	
	public void setCount(int count) {
		this.count = count;
		repaint();
	}

	public void resetCount() {
		this.count = 0;
		repaint();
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
		SimpleNotificationButton button = new SimpleNotificationButton();
		button.setCount(25);
		frame.add(button);
		
		// In the demo, Add item increments both this button and the floating frame, while Reset
		// clears only the button.
		final FloatingAlertFrame floater = new FloatingAlertFrame(null, "Nouvelles");
		
		JButton incButton = new JButton("Add item");
		incButton.addActionListener(e -> { 
			button.increment(); 
			floater.increment();});
		frame.add(incButton);
		
		JButton resetButton = new JButton("Reset");
		resetButton.addActionListener(e -> { button.resetCount();});
		frame.add(resetButton);
		
		frame.pack();
		frame.setVisible(true);
	}
	


}
