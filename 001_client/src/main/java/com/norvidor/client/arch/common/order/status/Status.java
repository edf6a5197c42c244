/*
 * Defines the order status as a state object. Each subclass answers capability questions through
 * the can and is flags and handles a transition request by calling setStatus on the given
 * TradeOrder. Every transition a subclass does not override throws UnConsistentStateException. A
 * fixed table holding one instance per status backs name lookup, the name list and the instance
 * copy. createStatus maps byte codes to those instances, and both equality and ordering work on
 * the display string returned by toString.
 */
package com.norvidor.client.arch.common.order.status;

import com.norvidor.client.arch.common.order.TradeOrder;

import java.util.ArrayList;
import java.util.List;

public abstract class Status implements Comparable<Status> {
	
	/**
	 * Display names returned by the subclasses' toString. equals, compareTo and getEstado all
	 * match on these strings, so changing one changes lookup and equality. CANCEL_PENDING holds
	 * the text OUT PENDING, and lookup must use that text.
	 */
	public static final String OUT = "OUT";
	public static final String ACTIVE = "ACTIVE";
	public static final String FILLED = "FILLED";
	public static final String OUT_PARTIALLY_FILLED = "OUT PARTIALLY FILLED";
	public static final String UNCONFIRMED = "UNCONFIRMED";
	public static final String REJECTED = "REJECTED";
	public static final String PARTIALLY_FILLED = "PARTIALLY FILLED";
	public static final String PARTIALLY_EXECUTED = "PARTIALLY EXECUTED";
	public static final String CANCEL_PENDING = "OUT PENDING"; 
	public static final String REPLACED = "REPLACED";
	public static final String RECEIVED = "RECEIVED";
	public static final String CONFIRMED = "CONFIRMED";
	public static final String SUSPENDED = "SUSPENDED";
	public static final String CANCELLED = "CANCELLED";
	public static final String ANSWERED = "ANSWERED";
	
	/**
	 * Holds one entry per status name, in this order, and getAllStatus and getAllStatusInstances
	 * keep that order. The Rejected entry is a fresh instance with an empty reason, so
	 * getEstado("REJECTED") returns this shared entry with no reason.
	 */
	private static Status arrayAllStatus[] = {
		Out.getInstance(),
		Suspended.getInstance(),
		Active.getInstance(),
		Filled.getFilledInstance(),
		UnConfirmed.getInstance(),
		new Rejected(""),
		PartiallyFilled.getInstance(),
		CancelPending.getInstance(),
		OutPartiallyFilled.getOutPartiallyFilledInstance(),
		Replaced.getInstance(),
		PartiallyExecuted.getInstance(),
		Received.getInstance(),
		Confirmed.getInstance()
	};
	 
	/**
	 * Built on the first getAllStatus call and reused after that.
	 */
	private static ArrayList<String> allStatusString = null; 
	
	protected Status(){
	}
	
	/**
	 * Returns the same cached list on every call, so a caller that adds to it or removes from it
	 * changes what later callers see.
	 */
	public static List<String> getAllStatus(){
		if (allStatusString == null){
			allStatusString= new ArrayList<String>();
			for (int i=0; i < arrayAllStatus.length; i++){
				allStatusString.add(arrayAllStatus[i].toString());
			}
		}
		return allStatusString;
	}
	
	/**
	 * Copies the table into a new array on each call, so reordering or replacing elements in the
	 * result leaves the table alone; the elements are still the shared instances.
	 */
	public static Status[] getAllStatusInstances(){
		Status[] statuses = new Status[arrayAllStatus.length];
		System.arraycopy(arrayAllStatus, 0, statuses, 0, arrayAllStatus.length);
		return statuses;
	}
	
	/**
	 * Does a linear, case-insensitive match against the toString of each table entry; for example,
	 * "partially filled" returns the PartiallyFilled instance. A null, or a name with no entry
	 * such as CANCELLED or ANSWERED, returns null.
	 */
	public static Status getEstado(String estado){
		for (int i=0; i < arrayAllStatus.length; i++){
			if (arrayAllStatus[i].toString().equalsIgnoreCase(estado)){
				return arrayAllStatus[i];
			}
		}
		return null;
	}
	
	
	/**
	 * Default transitions: each one throws with the order id and a message that names the order's
	 * current status. That status is read from tradeOrder.getStatus(), not from this object.
	 */
	public void cancel(TradeOrder tradeOrder) throws UnConsistentStateException{
		throw new UnConsistentStateException (tradeOrder.getClientOrderID(), 
				"No se puede cancelar una orden en estado:" + tradeOrder.getStatus().toString());
	}
	
	public void suspend(TradeOrder tradeOrder) throws UnConsistentStateException{
		throw new UnConsistentStateException (tradeOrder.getClientOrderID(), 
				"No se puede suspender una orden en estado:" + tradeOrder.getStatus().toString());

	}

	
	public void reactivate(TradeOrder tradeOrder) throws UnConsistentStateException{
		throw new UnConsistentStateException (tradeOrder.getClientOrderID(), 
				"No se puede reactivar una orden en estado:" + tradeOrder.getStatus().toString());

	}
	
	public void activate(TradeOrder tradeOrder) throws UnConsistentStateException{
		throw new UnConsistentStateException (tradeOrder.getClientOrderID(), 
				"No se puede activar la orden en estado:" + tradeOrder.getStatus().toString());

	}
	
	public void reject(TradeOrder tradeOrder) throws UnConsistentStateException{
		throw new UnConsistentStateException (tradeOrder.getClientOrderID(), 
				"No se puede rejectar la orden en estado:" + tradeOrder.getStatus().toString());

	}

	public void receive(TradeOrder tradeOrder) throws UnConsistentStateException{
		throw new UnConsistentStateException (tradeOrder.getClientOrderID(), 
				"No se puede recibir la orden en estado:" + tradeOrder.getStatus().toString());

	}
	

	public void confirm(TradeOrder tradeOrder) throws UnConsistentStateException{
		throw new UnConsistentStateException (tradeOrder.getClientOrderID(), 
				"No se puede confirmar la orden en estado:" + tradeOrder.getStatus().toString());

	}
	
	
	/**
	 * Each concrete status must return its display name, since equality, ordering and getEstado
	 * depend on it.
	 */
	public abstract String toString();


	public abstract boolean canActivate();
	
	public abstract boolean canFilled();

	public abstract boolean canOut();

	public abstract boolean canSuspend();
	
	public abstract boolean canResume();
	
	public abstract boolean isOut();
	
	public abstract boolean isFilled();
	
	/**
	 * Only UnConfirmed overrides this to return true, while isActive returns true for Active and
	 * its subclasses.
	 */
	public boolean isUnconfirmed(){
		return false;
	}
	
	public boolean isActive(){
		return false;
	}
	
	public abstract boolean isFinalized();
	
	/**
	 * Two statuses are equal when their display names match. So every Rejected equals every other
	 * one whatever its reason, and CancelPending never equals Active. Any object whose toString
	 * gives the same name also counts as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj != null && this.toString().equals(obj.toString());
	}
	
	/**
	 * Orders alphabetically by display name, so ACTIVE comes before FILLED. A null argument throws
	 * inside the try and yields 0.
	 */
	public int compareTo(Status o){
		try
		{
			String other = o.toString();
			return this.toString().compareTo(other);
		}
		catch( Exception ex)
		{
			return 0;
		}
	}
	
	/**
	 * Maps a byte code to a status by testing the codes one by one. Code 6 builds a new Rejected
	 * with an empty reason each time. Any code without a branch, such as 0 or 8, falls back to
	 * Out.
	 */
	public static Status createStatus(byte statusValue)
	{
		if (statusValue == 1)
		{
			return Out.getInstance();
		}
		else if (statusValue == 2)
		{
			return Active.getInstance();
		}
		else if (statusValue == 3)
		{
			return Filled.getFilledInstance();
		}
		else if (statusValue == 4)
		{
			return UnConfirmed.getInstance();
		}
		else if (statusValue == 6)
		{
			return new Rejected("");
		}
		else if (statusValue == 7)
		{
			return PartiallyFilled.getInstance();
		}
		else if (statusValue == 99)
		{
			return PartiallyExecuted.getInstance();
		}
		else if (statusValue == 9)
		{
			return CancelPending.getInstance();
		}
		else if (statusValue == 10)
		{
			return OutPartiallyFilled.getOutPartiallyFilledInstance();
		}
		else if (statusValue == 5)
		{
			return Replaced.getInstance();
		}
		else if (statusValue == 98)
		{
			return Received.getInstance();
		}
		else if (statusValue == 97)
		{
			return Confirmed.getInstance();
		}
		else
		{
			return Out.getInstance();
		}
	}
	
}
