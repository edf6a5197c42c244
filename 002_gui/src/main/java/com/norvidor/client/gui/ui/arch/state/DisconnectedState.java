/*
 * Disconnected state of a view, which returns it to ActivatedState by enabling its component,
 * subscribing the model to events and asking for its initial data, in that order, then setting a
 * new ActivatedState as the view's status; a null model skips the model steps.
 */
package com.norvidor.client.gui.ui.arch.state;

import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.util.SwingTools;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * When a View is disconnected (from events) no events will be received
 * neither GUI interaction wll call the model to do anything.
 * 
 *
 */
public class DisconnectedState extends AbstractStatus {
	
	private static final Log log = org.apache.commons.logging.LogFactory.getLog(DisconnectedState.class);
	
    private static final String STATE_NAME = "Disconnected";
    
    @Override
	public void activate(View view) {
    	log.info("activating view : "+view.getClass().getSimpleName());
        // The steps run later through SwingTools.invokeLater, so the view still reports this state
        // when activate returns; failures inside the task are logged here.
        Runnable r = new Runnable() { @Override public void run() {
        	try {
                view.enableComponent();
                ManageableModel model = view.getModel();
                if (model != null)
                {
                	model.subscribeEvents();
                	model.askForInitialData();
                }
                view.setStatus(new ActivatedState());
			} catch (Exception e) {
				log.error("", e);
			}
        }};
        SwingTools.invokeLater(r);
	}
	
	@Override
	public void disconnect(View view) {
		// no-op. must be already disconnected
	}
	
	/**
	 * Does the same steps as activate's task, but at once in the calling thread rather than
	 * queued, after calling SwingTools.checkEDT with this class's log.
	 */
	public void reconnect(View view) {
		SwingTools.checkEDT(log);
		try {
    		view.enableComponent();
    		ManageableModel model = view.getModel();
    		if (model != null) {
    			model.subscribeEvents();
    			model.askForInitialData();
    		}
    		
    		view.setStatus(new ActivatedState());
    	} catch(Exception e) {
    		log.error(e, e);
    	}
	}
	
    @Override
    public String toString()
    {
        return STATE_NAME;
    }
}
