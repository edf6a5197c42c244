/*
 * Lets the connected user copy their own configuration to another user name on disk. A modal
 * dialog with a label, a text field and Accept/Cancel buttons collects the target name. On Accept
 * the name is checked, and an existing target configuration is overwritten only after the user
 * confirms. duplicate then deletes the target's old config directory, copies preference
 * information through PreferencesConfigurationFileManager, and copies the connected user's config
 * directory under the target's folder in the root directory. Results and errors appear in message
 * dialogs.
 */
package com.norvidor.client.gui.ui.login;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.configurators.PreferencesConfigurationFileManager;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.OasisFileUtils;
import com.norvidor.client.util.Utils;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ConfigManagementDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private JLabel targetUserLabel;
	private JTextField targetUserTextField;

	private JButton okButton;
	private JButton cancelButton;

	public ConfigManagementDialog(Frame parent) {
		// Modal and owned by the given frame.
		super(parent, true);
		initComponents();
		registerActions();
	}

	private void initComponents () {
		
		this.setMinimumSize(new Dimension(350, 130));
		this.setTitle(Lang.instance().getLocalString(I18N.ConfigManagement_title));

		this.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		{
			c.gridx = 0;
			c.gridy = 0;
			c.insets = new Insets(10, 10, 10, 0);
			// The label is anchored east in column 0 and the text field west in column 1, so the
			// two meet in the middle.
			c.anchor = GridBagConstraints.EAST;
			c.weightx = 1;
			this.targetUserLabel = new JLabel(Lang.instance().getLocalString(I18N.ConfigManagement_targetUser));
			this.getContentPane().add(this.targetUserLabel, c);
		}

		this.setAlwaysOnTop(true);
		
		
		
		{
			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = 0;
			c.insets = new Insets(10, 10, 10, 10);
			c.anchor = GridBagConstraints.WEST;
			c.weightx = 1;

			this.targetUserTextField = new JTextField(10);
			this.getContentPane().add(this.targetUserTextField, c);

		}

		JPanel buttonPanel = new JPanel();
		{			
			this.okButton = new JButton(Lang.instance().getLocalString(I18N.accept));
			buttonPanel.add(this.okButton);
			this.cancelButton = new JButton(Lang.instance().getLocalString(I18N.cancel));
			buttonPanel.add(this.cancelButton);
		}
		{
			c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 1;
			// gridwidth 2 makes the button row span both columns.
			c.gridwidth = 2;
			c.insets = new Insets(0, 10, 0, 10);
			c.anchor = GridBagConstraints.CENTER;
			c.weightx = 1;
			this.getContentPane().add(buttonPanel, c);
		}
		
		// Pressing Enter in the dialog triggers Accept.
		this.getRootPane().setDefaultButton(this.okButton);
	}

	private void registerActions () {
				
		this.cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent evt) {
				// Cancel only hides and does not dispose, so the same instance can be shown again
				// with the typed text still in place.
				ConfigManagementDialog.this.setVisible(false);		
			}
		});
				
		this.okButton.addActionListener(new ActionListener(){
			public void actionPerformed(final ActionEvent evt) {
				
				String targetUser = ConfigManagementDialog.this.targetUserTextField.getText();
				
				// An invalid name shows an error and leaves the dialog open for another try.
				if(isInvalidUser(targetUser)){
					displayfailure(Lang.instance().getLocalString(I18N.ConfigManagement_errorConfigInvalidUser), Lang.instance().getLocalString(I18N.ConfigManagement_errorConfigInvalidUserTitle));
				}
				else{
					
					// Short-circuit: confirmation is asked only when a folder for the target
					// already exists, and a No answer leaves everything unchanged with the dialog
					// still open.
					if(!userHasPreviousConfig(targetUser) || requestConfirmation()){
						duplicate(targetUser);
					}
				}
			}
		});
	}
	
	private boolean isInvalidUser(String targetUser){
		// A name is invalid when, once trimmed, it equals the connected user, or when
		// Utils.validateUserString rejects it; only the equality check trims, and validation sees
		// the raw text.
		return OasisFileUtils.getConnectedUser().equals(targetUser.trim()) || !Utils.validateUserString(targetUser);
	}
	
	private boolean userHasPreviousConfig(String targetUser){
		// Checks the user's folder directly under the root directory, not its config subfolder;
		// for example, root "R" and user "bob" test "R" + separator + "bob".
		return new File(OasisFileUtils.getOasisRootDir().concat(File.separator).concat(targetUser)).exists();
	}
	
	private void duplicate(String targetUser){
		
		PreferencesConfigurationFileManager prefMgr = SingletonRegistry.getSingleton(PreferencesConfigurationFileManager.class);		
		try{
			
			// Only the target's config subfolder is deleted; anything else in the target's folder
			// stays.
			if(userHasPreviousConfig(targetUser)){
				removeOldConfigForUser(targetUser);
			}
			
			// The source must exist; otherwise an Exception carrying a localized message goes to
			// the generic handler below.
			if(userHasPreviousConfig(OasisFileUtils.getConnectedUser())){
				// Preference information is copied before the directory; if this throws
				// ConfigurationException, the directory copy and the success message are skipped.
				prefMgr.copyConfigurationInfo(targetUser);
				OasisFileUtils.copyDirectory(new File(OasisFileUtils.getUserConfigDir()), new File(
						OasisFileUtils.getOasisRootDir().concat(File.separator).concat(targetUser).concat(File.separator).concat("config")));
				
				//All ok
				displaySuccess(Lang.instance().getLocalString(I18N.ConfigManagement_successConfig), Lang.instance().getLocalString(I18N.ConfigManagement_title));
			}
			else{
				throw new Exception(Lang.instance().getLocalString(I18N.ConfigManagement_errorConfigNotFound));
			}
			
		}catch (ConfigurationException e) {
			displayfailure(e.getMessage(), Lang.instance().getLocalString(I18N.ConfigManagement_errorConfigInfo));
			ConfigManagementDialog.this.setVisible(false);	
		}catch (Exception e) {
			// Any other failure lands here, including an IOException from deleting the old config
			// and the missing-source case.
			displayfailure(e.getMessage(), Lang.instance().getLocalString(I18N.ConfigManagement_errorConfig));
		}
		
		// Reached on success and after either handled error, so the dialog hides once duplicate
		// finishes.
		ConfigManagementDialog.this.setVisible(false);	
		
	}
	
	private void removeOldConfigForUser(String targetUser) throws IOException {
		
		String pathString = OasisFileUtils.getOasisRootDir().concat(File.separator).concat(targetUser)
				 .concat(File.separator).concat("config");
		
		// deleteIfExists removes only a file or an empty directory, so the contents go first,
		// deepest first.
		if(Files.exists(Paths.get(pathString))){
			// try-with-resources closes the walk stream, which releases the directory handles it
			// holds open.
			try(Stream<Path> paths = Files.walk(Paths.get(pathString))){
				// Path ordering puts a child after its parent, for example "config/a/b" after
				// "config/a", so reversing it deletes children first and each directory is empty
				// when its turn comes.
				for(Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator){
					Files.deleteIfExists(path);
				}
			}
		}
	}
	
	private void displaySuccess(String message, String title){
		// Information message shown with the tick icon from MainWindow instead of the default
		// icon.
		JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE, MainWindow.getTickIcon());
	}

	private void displayfailure(String message, String title){
		JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
	}
	
	private boolean requestConfirmation(){
		
		Object[] options = {Lang.instance().getLocalString(I18N.yes),
				Lang.instance().getLocalString(I18N.no)};
		int n = JOptionPane.showOptionDialog(this,
				Lang.instance().getLocalString(I18N.ConfigManagement_confirmOverwrite),
				Lang.instance().getLocalString(I18N.ConfigManagement_existingConfigDetected),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, null,  
				options, options[0]);
		
		// Only the Yes button counts; No, or closing the option dialog (CLOSED_OPTION, -1),
		// returns false.
		return n == JOptionPane.YES_OPTION;
	}
}
