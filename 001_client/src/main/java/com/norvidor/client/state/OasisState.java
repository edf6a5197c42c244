/*
 * Keeps per-application, per-user string values grouped in sections, backed by an OasisPreferences
 * store that only holds the current day's state. The constructor opens the preferences under the
 * OASIS_STATE name and then calls checkDate, which writes today's stamp under Metadata/Date and
 * wipes everything first when the stored stamp is from another day. After that, put and get pass
 * straight through to the preferences, and save is the call that asks them to store what was put.
 */
package com.norvidor.client.state;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.preferences.OasisPreferences;
import com.norvidor.client.util.OasisFileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OasisState {

    private static final Log log = LogFactory.getLog(OasisState.class);

    private static final String OASIS_STATE = "OasisState";

    private static final String METADATA = "Metadata";
    private static final String DATE = "Date";

    public static OasisState instance()
    {
    	// Creates and registers the instance only on the first call, using the running app and
    	// user, so later calls share it through the registry.
    	if (!SingletonRegistry.hasSingleton(OasisState.class))
        {
    		OasisState state = new OasisState(OasisFileUtils.getOasisApp(), OasisFileUtils.getUserString());
        	SingletonRegistry.set(OasisState.class, state);
        }
        return SingletonRegistry.getSingleton(OasisState.class);
    }

    private OasisPreferences oasisPrefs;   

    public OasisState(String app, String user)
    {
    	log.info("CTOR call *****");
    	
        oasisPrefs = OasisPreferences.instance(app, user, OASIS_STATE);

        // Runs before any caller can read, so a value from a previous day is never returned.
        checkDate();
    }

    /**
     * Only main uses this.
     */
    private String getStoredDate()
    {
        return oasisPrefs.get(METADATA, DATE);
    }

    private String getCurrentDate()
    {
        // A compact year-month-day pattern, so equal strings mean the same calendar day and the
        // time of day is ignored.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

        return formatter.format(new Date());
    }

    /**
     * Clears the stored state when it was saved on a different day than today.
     */
    private void checkDate()
    {
        String stored = oasisPrefs.get(METADATA, DATE);
        String current = getCurrentDate();
        log.info("stored = " + stored + ", current = " + current);
        // Nothing stored yet means a first run, so the stamp is recorded without clearing
        // anything.
        if (stored == null)
        {
            oasisPrefs.put(METADATA, DATE, current);
            oasisPrefs.save();
        }
        else if (!stored.equals(current))
        {
            log.info("clearing state from " + stored);
            oasisPrefs.clear();
            // The stamp is written after clear so that the wipe cannot remove the new stamp; on
            // the same day nothing is written at all.
            oasisPrefs.put(METADATA, DATE, current);
            oasisPrefs.save();
        }
    }

    public void put(String section, String key, String value)
    {
    	oasisPrefs.put(section, key, value);
    }

    public void save()
    {
    	oasisPrefs.save();
    }

    public String get(String section, String key)
    {
        return oasisPrefs.get(section, key);
    }

    public static void main(String[] args)
    {
        OasisState state = new OasisState("ETrader-croydon", "demo-user");

        log.info("Stored date : " + state.getStoredDate());
        state.put("News", "ICBC fails", "15:45:39");
        state.put("News", "Goldman Sachs dividends", "14:38:55");
        state.save();
        log.info("retrieved : " + state.get("News", "ICBC fails"));
        // This key was never put, so the output shows what get returns for a missing entry.
        log.info("retrieved : " + state.get("News", "CS hires"));
    }

}
