/*
 * Base for order builders bound to one action type. Each instance subscribes itself to internal
 * order events when built. When a simple order with the same action reaches the out, filled,
 * out-partially-filled or rejected status, the subclass is asked to clear its stored client order
 * id under a key made from product, account and operation type. An optional set of trading phases
 * decides which products are available.
 */
package com.norvidor.client.gui.services.excel.dde.manager.helpers;

import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.status.Filled;
import com.norvidor.client.arch.common.order.status.Out;
import com.norvidor.client.arch.common.order.status.OutPartiallyFilled;
import com.norvidor.client.arch.common.order.status.Rejected;
import com.norvidor.client.arch.common.order.status.Status;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.common.tradingsession.TradingSessionPhase;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.InternalOrderEvent;
import com.norvidor.client.gui.ui.exceptions.ExcelContributionException;

import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Clase que posee toda inicializacion comun de los builders de ordenes.
 * 
 */
public abstract class AbstractOrderBuilder implements OrderBuilder, Subscriber {
	private static final Log	log	= LogFactory.getLog(AbstractOrderBuilder.class);
	protected ActionType		action;
	private InternalEventService	evtSrv;
	private Set<TradingSessionPhase>	phases;
	
	/**
	 * If subscription fails the error is only logged, and this builder then never receives order
	 * events, so stored ids are never cleared.
	 */
	AbstractOrderBuilder(ActionType accion) {
		this.action = accion;
		this.evtSrv = InternalEventService.getInstance();
		try {
			this.evtSrv.subscribe(InternalOrderEvent.class, this);
		} catch (InvalidEventTypeException e) {
			log.error(e,e);
		}
	}
	
	abstract public TradeOrder build(Map params)
			throws ExcelContributionException;
	
	/**
	 * Casts every event to InternalOrderEvent, relying on the subscription registered for that
	 * class only.
	 */
	public void inform(GenericEvent event) {
		InternalOrderEvent ev = (InternalOrderEvent) event;
		if(ev.getOrder() instanceof SimpleOrder){
			SimpleOrder order = (SimpleOrder) ev.getOrder();
			String accountId = order.getAccountId();
			String prodCode = order.getProductCode();
			String operationType = order.getOperationType().toString();
			Status status = order.getStatus();
			String idOrdenCliente = order.getClientOrderID();
			// Key is product code, account id and operation type joined with no separator, in this
			// order; subclasses must store ids under the same key.
			String entryString = prodCode + accountId + operationType;
			if (!action.equals(order.getActionType())) {
				return; // Abort if the action does not match
			}
			// The first three statuses are matched by identity against their shared instances,
			// while any Rejected instance matches by type.
			if (status == Out.getInstance()
					|| status == Filled.getFilledInstance()
					|| status == OutPartiallyFilled.getInstance()
					|| status instanceof Rejected) {
				clearOrderId(entryString, idOrdenCliente);
			}
		}
	}
	
	abstract public void clearOrderId(String entryString, String idOrdenCliente);
	
	
	public void setPhasesAvailables(Set<TradingSessionPhase> phases){
		this.phases = phases;
	}
	
	/**
	 * A null phase set means no restriction, so every product is available. A null product,
	 * trading session or other null in the lookup is caught and makes the product unavailable.
	 */
	protected boolean isAvailable(Product productoBase){
		try {
			if(phases == null)
				return true;
			return phases.contains(productoBase.getTradingSession().getPhase());
		} catch (NullPointerException e) {
			return false;
		}
	}
}
