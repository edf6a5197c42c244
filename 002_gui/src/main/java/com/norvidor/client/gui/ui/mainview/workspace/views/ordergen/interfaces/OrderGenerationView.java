package com.norvidor.client.gui.ui.mainview.workspace.views.ordergen.interfaces;

import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.views.ordergen.controller.OrderGenerationController;
import com.norvidor.client.gui.ui.mainview.workspace.views.ordergen.model.OrderGenerationModel;

/**
 * Settings read by the model to build a round, plus the state switches it calls back.
 */
public interface OrderGenerationView extends View<OrderGenerationController, OrderGenerationModel> {
	    
    /**
     * Execute some action for all components (or whatever is needed) to set the view
     * ready for new actions or data.
     */
    void cleanView();
    
	int getDelay();
	
	boolean sendBid();
	
	boolean sendOffer();
	
	boolean randomProducts();
	
	boolean randomAccounts();
	
	int getNoPairs();
	
	int getMaxQty();

	/**
	 * prepareOrders trims this value, so it must not be null when sending bids with fixed
	 * accounts.
	 */
	String getBidAccount();
	
	String getOfferAccount();

	void updateTitle();

    void readyToPrepare();

    void readyToSend();

    void readyToStop();

	void postMessage(String message);

	void postError(String errorMessage);

	void updateSentStats(int sent);
}
