/*
 * Manual Swing harness for AccountCombo. It builds a frame under the Plastic XP look and feel with
 * the BrownSugar theme, then fills a panel with a combo holding seven accounts. Three buttons sit
 * beside the combo: one clears the suggestion text, one selects a fixed account, and one logs the
 * current selection. main starts everything on the event dispatch thread.
 */
package com.norvidor.client.gui.ui.comp.view;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.jgoodies.looks.plastic.theme.BrownSugar;
import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.SimpleAccount;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AccountComboTest {
    private static final Log log = LogFactory.getLog(AccountComboTest.class);

	/**
	 * Built once in the constructor and shared by the combo and the button handlers.
	 */
	private List<Account> accounts;
	
	public AccountComboTest(){
		this.accounts = createAccounts();
	}
	
	private Account newAccount(String name) {
		// The one string is passed as both constructor arguments.
		return new SimpleAccount(name, name);
	}
	
	private JFrame createFrame(){
		try {
			PlasticXPLookAndFeel.setPlasticTheme(new BrownSugar());
			PlasticXPLookAndFeel lookAndFeel = new PlasticXPLookAndFeel();
			UIManager.setLookAndFeel(lookAndFeel);
	    } catch (UnsupportedLookAndFeelException e) {
	       log.error("",e);
	    }
		JFrame frame = new JFrame ();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().setLayout(new BorderLayout());
        frame.setTitle("AccountCombo tester");
        return frame;
	}
	
	private List<Account> createAccounts(){
		List<Account> values = new ArrayList<Account>();
		// Arrays.asList returns a fixed-size list, so adding to or removing from it throws
		// UnsupportedOperationException.
		values = Arrays.asList(
				newAccount("10"),
				newAccount("11"),
				newAccount("100"),
				newAccount("110"),
				newAccount("120"),
				newAccount("125"),
				newAccount("NBSF01410"));
		return values;
	}
	
	
	private JPanel createPanel0(){
		JPanel controlPanel = new JPanel();
        controlPanel.setOpaque(true);
        controlPanel.setBackground(Color.RED);
        
		//Create a Account Combo
		final AccountCombo combo = new AccountCombo();
		
		String displayStr = "123456789012345";
		// A JComboBox sizes its preferred width from the prototype value, so this
		// fifteen-character account fixes the width no matter how long the loaded names are.
		combo.setPrototypeDisplayValue(new SimpleAccount(displayStr,displayStr));
		combo.setValues(accounts);
		
		// A new JPanel uses FlowLayout, which ignores BorderLayout constraints, so components
		// appear left to right in the order they are added.
		controlPanel.add(combo, BorderLayout.NORTH);
		
		//Buttons
		JButton reset = new JButton("Reset");
		// Reset only clears the suggestion text and does not call any selection method.
		reset.addActionListener(event -> combo.setSuggestiontText(""));

		
		JButton setButton  = new JButton("Set value");
		setButton.addActionListener(event -> {
			// Index 4 in createAccounts order (10, 11, 100, 110, 120, ...) is the account named
			// "120".
			Account acc = accounts.get(4);
			// setSelectedAccount sets the suggestion text again from the same string, then selects
			// the item.
			combo.setSuggestiontText(acc+"");
			combo.setSelectedAccount(acc);
		});

		JButton getButton = new JButton("Get Selection");
		getButton.addActionListener(event -> {
			Account acc = combo.getSelectedAccount();
			// Logs "Null Acc" when nothing is selected, otherwise the account's simple class name,
			// an equals sign and its name.
			String message = acc == null ? "Null Acc" : acc.getClass().getSimpleName()+"="+acc.getName(); 
			log.info(message);});
		
		controlPanel.add(reset, BorderLayout.SOUTH);
		controlPanel.add(setButton, BorderLayout.SOUTH);
		controlPanel.add(getButton, BorderLayout.SOUTH);
		
		return controlPanel;
	}
	
	private JPanel createPanel(){
		JPanel controlPanel = new JPanel();
        controlPanel.setOpaque(true);
        controlPanel.setBackground(Color.RED);
        
		//Create a Account Combo
		final AccountCombo combo = new AccountCombo();
		
		String displayStr = "123456789012345";
		combo.setValues(accounts);
		
		//Buttons
		JButton resetButton = new JButton("Reset");
		resetButton.addActionListener(event -> combo.setSuggestiontText(""));

		
		JButton setButton  = new JButton("Set value");
		setButton.addActionListener(event -> {
			Account acc = accounts.get(4);
			combo.setSuggestiontText(acc+"");
			combo.setSelectedAccount(acc);
		});

		JButton getButton = new JButton("Get Selection");
		getButton.addActionListener(event -> {
			Account acc = combo.getSelectedAccount();
			String message = acc == null ? "Null Acc" : acc.getClass().getSimpleName()+"="+acc.getName(); 
			log.info(message);});
		
		// With FlowLayout set, the BorderLayout.SOUTH constraints below have no effect on
		// placement.
		controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		controlPanel.add(combo, BorderLayout.SOUTH);
		controlPanel.add(resetButton, BorderLayout.SOUTH);
		controlPanel.add(setButton, BorderLayout.SOUTH);
		controlPanel.add(getButton, BorderLayout.SOUTH);
		
		return controlPanel;
	}
	
	private void runTest(){
		JFrame frame = createFrame();
		frame.getContentPane().add(createPanel());
        frame.pack();
        frame.setLocation(100, 100);
        // setSize runs after pack, so the frame ends up 400 by 200 rather than at its packed size.
        frame.setSize(400, 200);
        frame.setVisible(true);
	}
	
	/** Application entry point.
	 * @param args the command line arguments */
	public static void main (String[] args) {
		log.info("Starting test..");
		//Run in EDT
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				AccountComboTest tester = new AccountComboTest();
				tester.runTest();
			}
		});
	}
}
