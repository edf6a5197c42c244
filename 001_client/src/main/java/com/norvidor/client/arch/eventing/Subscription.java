/*
 * Pairs an integer event type with a subscriber; equality compares both.
 */
package com.norvidor.client.arch.eventing;

public class Subscription  {
	private int eventType;
	private Subscriber subscriptor;
	
	public Subscription(int eventType, Subscriber subscriptor) {
		this.eventType=eventType;
		this.subscriptor=subscriptor;
	}
	
	protected int getEventType() {
		return eventType;
	}
	
	public Subscriber getSubscriptor() {
		return subscriptor;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Subscription) {
			Subscription aSubscription=(Subscription) obj;
			return this.subscriptor.equals(aSubscription.subscriptor)&&(this.eventType==aSubscription.eventType);
		}
		// Any argument that is not a Subscription, including null, falls back to Object's identity
		// check and yields false.
		return super.equals(obj);
	}
}
