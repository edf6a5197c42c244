/*
 * Edits and stores the alert filter settings under the Alerts preferences node. The getters read
 * each stored value, falling back to the defaults declared here. getUI creates the panel once and
 * refreshes it from storage. savePreferences validates the panel's selection, writes every setting
 * as a string, saves, and notifies observers. Arrays are stored as comma-joined strings, and
 * segments are converted from display names to ids first. The panel exists only after getUI has
 * been called, so saving depends on that call having happened.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.preferences.OasisPreferences;
import com.norvidor.client.services.products.manager.SegmentProcessing;

import java.awt.Dimension;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;

import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AlertPreferencesEditor extends Observable implements PreferencesEditorInterface {

	private final Log log = LogFactory.getLog( GeneralLookPreferencesEditor.class );

	public final static String NAME = "AlertPreferencesEditor";

	private final static String TITLE = "AlertsView";

	@Override
	public String getTitle(){
		return TITLE;
	}

	/**
	 * Created lazily by getUI and read by validateData and savePreferences. Both of those methods
	 * need getUI to have run first.
	 */
	private AlertPreferencesPanel prefSettingsPanel;

	//Key to prefs; ALERTS_NODE_NAME is the node in prefs
	public static final String ALERTS_NODE_NAME = "Alerts";
	/**
	 * Keys under ALERTS_NODE_NAME. Each key pairs with a default below and with one getter and one
	 * put in savePreferences.
	 */
	private static final String ALL_ACCOUNTS_CHOICE_KEY = "allAccountsChoice";
	private static final String ACCOUNTS_KEY = "accounts";
	private static final String ALL_SEGMENTS_CHOICE_KEY = "allSegmentsChoice";
	private static final String SEGMENTS_CHOICE_KEY = "segmentsChoice";
	private static final String SEGMENTS_KEY = "segments";
	private static final String CONTRACTS_KEY = "contracts";
	private static final String MY_TRADES_KEY = "myTrades";

	//Defaults
	public static final String ACCOUNTS_DEFAULT = "";
	/**
	 * These are used when a key is absent: all accounts and all segments selected, the segment
	 * choice and my-trades options off, and the lists empty.
	 */
	public static final boolean ALL_ACCOUNTS_CHOICE_DEFAULT = true;
	public static final String SEGMENTS_DEFAULT = "";
	public static final boolean ALL_SEGMENTS_CHOICE_DEFAULT = true;
	public static final boolean SEGMENTS_CHOICE_DEFAULT = false;
	public static final String CONTRACTS_DEFAULT = "";
	public static final boolean MY_TRADES_DEFAULT = false;
	
	/**
	 * These messages are resolved in the current language when the editor is constructed. Being
	 * final fields, they keep that language afterwards.
	 */
	public final String MISSING_ACCOUNTS = Lang.instance().getLocalString( I18N.GlobalPrefsEditor_alerts_missingAccounts);
	public final String MISSING_SEGMENTS = Lang.instance().getLocalString( I18N.GlobalPrefsEditor_alerts_missingSegments);
	public final String MISSING_INSTRUMENTS = Lang.instance().getLocalString( I18N.GlobalPrefsEditor_alerts_missingInstruments);
	
	public String getAccounts()  throws ConfigurationException{
		// Returns the stored comma-joined string unsplit; for example, accounts A1 and B2 come
		// back as "A1,B2".
		return getPrefs().get(ALERTS_NODE_NAME, ACCOUNTS_KEY, ACCOUNTS_DEFAULT);
	}

	public boolean getAllAccountsChoice()  throws ConfigurationException{
		return getPrefs().getBoolean(ALERTS_NODE_NAME, ALL_ACCOUNTS_CHOICE_KEY, ALL_ACCOUNTS_CHOICE_DEFAULT);
	}

	public String getSegments()  throws ConfigurationException{
		// The stored value holds segment ids, not display names, because savePreferences converts
		// the names before writing.
		return getPrefs().get(ALERTS_NODE_NAME, SEGMENTS_KEY, SEGMENTS_DEFAULT);
	}
	
	public boolean getAllSegmentsChoice()  throws ConfigurationException{
		return getPrefs().getBoolean(ALERTS_NODE_NAME, ALL_SEGMENTS_CHOICE_KEY, ALL_SEGMENTS_CHOICE_DEFAULT);
	}
	
	public boolean getSegmentsChoice()  throws ConfigurationException{
		return getPrefs().getBoolean(ALERTS_NODE_NAME, SEGMENTS_CHOICE_KEY, SEGMENTS_CHOICE_DEFAULT);
	}
	
	public String getContracts()  throws ConfigurationException{
		return getPrefs().get( ALERTS_NODE_NAME, CONTRACTS_KEY, CONTRACTS_DEFAULT );
	}
	
	public boolean getMyTrades() throws ConfigurationException {
		return getPrefs().getBoolean(ALERTS_NODE_NAME, MY_TRADES_KEY, MY_TRADES_DEFAULT );
	}
	
	@Override
	public JComponent getUI() {
		
		// The panel is built once with a 200 by 500 preferred size and reused on later calls.
		if (prefSettingsPanel == null) {
			prefSettingsPanel = new AlertPreferencesPanel(this);
			prefSettingsPanel.setPreferredSize(new Dimension( 200, 500 ));
		}
		
		// The refresh runs on every call, not only when the panel is first created.
		prefSettingsPanel.matchGuiToStoredPreferences();
		
		return prefSettingsPanel;
	}

	private String collate( String[] values) {
	    // An empty array gives an empty string, and a single value is returned unchanged.
	    return String.join(",", values);
	}
	
	/**
	 * The first failing rule throws. Accounts are required only when all-accounts is off. With the
	 * segment choice on, at least one segment is required. With it off, contracts are required
	 * unless all-segments is on; for example, segment choice off, all-segments off and no
	 * contracts throws MISSING_INSTRUMENTS.
	 */
	private void validateData()  throws ConfigurationException{
		//if they don't want all accounts, make sure they checked at least one
		if (!prefSettingsPanel.getAllAccountsChoice()){
			if (prefSettingsPanel.getAccounts().length==0) 
				throw new ConfigurationException("", MISSING_ACCOUNTS);
		}
		
		//if they want segments, make sure they checked at least one;
		//otherwise, unless they want all segments, make sure they checked at least one contract
		if (prefSettingsPanel.getSegmentsChoice()){
			if (prefSettingsPanel.getSegments().length==0) {
				throw new ConfigurationException("", MISSING_SEGMENTS);
			}
		}else{
			if ( (!prefSettingsPanel.getAllSegmentsChoice())	&&
				 (prefSettingsPanel.getContracts().length==0)){
				throw new ConfigurationException("", MISSING_INSTRUMENTS);
			}
		}
		
	}

	@Override
	public boolean savePreferences()  throws ConfigurationException{
		// Validation comes before any put, so an invalid selection writes nothing and the
		// exception reaches the caller.
		validateData();
		OasisPreferences prefs = getPrefs();
		// The panel's booleans are stored as "true" or "false" strings, which the getBoolean
		// getters read back.
		prefs.put(ALERTS_NODE_NAME, ALL_ACCOUNTS_CHOICE_KEY, prefSettingsPanel.getAllAccountsChoice().toString());

		//Accounts are an array, so concatenate it into a comma-separated string for storage
		prefs.put(ALERTS_NODE_NAME, ACCOUNTS_KEY, collate(prefSettingsPanel.getAccounts()));

		//Segments are stored as their ids, concatenated into a comma-separated string
		String[] tradeSegmentDisplayNames = prefSettingsPanel.getSegments();
		// Names with no matching segment are dropped, so the stored id list can be shorter than
		// the selection that validateData counted.
		prefs.put(ALERTS_NODE_NAME, SEGMENTS_KEY, collate( getTradeSegmentIds(tradeSegmentDisplayNames)));

		prefs.put(ALERTS_NODE_NAME, ALL_SEGMENTS_CHOICE_KEY, prefSettingsPanel.getAllSegmentsChoice().toString());
		prefs.put(ALERTS_NODE_NAME, SEGMENTS_CHOICE_KEY, prefSettingsPanel.getSegmentsChoice().toString());
		
		//Instruments are an array, so concatenate it into a comma-separated string for storage
		prefs.put( ALERTS_NODE_NAME, CONTRACTS_KEY, collate(prefSettingsPanel.getContracts()) );
		prefs.put(ALERTS_NODE_NAME, MY_TRADES_KEY, prefSettingsPanel.getMyTrades().toString());
		// Save is called once, after every key has been put.
		prefs.save();

		//Now notify any observers
		setChanged();
		// setChanged must precede this call, or Observable sends nothing. Observers receive this
		// editor as the argument.
		notifyObservers(this);
		
		// Always returns true; failures are reported only through the exception.
		return true;
	}

	/**
	 * Maps segment display names to segment ids; names without a known segment are skipped.
	 * @param tradeSegmentDisplayNames - displayable segment names
	 * @return String[] - array of ids
	 */
private String[] getTradeSegmentIds(String[] tradeSegmentDisplayNames){
	// The input order is kept. For example, names X and an unknown name give only X's id.
	List<String> resultList = new LinkedList<>();
	SegmentProcessing segmentProcessing = SegmentProcessing.instance();

	for (String displayValue : tradeSegmentDisplayNames) {
		Segment segment = segmentProcessing.getSegmentFromDisplayName(displayValue);
		if (segment != null){
			resultList.add(segment.getId());
		}
	}
	// An empty input gives an empty array, which collate turns into an empty string.
	return resultList.toArray(new String[0]);
}
	
	private OasisPreferences getPrefs() {
		// The shared preferences instance is fetched on each call rather than held in a field.
		return OasisPreferences.instance();
	}

}
