/*
 * Dialog that lets the user pick one account, or none, from a combo box. initComponents fills the
 * combo with a placeholder entry followed by every account CoreServiceUtils returns, preselects
 * the account passed in, and lays out the buttons and labels. Accept stores the combo's selection
 * and hides the dialog; cancel hides it without changing the stored account. Callers then read
 * getSelectedAccount, which turns the placeholder into null.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.SimpleAccount;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.comp.view.AccountCombo;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.util.CoreServiceUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.border.BevelBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AccountSelectionDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(AccountSelectionDialog.class);
	/**
	 * Holds the account passed to the constructor until accept replaces it, so after cancel
	 * getSelectedAccount still returns that initial account.
	 */
	private Account currentAccountSelected = null;
	private JButton acceptBtn;
	private JLabel accountLbl;
	private AccountCombo accountCombo;
	private JButton cancelBtn;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JLabel titleLbl;
	/**
	 * Placeholder meaning no account. It is recognised by identity, so only this instance maps to
	 * null in getSelectedAccount, not an equal SimpleAccount.
	 */
	private SimpleAccount NULL_ACCOUNT = new SimpleAccount();

	/**
	 * Creates new form AccountSelectionDialog
	 */

	protected AccountSelectionDialog(Frame parent, boolean modal, Account currentAccountSelected) {
		super(parent, modal);
		this.currentAccountSelected = currentAccountSelected;
		initComponents();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {
		jPanel1 = new JPanel();
		acceptBtn = new JButton();
		cancelBtn = new JButton();
		jPanel2 = new JPanel();
		accountLbl = new JLabel();
		accountCombo = new AccountCombo(true);

		// The placeholder is always first in the list; when the account lookup fails, it is the
		// only entry offered.
		List<Account> accounts = new ArrayList<Account>();
		accounts.add(NULL_ACCOUNT);
		List<Account> allAccounts = getAccounts();
		if (allAccounts != null)
			accounts.addAll(allAccounts);

		accountCombo.setAccounts(accounts);
		// With no initial account, the combo keeps whatever selection AccountCombo makes by
		// default.
		if (currentAccountSelected != null)
			accountCombo.setSelectedAccount(currentAccountSelected);
		titleLbl = new JLabel();
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(Lang.instance().getLocalString(I18N.accountSelectionDialog_title));
		setResizable(false);
		jPanel1.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		jPanel1.setMinimumSize(new Dimension(140, 37));
		jPanel1.setPreferredSize(new Dimension(140, 40));
		acceptBtn.setText(Lang.instance().getLocalString(I18N.accept));
		// Pressing Enter in the dialog triggers accept through this default button.
		this.getRootPane().setDefaultButton(acceptBtn);
		acceptBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				acceptBtnActionPerformed(evt);
			}
		});

		jPanel1.add(acceptBtn);

		cancelBtn.setText(Lang.instance().getLocalString(I18N.cancel));
		cancelBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				cancelBtnActionPerformed(evt);
			}
		});

		jPanel1.add(cancelBtn);

		getContentPane().add(jPanel1, BorderLayout.SOUTH);

		jPanel2.setPreferredSize(new Dimension(300, 89));
		accountLbl.setText(Lang.instance().getLocalString(I18N.accountSelectionDialog_account));

		titleLbl.setText(Lang.instance().getLocalString(I18N.accountSelectionDialog_selectAccount));

		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		// Horizontally, the title spans the row above a 60-pixel label and a 196-pixel combo, all
		// indented by 10. Vertically, the label and combo share a baseline 18 below the title.
		jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel2Layout.createSequentialGroup().addGap(10, 10, 10)
						.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
								.addComponent(titleLbl, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE,
										GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addGroup(GroupLayout.Alignment.LEADING,
										jPanel2Layout.createSequentialGroup()
												.addComponent(accountLbl, GroupLayout.PREFERRED_SIZE, 60,
														GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
												.addComponent(accountCombo, GroupLayout.PREFERRED_SIZE, 196,
														GroupLayout.PREFERRED_SIZE)))
						.addContainerGap(23, Short.MAX_VALUE)));
		jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
						.addContainerGap(13, Short.MAX_VALUE).addComponent(titleLbl).addGap(18, 18, 18)
						.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(accountLbl).addComponent(accountCombo, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addGap(24, 24, 24)));

		getContentPane().add(jPanel2, BorderLayout.CENTER);

		pack();
	}

	private void acceptBtnActionPerformed(ActionEvent evt) {
		// Reacts only to events whose source is the accept button itself.
		if (evt.getSource().equals(this.acceptBtn)) {
			this.currentAccountSelected = accountCombo.getSelectedAccount();

			this.setVisible(false);
			this.getRootPane().setDefaultButton(null);

			// A null selection shows an error message parented to the dialog. The null is still
			// stored, so getSelectedAccount then returns null.
			if (currentAccountSelected == null)
				JOptionPane.showMessageDialog(this, Lang.instance().getLocalString(I18N.accountSelectionDialog_invalidAccount),
						Lang.instance().getLocalString(I18N.accountSelectionDialog_validatingAccount), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Returns null instead of throwing when CoreServiceUtils fails; the error is logged and
	 * initComponents checks for the null.
	 */
	private List<Account> getAccounts() {

		try {
			return CoreServiceUtils.getAllAccounts();
		} catch (ApplicationException e) {
			log.error(e, e);
		}

		return null;
	}

	/**
	 * Only hides the dialog: it is not disposed here, and the stored account is unchanged.
	 */
	private void cancelBtnActionPerformed(ActionEvent evt) {
		setVisible(false);
	}

	public Account getSelectedAccount() {
		// Example: choosing the placeholder and accepting returns null, while choosing account X
		// and accepting returns X.
		return (currentAccountSelected != NULL_ACCOUNT) ? currentAccountSelected : null;
	}

}
