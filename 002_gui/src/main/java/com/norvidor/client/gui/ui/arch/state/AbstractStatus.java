package com.norvidor.client.gui.ui.arch.state;

import com.norvidor.client.gui.ui.arch.interfaces.View;

/**
 * {@link AbstractStatus} excuted on a {@link View} 
 * to change it's state.
 * 
 *
 */
public abstract class AbstractStatus {

    public abstract void activate(View<?,?> view);
    public abstract void disconnect(View<?,?> view);
    public abstract String toString();
    
    /**
     * Two states are equal when their names match, so each subclass's toString must return a
     * distinct name.
     */
    @Override
    public boolean equals(Object status) {
    	return status != null && status.toString().equals(this.toString());
    }
    
}
