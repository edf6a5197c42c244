/*
 * Keeps an in-memory index of trade orders under two keys, the client order ID and the server
 * order ID, plus a bounded list of the most recently stored client IDs. putOrder updates the
 * recent list first, then both maps, then publishes an InternalOrderEvent, so listeners can
 * already find the order by lookup. removeOrder clears the maps and publishes a RemoveOrderEvent,
 * but only for orders that are no longer in the recent list. The query methods scan the stored
 * orders and filter by product, side, account or segment, and by whether the status canOut.
 * Several scans lock on the map object itself, which orders them against each other but not
 * against plain map writes.
 */
package com.norvidor.client.services.orders.helpers;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.SimpleOrder;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.NoSuchOrderException;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.InternalOrderEvent;
import com.norvidor.client.events.internal.RemoveOrderEvent;
import com.norvidor.client.util.CoreServiceUtils;
import com.norvidor.client.util.Side;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrderStore {
	private final static Log log=LogFactory.getLog(OrderStore.class);

	/**
	 * Primary index: every stored order is here, keyed by getClientOrderID.
	 */
	private final ConcurrentHashMap<String, TradeOrder> clOrdersId;

	/**
	 * Secondary index: an order is added here only if its server order ID was non-null when it was
	 * put.
	 */
	private final ConcurrentHashMap<String, TradeOrder> srvOrdersId;

	/**
	 * Most recent first, with no duplicates and at most maxQtyOutOrders entries; guarded by its
	 * own lock.
	 */
	private final LinkedList<String> lastOrders;

	/**
	 * Limit on lastOrders, 1000 unless set otherwise; a new value only takes effect at the next
	 * putOrder, which trims the list to it.
	 */
	private int maxQtyOutOrders;

	public OrderStore() {
        this.maxQtyOutOrders = 1000;
		// Both maps are sized ahead for about 10000 entries.
		this.clOrdersId = new ConcurrentHashMap<String, TradeOrder>(10000, 0.75f);
		this.srvOrdersId = new ConcurrentHashMap<String, TradeOrder>(10000, 0.75f);
		this.lastOrders = new LinkedList<String>();
    }

    public void setMaxQtyOutOrders(int maxQtyOutOrders) {
        this.maxQtyOutOrders = maxQtyOutOrders;
    }

    public void putOrder(TradeOrder to) {

    	// Moves this client ID to the front, first removing any earlier copy so there are no
    	// duplicates, then trims from the tail. With a limit of 3 and the list [D,C,B], putting A
    	// gives [A,D,C,B], size 4, so one removeLast leaves [A,D,C]; putting C again gives [C,A,D]
    	// with no trim.
    	synchronized(this.lastOrders) {
			this.lastOrders.remove(to.getClientOrderID());
			this.lastOrders.addFirst(to.getClientOrderID());
			for (int i = this.lastOrders.size(); i > this.maxQtyOutOrders; i--) {
				this.lastOrders.removeLast();
			}
    	}
        this.clOrdersId.put(to.getClientOrderID(), to);
        // An order without a server ID yet can only be found by client ID; putting the same order
        // again once it has one adds it here.
        if (to.getServerOrderID() != null) {
			this.srvOrdersId.put(to.getServerOrderID(), to);
        }
        // The event is published after both maps are written, so listeners reacting to it can look
        // the order up.
        this.sendEvent(new InternalOrderEvent(to));
    }

	private void sendEvent(final GenericEvent ev) {
    	InternalEventService.getInstance().publish(ev);
    }

    /*
     * Order operations
     */

    public TradeOrder getTradeOrderByClOrderId(String orderId) throws NoSuchOrderException {
        // A null ID and an unknown ID both end in NoSuchOrderException, whereas the other two
        // client-ID lookups return null for an unknown ID.
        if (orderId != null) {
            final TradeOrder t = this.clOrdersId.get(orderId);
            if (t != null) {
                return t;
            }
        }
        throw new NoSuchOrderException(orderId, "No order matching orderID " + orderId);
    }

	/**
	 * There is no null guard here, so a null key makes ConcurrentHashMap.get throw
	 * NullPointerException; locateTradeOrder returns null instead.
	 */
	public TradeOrder retrieveOrderByClOrdID(String clOrdID) {
		return this.clOrdersId.get(clOrdID);
	}

	public TradeOrder locateTradeOrder(final String clOrdID) {
        return clOrdID == null ? null : this.clOrdersId.get(clOrdID);
    }

    public TradeOrder getTradeOrderBySrvOrderId(String orderId) throws NoSuchOrderException {
        if (orderId != null) {
            final TradeOrder t =  this.srvOrdersId.get(orderId);
            if (t != null) {
                return t;
            }
        }
        throw new NoSuchOrderException(orderId, "No order matching orderID " + orderId);
    }

    public TradeOrder getCancellableOrdersByServerOrderId(String serverOrderId) throws NoSuchOrderException {
    	// Walks every server-keyed order instead of calling get, so that it can also require
    	// canOut. A matching order whose status cannot go out is reported as NoSuchOrderException,
    	// and a null serverOrderId throws NullPointerException at equals.
    	synchronized(srvOrdersId) {
			Collection<TradeOrder> col = srvOrdersId.values();
			Iterator<TradeOrder> it = col.iterator();
			while (it.hasNext()) {
				TradeOrder order = it.next();
				if (serverOrderId.equals(order.getServerOrderID()) && order.getStatus().canOut())
					return order;
			}
        }
		throw new NoSuchOrderException(serverOrderId, "No order matching orderID " + serverOrderId);
    }


    public List<TradeOrder> getCancellableOrdersForProductAndSide(String productID, String actionType) {
    	List<TradeOrder> resultado = new ArrayList<TradeOrder>();
    	synchronized (this.clOrdersId) {
        	Collection<TradeOrder> col = this.clOrdersId.values();
            Iterator<TradeOrder> it = col.iterator();
            while(it.hasNext()) {
                TradeOrder to = it.next();
                // Only SimpleOrder carries a product code and an action type, so orders of any
                // other TradeOrder kind are never returned.
                if (to instanceof SimpleOrder) {
                    SimpleOrder order = (SimpleOrder)to;
                    // actionType must equal getActionName exactly, as a string comparison.
                    if (order.getProductCode().equals(productID) && ((order.getActionType().getActionName().equals(actionType))) && (order.getStatus().canOut())) {
                    	resultado.add(to);
                    }
                }
            }
        }
        return	resultado;
    }

    public List<TradeOrder> getCancellableOrdersForProduct(String productID) {
    	List<TradeOrder> resultado = new ArrayList<TradeOrder>();
    	synchronized (this.clOrdersId) {
        	Collection<TradeOrder> col = this.clOrdersId.values();
            Iterator<TradeOrder> it = col.iterator();
            while(it.hasNext()) {
                TradeOrder to = it.next();
                if (to instanceof SimpleOrder) {
                    SimpleOrder order = (SimpleOrder)to;
                    if (order.getProductCode().equals(productID) && (order.getStatus().canOut())) {
                    	resultado.add(to);
                    }
                }
            }
        }
        return	resultado;
    }

    public List<TradeOrder> getAllOrdersForProduct(String productID) {
    	List<TradeOrder> resultado = new ArrayList<TradeOrder>();
    	synchronized (this.clOrdersId) {
        	Collection<TradeOrder> col = this.clOrdersId.values();
            Iterator<TradeOrder> it = col.iterator();
            while(it.hasNext()) {
                TradeOrder to = it.next();
                if (to instanceof SimpleOrder) {
                    SimpleOrder order = (SimpleOrder)to;
                    // The status is not checked, so orders that can no longer go out are included
                    // too.
                    if (order.getProductCode().equals(productID)) {
                    	resultado.add(to);
                    }
                }
            }
        }
        return	resultado;
    }

    public boolean hasCancellableOrdersBy(String productID, String actionType) {
        boolean found = false;
        synchronized(this.clOrdersId) {
        	Iterator<TradeOrder> it = this.clOrdersId.values().iterator();
            // The loop stops at the first match: found is only reassigned while it is false, so
            // one match is enough to return true.
            while(it.hasNext() && !found) {
                TradeOrder order = it.next();
                if (SimpleOrder.class.isAssignableFrom(order.getClass())) {
                    SimpleOrder sOrder = (SimpleOrder) order;
                    found = (sOrder.getProductCode().equals(productID)) && (sOrder.getActionType().getActionName().equals(actionType)) && (order.getStatus().canOut());
                }
            }
        }
        return found;
    }

    public boolean hasCancellableOrdersBy(Segment segment, String accountID, Side side, ContractType productType) {
    	boolean found = false;
    	synchronized(this.clOrdersId) {
    		Iterator<TradeOrder> it = this.clOrdersId.values().iterator();
			while(it.hasNext() && !found) {
				TradeOrder order = it.next();
				if(SimpleOrder.class.isAssignableFrom(order.getClass())) {
					SimpleOrder sOrder = (SimpleOrder) order;
	                String pcode = sOrder.getProductCode();
	                // An order whose product lookup fails is skipped and never counts as a match.
	                IProduct prod = getProductFor(pcode);
	                if (prod == null) {
	                	continue;
	                }
	                // A null account, side or product type turns that filter off, but the segment
	                // is always compared with equals against the product's segment. For example,
	                // segment S with only accountID "A1" set matches any cancellable order of A1
	                // on a product in S.
	                boolean cond1 = accountID!=null?sOrder.getAccountId().equals(accountID):true;
	                boolean cond2 = productType!=null?prod.getType()==productType:true;
	                // The side matches when its enum name equals the order's action name.
	                boolean cond3 = side!=null?sOrder.getActionType().getActionName().equals(side.name()):true;
	                boolean cond4 = sOrder.getStatus().canOut();
	                boolean cond5 = prod.getSegment().equals(segment);

	                found = cond1 && cond2 && cond3 && cond4 && cond5;
				}
			}
    	}
        return found;
	}

	/**
	 * Returns null when CoreServiceUtils throws ApplicationException, after logging it.
	 */
	private IProduct getProductFor(String pcode) {
        try {
            return CoreServiceUtils.getProductById(pcode);
        } catch(ApplicationException e) {
            log.error(e,e);
        }
        return null;
    }

    public boolean hasCancellableOrders() {
        boolean found = false;

        synchronized(this.clOrdersId) {
        	Iterator<TradeOrder> it = this.clOrdersId.values().iterator();
            while(it.hasNext() && !found) {
                TradeOrder order = it.next();
                // Only SimpleOrder instances count, and the loop ends at the first one whose
                // status canOut.
                if (SimpleOrder.class.isAssignableFrom(order.getClass())) {
                    found =  (order.getStatus().canOut());
                }
            }
        }
        return found;
    }

    /**
     * Clears everything, the recent list included, and sends no RemoveOrderEvent.
     */
    public void removeAllOrders() {
		this.clOrdersId.clear();
		this.srvOrdersId.clear();
		synchronized(this.lastOrders) {
			this.lastOrders.clear();
		}
    }

    public void removeOrder(TradeOrder order) {
    	boolean recent;
    	// An order that is still among the most recent maxQtyOutOrders is kept as it is, with no
    	// map change and no event. Only the membership check holds the lock, so the list can
    	// change before the maps are touched.
    	synchronized(this.lastOrders) {
    		recent = this.lastOrders.contains(order.getClientOrderID());
    	}
    	if (!recent) {
			this.clOrdersId.remove(order.getClientOrderID());
			if (order.getServerOrderID() != null) {
				this.srvOrdersId.remove(order.getServerOrderID());
			}
			sendEvent(new RemoveOrderEvent(order));
    	}
    }

	/**
	 * Returns the live map, not a copy; changes made through it bypass lastOrders and send no
	 * events.
	 */
	public ConcurrentHashMap<String, TradeOrder> getClOrdersIds() {
		return this.clOrdersId;
	}

	public ConcurrentHashMap<String, TradeOrder> getSrvOrdersIds() {
		return this.srvOrdersId;
	}

	public List<String> getOrderIDsForAccount(String accID) {
        List<String> resultado = new ArrayList<String>();
     	// Unlike the product scans, this one takes no lock; ConcurrentHashMap iteration is weakly
     	// consistent and never throws ConcurrentModificationException.
     	Iterator<TradeOrder> it = this.clOrdersId.values().iterator();
    	while(it.hasNext()) {
    		TradeOrder order = it.next();
    		if(order.getAccountId().equals(accID)) {
    			resultado.add(order.getClientOrderID());
    		}
    	}
    	return resultado;
    }

    public List<TradeOrder> getCancellableOrdersForAccount(Account account) {
        List<TradeOrder> resultado = new ArrayList<TradeOrder>();
     	Iterator<TradeOrder> it = this.clOrdersId.values().iterator();
		while(it.hasNext()) {
			TradeOrder order = it.next();
			// Compares whole Account objects with equals rather than account IDs, and includes
			// orders of every TradeOrder kind, not only SimpleOrder.
			if(order.getAccount().equals(account) && order.getStatus().canOut()) {
				resultado.add(order);
			}
		}
		return resultado;
    }

}
