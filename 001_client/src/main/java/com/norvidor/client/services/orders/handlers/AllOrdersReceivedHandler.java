/*
 * When all orders have arrived, posts a status message that states the user's maximum contract
 * size and maximum order amount.
 */
package com.norvidor.client.services.orders.handlers;

import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.StatusMessageEvent;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.orders.manager.OrderManager;
import com.norvidor.client.util.Formatter;
import com.norvidor.client.util.UserAvailableFunctions;

import java.math.BigDecimal;

public class AllOrdersReceivedHandler extends OrderHandler {

	/**
	 * Localized template read once per handler instance. String.format fills it with the formatted
	 * size and then the amount.
	 */
	private String maxOrderSizeamount = Lang.instance().getLocalString(I18N.MaxOrderSizeAmount);
	
	public AllOrdersReceivedHandler(OrderManager om) {
		super(om);
	}

	@Override
	public void processEvent(GenericEvent event) {
		 int maxContractSize = SingletonRegistry.getSingleton(UserAvailableFunctions.class).maxContractSize();
		 int maxOrderAmount = SingletonRegistry.getSingleton(UserAvailableFunctions.class).maxOrderAmount();
		 // Both limits are turned into BigDecimal so that the shared Formatter produces their
		 // display strings before they go into the template.
		 String maxSize = Formatter.format(BigDecimal.valueOf(maxContractSize));
		 String maxAmount = Formatter.format(BigDecimal.valueOf(maxOrderAmount));
		 String message = String.format(maxOrderSizeamount, maxSize, maxAmount);
		 InternalEventService.getInstance().publish(new StatusMessageEvent(message));
	}

}
