package com.norvidor.client.gui.lifecycle.goals;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.gui.preferences.ProductsPreferencesEditor;
import com.norvidor.client.gui.ui.login.LookAndFeelManager;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.lifecycle.Goal;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * Configuration required specifically for the user interface.
 */
public class OasisConfigureUIGoal extends Goal {
private static final Log log = LogFactory.getLog(OasisConfigureUIGoal.class);
	
	@Override
    public void exec() {
		
    	// Any exception marks the goal unsuccessful, but markAsFinished still runs.
    	try {
    		
	        // This must be executed using SwingTool.invokeAndWait()
	        applyConfiguredTheme();
	        
	        // Column preferences are reloaded after the theme, on the calling thread.
	        ProductsPreferencesEditor preferencesEditor = SingletonRegistry.getSingleton(ProductsPreferencesEditor.class);
	        preferencesEditor.reloadColumnPreferences();
    	} catch (Exception e) {
    		log.error("",e);
    		setSuccess(false);
    	}
    	
    	markAsFinished();
    }
	
	  /**
	   * Uses SwingTools to set the PlasticTheme on the UIManager and does any work
	   * on the swing thread to update the "look-and-feel" of the SwingComponents being displayed. 
	   */
    private void applyConfiguredTheme() {
        // invokeAndWait blocks the caller until the theme is applied. Its exceptions are caught
        // here and only logged, so they do not mark the goal as failed.
        try {
	        // create the invoker, we run it on the swing thread...
	        SwingTools.invokeAndWait(new Runnable() {
	            public void run() {
	                LookAndFeelManager.instance().setPlasticThemeOnUIManager();

	    	        // Re-applies the new look and feel to components already in the main window.
	    	        SwingUtilities.updateComponentTreeUI(GUIConnectionAdmin.getInstance().getMainWindow());

	    	        log.debug("getting GUIConnectionAdmin instance..");
	    	        GUIConnectionAdmin.getInstance().clearLogin();
	    	        log.debug(".. acquired GUIConnectionAdmin instance.");
	            }
	        });
        } catch (InvocationTargetException e) {
        	log.error("",e);
        } catch (InterruptedException e) {
        	log.error("",e);
        }
    }
}
