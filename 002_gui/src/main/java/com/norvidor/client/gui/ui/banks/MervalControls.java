/*
 * Builds and links the Swing controls for choosing an account: a CUIT combo, a Rofex account
 * combo, a Merval (CVSA) account combo and an ownership combo, each with its label. loadData turns
 * the given accounts into a BankAccountManager and fills the CUIT combo. The CUIT listener then
 * refills both account combos from that CUIT's records. Each account listener fills the CUIT, the
 * other account and the ownership from the record it matches. validateAccountData reads the
 * current entries, checks them and returns the Operation they call for, or throws
 * AccountFieldsException with a localized message.
 */
package com.norvidor.client.gui.ui.banks;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.useraccounts.interfaces.BankAccountOwnership;
import com.norvidor.client.services.useraccounts.interfaces.BankAccountRecord;
import com.norvidor.client.services.useraccounts.manager.BankAccountManager;
import com.norvidor.client.util.UserAvailableFunctions;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MervalControls {



	private final static Log log = LogFactory.getLog( MervalControls.class );

	/**
	 * Passed to setVisible for every label and combo in configureMervalComps, so with true all
	 * seven components are shown.
	 */
	public final static boolean toggle = true;

	/**
	 * Lets validateAccountData accept a known Rofex account that has no CUIT as USE_EXISTING_ACC;
	 * with false, that branch would leave the operation null.
	 */
	private final static boolean ALLOWS_LEGACY_ACCOUNT = true;
	/**
	 * Prototype display values let each combo size itself to this text instead of measuring every
	 * item.
	 */
	private final static String PROTOTYPE_CUIT = "30698951849";
	private final static String PROTOTYPE_ROFEX_ACCOUNT = "GGAL-00000-COCACO";
	private final static String PROTOTYPE_CVSA_ACCOUNT = "1234-123456789 ";
	/**
	 * Empty entry that resetSelection selects when there isn't exactly one CUIT; the CUIT listener
	 * reads a null or blank CUIT as a request for all records.
	 */
	private final static String ALL_CUITS = "";

	/**
	 * Key looked up in each Account's segment-to-alias map by initDataManager to find its Merval
	 * account.
	 */
	public final static String MERVAL_SEGMENT_NAME = "MERV";

	/**
	 * Checks typed Merval text that matches no record in validateAccountFields; the Merval combo
	 * is given its own separate validator instance.
	 */
	private MervalAccountValidator mervalAccountValidator = new MervalAccountValidator();

	/**
	 * Named subclasses that only fix the item type of each search combo.
	 */
	private static class CuitCombo extends GenericValidatingSearchCombo<String> {}
	private static class RofexAccountCombo extends GenericValidatingSearchCombo<RofexItem> {}
	private static class MervalAccountCombo extends GenericValidatingSearchCombo<MervalItem> {}

	private CuitCombo cuitCombo;
	private RofexAccountCombo rofexAccountCombo;
	private MervalAccountCombo mervalAccountCombo;
	private JComboBox<BankAccountOwnership> ownershipCombo;
	private JLabel cuitLabel;
	private JLabel rofexAccountLabel;
	private JLabel mervalAccountLabel;
	/**
	 * Set by loadData or setDataManager; every lookup in the listeners and validators goes through
	 * it, so it must be set before they run.
	 */
	private BankAccountManager dataManager;

	/**
	 * Maps account text to the very item object held by a combo, so setRofexItem and setMervalItem
	 * can select it. getItems rebuilds both maps on each CUIT change, so accounts outside the
	 * current records give no item and a null selection.
	 */
	private Map<String,MervalItem> itemFromMervalAccount = new HashMap<String,MervalItem>();
	private Map<String,RofexItem> itemFromRofexAccount = new HashMap<String,RofexItem>();

	private AbstractAction cuitListener;
	private AbstractAction rofexListener;
	private AbstractAction mervalListener;
	/**
	 * Localized label compared with the Rofex entry in validateAccountFields; an unmatched entry
	 * is accepted only when its text equals this.
	 */
	private String newAccountStr = Lang.instance().getLocalString( I18N.OrderPanelInterface_newAccount);

	/**
	 * Reentrancy guard shared by the three listeners. Each returns at once while it is false and
	 * clears it while changing the other combos. As a result, selections made in code don't start
	 * another listener. loadData also clears it while replacing the CUIT values.
	 */
	private boolean events = true;


	public boolean isEvents() {
		return events;
	}
	public void setEvents(boolean events) {
		this.events = events;
	}
	/**
	 * Finds the record through the data manager, then selects the item held for it in
	 * itemFromRofexAccount. When no record matches, it logs an error and leaves the combo
	 * unchanged.
	 */
	public void setRofexAccount( String rofexAccountStr )
	{
		BankAccountRecord rec = dataManager.getRecordByRofexAccount( rofexAccountStr );
		if( rec == null )
		{
			log.error( "Account not loaded : " + rofexAccountStr );
			return;
		}

		setRofexItem( rec );
	}
	/**
	 * Read-only here means disabled: the combo is enabled exactly when value is false.
	 */
	private < T extends JComboBox<?> > void setReadonly( T combo, boolean value )
	{
		combo.setEnabled( !value );
	}
	/**
	 * True when the user's available functions, fetched from the singleton registry, allow
	 * creating accounts.
	 */
	public static boolean isBankTrader()
	{
		UserAvailableFunctions uaf = SingletonRegistry.getSingleton( UserAvailableFunctions.class );
		return uaf.canCreateAccounts();
	}
	/**
	 * Returns null for any selection other than the two ownership values, UNKNOWN included;
	 * validateOwnership turns that null into the enter-ownership error.
	 */
	public BankAccountOwnership getOwnership()
	{
		Object item = ownershipCombo.getSelectedItem();

		if( item.equals( BankAccountOwnership.OWN_ACCOUNT ) )
			return BankAccountOwnership.OWN_ACCOUNT;
		else if( item.equals( BankAccountOwnership.THIRD_PARTY_ACCOUNT ) )
			return BankAccountOwnership.THIRD_PARTY_ACCOUNT;
		else
			return null;
	}

	/**
	 * Returns a CUIT only when it belongs to loaded data. A selected list entry is returned
	 * trimmed, or null when blank. Typed text is returned as is when getRecordsByCuit gives a
	 * non-null result for it.
	 */
	private String getExistingCuitEntered()
	{
		String result = null;
		if( cuitCombo.getSelectedIndex() != -1 )
		{
			String cuit = (String)cuitCombo.getSelectedItem();
			if( cuit != null && !cuit.trim().isEmpty() )
				result = cuit.trim();
		}
		else if ( dataManager.getRecordsByCuit( getCuitEntered() ) != null )
			return getCuitEntered(); 
		return result;
	}
	/**
	 * A selected item yields its record's CVSA account, or null for an item without a record.
	 * Typed text is returned only when some record has it as its Merval account.
	 */
	private String getExistingMervalAccountEntered()
	{
		String result;
		if( mervalAccountCombo.getSelectedIndex() != -1 )
		{
			MervalItem mervalItem = (MervalItem)mervalAccountCombo.getSelectedItem();
			result = mervalItem.getRecord() == null ?
						null : mervalItem.getRecord().getCvsaAccount();
		}
		else
		{
			String typedStr = (String)mervalAccountCombo.getSelectedItem();
			result = dataManager.getRecordByMervalAccount( typedStr ) != null ?
					 typedStr : null;
		}
		return result;
	}
	/**
	 * Same resolution for the editable Rofex combo, except that typed input goes through toString
	 * because the entry need not be a String. A null entry returns null before any lookup.
	 */
	private String getExistingRofexAccountEntered()
	{
		String result;
		if( rofexAccountCombo.getSelectedIndex() != -1 )
		{
			RofexItem rofexItem = (RofexItem)rofexAccountCombo.getSelectedItem();
			result = rofexItem.getRecord() == null ?
						null : rofexItem.getRecord().getRofexAccount();
		}
		else
		{
			Object sel = rofexAccountCombo.getSelectedItem();
			if( sel == null )
				return null;
			
			String typedStr = sel.toString();
			result = dataManager.getRecordByRofexAccount( typedStr ) != null ?
					 typedStr : null;
		}
		return result;
	}
	/**
	 * Raw entry text, whether or not it matches a record; validateAccountFields falls back to it
	 * when the existing-account lookup gives null.
	 */
	private String getRofexAccountEntered()
	{
		return rofexAccountCombo.getSelectedItem() == null ?
			null : rofexAccountCombo.getSelectedItem().toString();
	}
	private String getMervalAccountEntered()
	{
		return mervalAccountCombo.getSelectedItem() == null ?
			null : mervalAccountCombo.getSelectedItem().toString();
	}
	/**
	 * The cast relies on the CUIT combo holding Strings, as loadData fills it from getAllCuits.
	 */
	private String getCuitEntered()
	{
		return (String)cuitCombo.getSelectedItem();
	}
	public BankAccountManager getDataManager() {
		return dataManager;
	}

	public void setDataManager(BankAccountManager dataManager) {
		this.dataManager = dataManager;
	}
	/**
	 * The combo fields are created before wireActions, which attaches listeners to them. All
	 * combos stay empty until loadData runs.
	 */
	public MervalControls()
	{
		// labels
		createLabels();
		createCuitCombo();
		createRofexAccountCombo();
		createMervalAccountCombo();
		createOwnershipCombo();
		wireActions();
	}
	/**
	 * A record with a null Rofex account, or one not among the current items, selects null and so
	 * clears the combo.
	 */
	private void setRofexItem( BankAccountRecord rec )
	{
		RofexItem rofexItem = rec.getRofexAccount() == null ? null : itemFromRofexAccount.get(rec.getRofexAccount());

		rofexAccountCombo.setSelectedItem( rofexItem );
	}
	/**
	 * Records without a CVSA account get no Merval item in getItems, so for them this selects
	 * null.
	 */
	private void setMervalItem( BankAccountRecord rec )
	{
		MervalItem mervalItem = rec.getCvsaAccount() == null ? null :
				itemFromMervalAccount.get( rec.getCvsaAccount() );
		mervalAccountCombo.setSelectedItem( mervalItem );
	}
	/**
	 * Shows the stored ownership and disables the combo. The CUIT listener and the Rofex
	 * listener's unmatched branches enable it again.
	 */
	private void setOwner( BankAccountRecord rec )
	{
		ownershipCombo.setSelectedItem( getOwner( rec.isOwnAccount() ) );
		setReadonly( ownershipCombo, true );
	}
	/**
	 * Null maps to UNKNOWN, true to OWN_ACCOUNT and false to THIRD_PARTY_ACCOUNT.
	 */
	private Object getOwner( Boolean value )
	{
		Object result;
		if( value == null )
			result = BankAccountOwnership.UNKNOWN;
		else
			result = value.booleanValue() ?
				BankAccountOwnership.OWN_ACCOUNT :
				BankAccountOwnership.THIRD_PARTY_ACCOUNT ;
		return result;
	}
	private void wireActions()
	{
		cuitListener = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent event) {
				if(!isEvents()) return;
				setEvents(false);
				log.debug("CuitComboListener: idx="
					+ cuitCombo.getSelectedIndex() + ", item="
					+ cuitCombo.getSelectedItem() );
				String cuit = (String) getCuitCombo().getSelectedItem();
				List<BankAccountRecord> recs;

				// A selected non-blank CUIT gives its records, and a null or blank entry gives all
				// records. Typed text that isn't a list entry gives none, which leaves only the
				// blank and new-account items.
				if( cuitCombo.getSelectedIndex() != -1 && !cuit.trim().isEmpty() )
					recs = dataManager.getRecordsByCuit( cuit );
				else if( cuit == null || cuit.trim().isEmpty() )
					recs = dataManager.getAllRecords();
				else
					recs = Collections.emptyList();

				// Copies go to setValues, so these lists can still be read below to pick the
				// selection.
				List<RofexItem> rofexItems = new ArrayList<RofexItem>();
				List<MervalItem> mervalItems = new ArrayList<MervalItem>();
				getItems( recs, rofexItems, mervalItems );

				rofexAccountCombo.setValues( new ArrayList<RofexItem>(rofexItems) );
				mervalAccountCombo.setValues( new ArrayList<MervalItem>(mervalItems) );

				// Defaults to an editable third-party ownership; the selections below may replace
				// it from a record.
				setReadonly( ownershipCombo, false );
				ownershipCombo.setSelectedItem( BankAccountOwnership.THIRD_PARTY_ACCOUNT );
				// Size 2 means one real account plus the NEW_ACCOUNT_ITEM that getItems appends.
				// For a chosen CUIT that account is selected, and its Merval item and ownership
				// are set here directly, because events is off and the Rofex listener won't run.
				// With a blank CUIT this case is skipped. Size 1 means only the new-account item
				// is left, and that item is selected.
				if( rofexItems.size() == 2 && cuit != null && !cuit.isEmpty())
				{
					rofexAccountCombo.setSelectedItem( rofexItems.get( 0 ) );
					setMervalItem( rofexItems.get( 0 ).getRecord() );
					setOwner( rofexItems.get( 0 ).getRecord() );
				}
				else if( rofexItems.size() == 1 )
					rofexAccountCombo.setSelectedItem( rofexItems.get( 0 ));
				setEvents(true);
			}
		};
		cuitCombo.addActionListener( cuitListener );

		rofexListener = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent event) {
				if(!isEvents()) return;
				setEvents(false);
				log.debug("rofexComboListener: idx="
						+ rofexAccountCombo.getSelectedIndex() + ", item="
						+ rofexAccountCombo.getSelectedItem() );
				String existingRofexAccount = getExistingRofexAccountEntered();
				if( existingRofexAccount != null )
				{
					log.debug( "selected/typed existing rofex acct" );
					BankAccountRecord rec = dataManager.getRecordByRofexAccount( existingRofexAccount );
					log.debug( "rec selected : " + rec.toLongString() );
					// Setting the CUIT here doesn't rebuild the account lists, because events is
					// off while this listener runs.
					cuitCombo.setSelectedItem( rec.getCuil() );
					setMervalItem( rec );
					setOwner( rec );
				}
				else if( rofexAccountCombo.getSelectedIndex() != -1 )
				{
					mervalAccountCombo.setSelectedItem( MervalItem.BLANK_ITEM );
					ownershipCombo.setSelectedItem( BankAccountOwnership.THIRD_PARTY_ACCOUNT );
					setReadonly( ownershipCombo, false );
				}
				else
				{
					mervalAccountCombo.setSelectedItem( MervalItem.BLANK_ITEM );
					ownershipCombo.setSelectedItem( BankAccountOwnership.UNKNOWN );
					setReadonly( ownershipCombo, false );
				}
				setEvents(true);
			}
		};
		rofexAccountCombo.addActionListener( rofexListener );

		mervalListener = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent event) {
				if(!isEvents()) return;
				setEvents(false);
				log.debug("mervalComboListener: idx="
						+ mervalAccountCombo.getSelectedIndex() + ", item="
						+ mervalAccountCombo.getSelectedItem() );
				String existingMervalAccount = getExistingMervalAccountEntered();
				if( existingMervalAccount != null )
				{
					// getExistingMervalAccountEntered only returns text that a record has, so this
					// lookup finds that record.
					BankAccountRecord rec = dataManager.getRecordByMervalAccount( existingMervalAccount );
					cuitCombo.setSelectedItem( rec.getCuil() );
					setRofexItem( rec );
					setOwner( rec );
				}
				else
				{
					String mervalAccountStr = getMervalAccountEntered();

					log.debug( "getMervalAccountEntered : " + mervalAccountStr );
					// Blank text is ignored. Other text goes to the combo's validator for
					// completion, and when the completed account belongs to a record, the CUIT,
					// Rofex item and ownership follow that record.
					if( mervalAccountStr != null &&
							mervalAccountStr.trim().length() != 0 )
					{
						try
						{
							String completedStr =
									mervalAccountCombo.getItemValidator().autocomplete(
											mervalAccountStr );
							BankAccountRecord rec = completedStr == null ? null :
									dataManager.getRecordByMervalAccount( completedStr );
							// The completed text replaces the typed one even when no record has
							// it.
							mervalAccountCombo.setSelectedItem( completedStr );
							if( rec != null )
							{
								cuitCombo.setSelectedItem( rec.getCuil() );
								setRofexItem( rec );
								setOwner( rec );
							}
						} // try
						catch( ValidationException e )
						{
							// incomplete or invalid input is left as typed
						}
					}
				}
				setEvents(true);
			}
		};
		mervalAccountCombo.addActionListener( mervalListener );
	} // wireActions()
	/**
	 * Clears and refills both lookup maps so they match only these records. A record with a null
	 * or empty CVSA account gets a Rofex item only. Both lists are sorted, and then the blank
	 * Merval item goes first and the new-account item last. Example: two records, only one with a
	 * CVSA account, give Rofex items a, b, NEW_ACCOUNT_ITEM and Merval items BLANK_ITEM, m. If two
	 * records share a Rofex account, both items stay in the list but the map keeps the later one.
	 */
	private void getItems( List<BankAccountRecord> recs,
			List<RofexItem> rofexItems, List<MervalItem> mervalItems )
	{
		itemFromMervalAccount.clear();
		itemFromRofexAccount.clear();

		for( BankAccountRecord rec : recs )
		{
			RofexItem rofexItem = new RofexItem( rec );
			itemFromRofexAccount.put( rec.getRofexAccount(), rofexItem );
			MervalItem mervalItem = rec.getCvsaAccount() == null ||
										rec.getCvsaAccount().isEmpty() ? null :
								new MervalItem( rec );
			if( mervalItem != null )
			{
				rofexItem.setMervalItem( mervalItem );
				mervalItem.setRofexItem( rofexItem );
				mervalItems.add( mervalItem );
				itemFromMervalAccount.put( rec.getCvsaAccount(), mervalItem );
			}
			rofexItems.add( rofexItem );
		}
		Collections.sort( rofexItems );
		Collections.sort( mervalItems );
		mervalItems.add( 0, MervalItem.BLANK_ITEM );
		rofexItems.add( RofexItem.NEW_ACCOUNT_ITEM );
	} // getItems()
	private void createLabels()
	{
		cuitLabel = new JLabel("CUIT/CUIL/CDI");
		rofexAccountLabel = new JLabel( Lang.instance().getLocalString(I18N.OrderPanelInterface_account) );
		mervalAccountLabel = new JLabel( Lang.instance().getLocalString(I18N.OrderPanelInterface_accountCvsa) );
	}
	/**
	 * Called once by the constructor; calling it again would replace the combo without the
	 * listener that wireActions attached.
	 */
	public void createCuitCombo()
	{
		cuitCombo = new CuitCombo();
		cuitCombo.setComboName( "Cuit" );
		cuitCombo.setComboValidator( new CUITValidator() );
		// The CUIT combo and the Merval combo allow no contains search; the Rofex combo does.
		cuitCombo.setAllowsContainsSearch( false );
		cuitCombo.setPrototypeDisplayValue( PROTOTYPE_CUIT );
	}
	public void createRofexAccountCombo()
	{
		rofexAccountCombo = new RofexAccountCombo();
		rofexAccountCombo.setAllowsContainsSearch( true );
		//en caso que no existan cuentas rofex, necesito que acepte el valor ingresado
		rofexAccountCombo.setEditable( true );
		// No validator is set for the Rofex combo, so unmatched Rofex text is judged only against
		// newAccountStr in validateAccountFields.
		rofexAccountCombo.setPrototypeDisplayValue( new RofexItem( PROTOTYPE_ROFEX_ACCOUNT ) );
	}
	public void createMervalAccountCombo()
	{
		mervalAccountCombo = new MervalAccountCombo();
		mervalAccountCombo.setComboName( "Merval" );
		mervalAccountCombo.setComboValidator( new MervalAccountValidator() );
		mervalAccountCombo.setAllowsContainsSearch( false );
		//TODO: asegurarse que este objeto es serializable
		MervalItem proto = new MervalItem( PROTOTYPE_CVSA_ACCOUNT );
		mervalAccountCombo.setPrototypeDisplayValue( proto );
	}
	public JComboBox<BankAccountOwnership> createOwnershipCombo()
	{
		ownershipCombo = new JComboBox<BankAccountOwnership>();
		// hack to avoid the ownership combo to be too narrow
		ownershipCombo.setMinimumSize( new Dimension(80, 25) );// TODO: arreglar para diferentes font sizes
		ownershipCombo.setPreferredSize( new Dimension(80, 25) );

		// UNKNOWN is added first, so it is the initial selection of the combo's default model.
		ownershipCombo.addItem( BankAccountOwnership.UNKNOWN );
		ownershipCombo.addItem( BankAccountOwnership.OWN_ACCOUNT );
		ownershipCombo.addItem( BankAccountOwnership.THIRD_PARTY_ACCOUNT );

		return ownershipCombo;
	}
	/**
	 * Replaces the data manager, so all later lookups see only these accounts. events is off while
	 * the CUIT values change, then back on for resetSelection, so the CUIT listener can fill the
	 * account combos from the final selection.
	 */
	public void loadData( Collection<Account> accounts )
	{
		log.debug( "loadData()" );

		initDataManager( accounts );
		setEvents( false );
		List<String> cuits = dataManager.getAllCuits();
		cuitCombo.setValues( cuits );
		setEvents( true );
		resetSelection();

		log.debug( "loadData() finished" );
	}
	/**
	 * With exactly one CUIT, that CUIT is selected so only its accounts are listed. Otherwise the
	 * empty ALL_CUITS entry is selected, which lists all records. Needs the data manager set by
	 * loadData.
	 */
	public void resetSelection() {

		cuitCombo.setSuggestiontText( "" );

		if( dataManager.getCuitCount() == 1 )
		{
			log.debug( "Selecting unique CUIT.." );
			cuitCombo.setSelectedItem( cuitCombo.getItemAt( 0 ) );
		}
		else
		{
			log.debug( "Selecting ALL_CUITS.." );
			cuitCombo.setSelectedItem( ALL_CUITS );
		}

	}
	/**
	 * True when the CUIT combo holds any item; loadData fills it from getAllCuits.
	 */
	public boolean isLoaded()
	{
		return cuitCombo.getItemCount() > 0;
	}
	/**
	 * Creates a new manager and adds one record per account, passing the person ID as text (null
	 * when absent), name, mnemonic, the account's MERV alias and ownership.
	 */
	private void initDataManager( Collection<Account> accounts )
	{
		dataManager = new BankAccountManager();
		log.info( "Loading BankAccountManager.." );

		for( Account account : accounts )
		{
			String mervalAccount = account.getSegmentToAlias().get( MERVAL_SEGMENT_NAME );
			String cuit = account.getPersonID() == null ? null : account.getPersonID().toString();
			dataManager.addRecord( cuit, account.getName(),
					account.getMnemonic(), mervalAccount, account.getOwnership() );
		}

		log.info( ".. BankAccountManager loaded " + accounts.size() + " account(s)." );
	}
	public JLabel getCuitLabel() {
		return cuitLabel;
	}
	public JLabel getRofexAccountLabel() {
			return rofexAccountLabel;
	}
	public JLabel getMervalAccountLabel() {
		return mervalAccountLabel;
	} // getMervalAccountLabel()
	public CuitCombo getCuitCombo()
	{
		return cuitCombo;
	}
	public RofexAccountCombo getRofexAccountCombo()
	{
		return rofexAccountCombo;
	}
	public MervalAccountCombo getMervalAccountCombo()
	{
		return mervalAccountCombo;
	}
	public JComboBox<BankAccountOwnership> getOwnershipCombo()
	{
		return ownershipCombo;
	}
	/**
	 * Adds the label and combo pairs in a fixed order, ending with the ownership combo; where they
	 * appear depends on the panel's layout.
	 */
	public void addMervalComponents(JPanel panel) {
		panel.add(getCuitLabel());
		panel.add(getCuitCombo());
		panel.add(getRofexAccountLabel());
		panel.add(getRofexAccountCombo());
		panel.add(getMervalAccountLabel());
		panel.add(getMervalAccountCombo());
		panel.add(getOwnershipCombo());
	}

	/**
	 * Only the four combos change; the labels stay as they are. Enabling the ownership combo also
	 * undoes the read-only state set by setOwner.
	 */
	public void setEnabled( boolean value )
	{
		log.info( "setEnabled(" + value + ")" );
		getCuitCombo().setEnabled( value );
		getRofexAccountCombo().setEnabled( value );
		getMervalAccountCombo().setEnabled( value );
		getOwnershipCombo().setEnabled( value );
	}
	/**
	 * Shows the seven components and enables every combo. It also gives the components consecutive
	 * z-order indices from count and returns the next free index. Example: count 3 places them at
	 * 3 to 9 and returns 10.
	 */
	public int configureMervalComps(JPanel panel, int count ) {
		log.info( "configureMervalComps()" );

		getCuitLabel().setVisible(toggle);
		panel.setComponentZOrder(getCuitLabel(), count++);
		getCuitCombo().setVisible(toggle);
		getCuitCombo().setEnabled(true);
		panel.setComponentZOrder(getCuitCombo(), count++);

		getRofexAccountLabel().setVisible(toggle);
		panel.setComponentZOrder(getRofexAccountLabel(), count++);
		getRofexAccountCombo().setVisible(toggle);
		getRofexAccountCombo().setEnabled( true );
		panel.setComponentZOrder(getRofexAccountCombo(), count++);

		getMervalAccountLabel().setVisible(toggle);
		panel.setComponentZOrder(getMervalAccountLabel(), count++);
		getMervalAccountCombo().setVisible(toggle);
		getMervalAccountCombo().setEnabled(true);
		panel.setComponentZOrder(getMervalAccountCombo(), count++);


		getOwnershipCombo().setVisible(toggle);
		getOwnershipCombo().setEnabled(true);
		panel.setComponentZOrder(getOwnershipCombo(), count++);
		return count;
	}

	/**
	 * Null when ownership is own or third party, else the localized enter-ownership message for
	 * errorIfMessage.
	 */
	private String validateOwnership()
	{
		String result = null;
		if( getOwnership() == null )
			result = Lang.instance().getLocalString( I18N.OrderPanelInterface_error_enterOwnership );
		return  result;
	}
	/**
	 * Null means valid; any non-null message becomes the thrown exception's message.
	 */
	private void errorIfMessage( String message )
			throws AccountFieldsException
	{
		if( message != null )
			throw new AccountFieldsException( message );
	}
	/**
	 * The private constructor means only MervalControls creates it; callers receive the localized
	 * text as its message.
	 */
	public static class AccountFieldsException extends Exception
	{
		private static final long serialVersionUID = 9213794681050840261L;

		private AccountFieldsException( String message )
		{
			super( message );
		}
	}
	/**
	 * Result of validateAccountData: resolved or typed values, flags telling which of them matched
	 * loaded data, and the chosen operation. The flags are private, so outside code sees them only
	 * in toString.
	 */
	public static class AccountData
	{
		public String cuit;
		public String rofexAccount;
		public String mervalAccount;
		public BankAccountOwnership ownership;
		private boolean existingCuit = false;
		private boolean existingRofexAccount = false;
		private boolean existingMervalAccount = false;

		public Operation operation;
		@Override
		public String toString() {
			return "AccountData [cuit=" + cuit + ", rofexAccount="
					+ rofexAccount + ", mervalAccount=" + mervalAccount
					+ ", ownership=" + ownership + ", existingCuit="
					+ existingCuit + ", existingRofexAccount="
					+ existingRofexAccount + ", existingMervalAccount="
					+ existingMervalAccount + ", operation=" + operation + "]";
		}
		
		
	}
	public enum Operation
	{
		CREATE_ROFEX_ACC,//must specify cuit & ownership
		CREATE_ROFEX_ACC_WITH_ALIAS,//must specify cuit, merval & ownership
		ADD_MERVAL_ALIAS,
		USE_EXISTING_ACC//does not require modification
	}

	private AccountData validateAccountFields()
		throws AccountFieldsException
	{
		AccountData data = new AccountData();
		// A Rofex account that matches a record sets existingRofexAccount; otherwise only the
		// new-account label is accepted.
		data.rofexAccount = getExistingRofexAccountEntered();

		data.existingRofexAccount = data.rofexAccount != null;
		if( !data.existingRofexAccount )
		{
			String rofexAcc = getRofexAccountEntered();
			// Any other unmatched entry fails here, a null one included. For the label, its own
			// text is stored as the account.
			if( !newAccountStr.equals( rofexAcc ) )
				errorIfMessage( Lang.instance().getLocalString( I18N.OrderPanelInterface_error_enterRofexAccount ) );
			data.rofexAccount = rofexAcc;
		}

		data.mervalAccount = getExistingMervalAccountEntered();
		data.existingMervalAccount = data.mervalAccount != null;
		if( !data.existingMervalAccount )
		{
			String mervalAcc = getMervalAccountEntered();
			// Blank Merval text leaves mervalAccount null, which validateAccountData reads as no
			// Merval account given.
			if( mervalAcc != null && !mervalAcc.trim().isEmpty() )
			{
				errorIfMessage( mervalAccountValidator.validateMervalAccount( mervalAcc ) );
				data.mervalAccount = mervalAcc;
			}
		}

		data.ownership = getOwnership();
		data.cuit = getExistingCuitEntered();

		data.existingCuit = data.cuit != null;
		if( !data.existingCuit )
		{
			String cuit = getCuitEntered();

			// data.cuit stays null here. validateAccountData later rejects that unless the Rofex
			// account is a known one and no Merval account is given.
			if( isEmpty(cuit) )
			{
				// legacy accounts without a Cuit are let through
				log.warn( "Legacy account has no Cuit : " + data.rofexAccount );
			}
			else
			{
				errorIfMessage( CUITValidator.validate( cuit ) );
				data.cuit = cuit;
			}

		}// if Cuit manually entered

		return data;
	} // validateAccountFields()
	/**
	 * Null, or text that is empty after trimming, counts as empty.
	 */
	private boolean isEmpty( Object value )
	{
		return value == null || value.toString().trim().isEmpty();
	}
	/**
	 * Classifies the entries by three facts: whether the CUIT matched, whether the Rofex account
	 * matched, and whether a Merval account is given. Branches are tried in order and the first
	 * match wins. Every branch that creates something requires an ownership.
	 */
	public AccountData validateAccountData()
		throws AccountFieldsException
	{
		AccountData data = validateAccountFields();
		// New Rofex account plus Merval alias with a typed CUIT: the CUIT must be non-empty.
		if( !data.existingCuit && !data.existingRofexAccount && data.mervalAccount != null )
		{
			if( isEmpty(data.cuit) )
				errorIfMessage( Lang.instance().getLocalString( I18N.OrderPanelInterface_error_enterCuit ) );
			errorIfMessage( validateOwnership() );
			data.operation = Operation.CREATE_ROFEX_ACC_WITH_ALIAS;
		}
		else if( data.existingCuit && !data.existingRofexAccount && data.mervalAccount != null )
		{
			errorIfMessage( validateOwnership() );
			data.operation = Operation.CREATE_ROFEX_ACC_WITH_ALIAS;
		}
		else if( !data.existingCuit && !data.existingRofexAccount && data.mervalAccount == null )
		{
			if( isEmpty(data.cuit) )
				errorIfMessage( Lang.instance().getLocalString( I18N.OrderPanelInterface_error_enterCuit ) );
			errorIfMessage( validateOwnership() );
			data.operation = Operation.CREATE_ROFEX_ACC;
		}
		else if( data.existingCuit && !data.existingRofexAccount && data.mervalAccount == null )
		{
			errorIfMessage( validateOwnership() );
			data.operation = Operation.CREATE_ROFEX_ACC;
		}
		else if( data.existingCuit && data.existingRofexAccount
				&& data.mervalAccount != null && !data.existingMervalAccount )
		{
			data.operation = Operation.ADD_MERVAL_ALIAS;
		}
		else if( data.existingCuit && data.existingRofexAccount &&
				( data.existingMervalAccount || isEmpty(data.mervalAccount)) )
		{
			data.operation = Operation.USE_EXISTING_ACC;
		}
		else if( !data.existingCuit && data.existingRofexAccount && data.mervalAccount == null )
		{
			// legacy accounts without a Cuit are let through
			if( ALLOWS_LEGACY_ACCOUNT )
			{
				log.warn( "Rofex account " + data.rofexAccount + " has no Cuit" );
				data.operation = Operation.USE_EXISTING_ACC;
			}
			
		}
		else
		{
			if( ALLOWS_LEGACY_ACCOUNT && data.existingCuit &&
					!data.existingRofexAccount && data.mervalAccount == null )
				errorIfMessage( Lang.instance().getLocalString( I18N.OrderPanelInterface_error_selectRofexAccount ) );
			else
			{
				log.error( "validateAccountData() generated : " + data );
				errorIfMessage( Lang.instance().getLocalString( I18N.OrderPanelInterface_error_wrongIdType ) );
			}
		}

		return data;
	} // validateAccountData()
} // MervalControls
