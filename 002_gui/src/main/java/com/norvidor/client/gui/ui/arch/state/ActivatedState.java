/*
 * Activated state of a view: activating again only writes a debug line, while disconnecting queues
 * a task through SwingTools.invokeLater that disconnects the view's component, unsubscribes the
 * model from events, clears its initial data and then sets a new DisconnectedState as the view's
 * status.
 */
package com.norvidor.client.gui.ui.arch.state;

import com.norvidor.client.gui.ui.arch.interfaces.ManageableModel;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.util.SwingTools;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ActivatedState extends AbstractStatus {
	
	private static final Log log = org.apache.commons.logging.LogFactory.getLog(ActivatedState.class);
	
    private static final String STATE_NAME = "Activated";
    
    @Override
	public void activate(View<?, ?> view) {
		log.debug("activating view : "+view.getClass().getSimpleName());
	}

	@Override
	public void disconnect(View<?,?> view) {
		log.debug("Disconnecting view:"+view);
        // The status changes only when the queued task runs, so the 'View disconnected' line is
        // logged before that work happens; this catch covers only building and queuing the task.
        try {
        	Runnable r = new Runnable() { @Override public void run() {
        		view.disconnectComponent();
                ManageableModel model = view.getModel();
                if (model != null)
                {
                	model.unSubscribeEvents();
                	model.clearInitialData();
                }
                view.setStatus(new DisconnectedState());
        	}};
            SwingTools.invokeLater(r);
            
            log.debug("View disconnected:"+view);
        }
        catch (Exception e)
        {
            log.error("", e);
        }

	}
	
    @Override
    public String toString()
    {
        return STATE_NAME;
    }
}
