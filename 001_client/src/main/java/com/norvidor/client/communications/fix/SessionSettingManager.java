/*
 * Builds QuickFIX/J settings for one user from a template. The defaults are copied, the first
 * section becomes a session whose sender is the user name, and when there are two sessions the
 * later sections become a second session.
 */
package com.norvidor.client.communications.fix;

import com.norvidor.client.arch.common.User;

import java.util.Iterator;

import quickfix.ConfigError;
import quickfix.Dictionary;
import quickfix.FieldConvertError;
import quickfix.SessionID;
import quickfix.SessionSettings;

public class SessionSettingManager {
	
	private static final String SUFFIX = "_MD";
	public static SessionSettings createSessionSetting(SessionSettings settings, User user, int sessionQuantity) throws ConfigError, FieldConvertError{
		SessionSettings result = new SessionSettings();		
		result.set(settings.getDefaultProperties());
		
		Dictionary dictionaryDefault = new Dictionary();
		
		Iterator<SessionID> iterator = settings.sectionIterator();
		
		while(iterator.hasNext()){
			SessionID sessionID = iterator.next();
			// This is empty only on the first pass. Once it holds the first section and its
			// SenderCompID, every later section goes to the else branch.
			if(dictionaryDefault.size() == 0){
			
				dictionaryDefault = settings.get(sessionID);
				dictionaryDefault.setString(SessionSettings.SENDERCOMPID, user.getName());
				settings.getSessionProperties(sessionID);
				result.set(new SessionID(sessionID.getBeginString(), user.getName(), sessionID.getTargetCompID()), dictionaryDefault);			
			
			}else{
				// With any other quantity, only the first session is produced. Here each later
				// section is merged into the first section's dictionary, and BeginString and
				// TargetCompID are read back from it. For user trader1 the sender becomes
				// trader1_MD.
				if(sessionQuantity == 2){
					String dataMarketUserName = getDataMarketUserName(user);
					dictionaryDefault.merge(settings.get(sessionID));
					dictionaryDefault.setString(SessionSettings.SENDERCOMPID, dataMarketUserName);
					result.set(new SessionID(dictionaryDefault.getString(SessionSettings.BEGINSTRING), dataMarketUserName, dictionaryDefault.getString(SessionSettings.TARGETCOMPID)), dictionaryDefault);
				}
			}
		}
		
		return result;
	}

	private static String getDataMarketUserName(final User user) {
		return user.getName() + SUFFIX;
	}

}
