package com.norvidor.client.gui.services.excel.outside.helpers;

import com.neva.DdeServerConnectionEvent;
import com.neva.DdeServerConnectionEventAdaptor;
import com.neva.DdeServerConnectionRejectedException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*******************************************************************************
 * CustomConnectionEventAdaptor
 * 
 * This class implements the DdeServerConnectionEventAdaptor class to
 * handle registering topic names and/or establishing new connections.
 *******************************************************************************/

public class CustomConnectionEventAdaptor extends DdeServerConnectionEventAdaptor {

	/**
	 * Connection listener that accepts only the topic held in MyTopic; every other event is logged
	 * and then handed to the base adaptor unchanged.
	 */
	private static final Log log = LogFactory.getLog(CustomConnectionEventAdaptor.class);
	
	/**
	 * Topic a client must name to connect; the match is case-sensitive because equals is used.
	 */
	private String MyTopic = "MyTopic";
	
	public CustomConnectionEventAdaptor() {
	}

	/**
	 * this method will be called by the dde server when a client attempts to
	 * establish a new connection.  to check if the topic name is valid
	 * getTopic() should be used.
	 * In:
	 * @param e event sent by the server
	 * Out:
	 * @throws DdeServerConnectionRejectedException if the topic name is not valid
	 */
	public void onConnect(DdeServerConnectionEvent e)
	    throws DdeServerConnectionRejectedException
	{
		log.info("Connecting to DDE Client: " + e );
		// Any other topic is refused by throwing, which the DDE server treats as a rejected
		// connection.
		if (e.getTopic().equals(MyTopic))
			log.info("New Connection established");
		else {
			// The guard keeps the four debug calls from running when debug logging is off.
			if (log.isDebugEnabled()) {
				log.debug("Error getting topic: ");
				log.debug(e.getTopic());
				log.debug("Current topic: ");
				log.debug(MyTopic);
			}
			throw new DdeServerConnectionRejectedException();
		}
	}


	/**
	 * when the server receives a disconnect request, it will call a 
	 * onDisconnect method.
	 * In:
	 * @param e event sent by the server
	 * Out:
	 * @throw nothing
	 */
	@Override
	public void onDisconnect(DdeServerConnectionEvent e) {
		log.error("DDE Server connection lost: " + e);
		// Logged at error level, then the base handling still runs.
		super.onDisconnect(e);
	}

	
	/**
	 * called when an client registers a service.
	 * In:
	 * @param e event sent by the server
	 * Out:
	 * @throw nothing
	 */
	@Override
	public void onRegister(DdeServerConnectionEvent e) {
		log.info("On Register: " + e);
		super.onRegister(e);
	}


	/**
	 * called when an client unregisters a service.
	 * In:
	 * @param e event sent by the server
	 * Out:
	 * @throw nothing
	 */
	@Override
	public void onUnregister(DdeServerConnectionEvent e) {
		log.info("On Unregister: " + e);
		super.onUnregister(e);
	}
	
    /**
     * called when a delivery of an exception happens during callback.
     * in:
     * @param e - event sent by the server
     * out:
     * @throw nothing
     */
	@Override
    public void onException(DdeServerConnectionEvent e) {
        log.error("On exception:" + e);
		super.onException(e);
    }

}
