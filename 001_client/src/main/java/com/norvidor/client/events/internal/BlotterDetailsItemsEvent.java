package com.norvidor.client.events.internal;

import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.services.blotter.helpers.BlotterItemDetails;

import java.util.List;

/**
 * Evento publicado cuando un grupo de los items del Blotter fue simplificado y cargado en la Lista de Items Simplificados del Blotter Local
 */
public class BlotterDetailsItemsEvent extends GenericEvent{

    /**
     * Keeps the caller's list itself, so later edits to it are visible through
     * getBlotterDetailsList.
     */
    private List<BlotterItemDetails> btItemsList = null;
	
	
	public BlotterDetailsItemsEvent(List<BlotterItemDetails> btItemsList){
		this.btItemsList = btItemsList;
	}

    public List<BlotterItemDetails> getBlotterDetailsList() {
        return btItemsList;
    }

}
