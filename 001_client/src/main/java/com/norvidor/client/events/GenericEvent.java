package com.norvidor.client.events;

import java.util.EventObject;

public class GenericEvent extends EventObject {

	/**
	 * EventObject rejects a null source, so events built without a source share this one object.
	 */
	public static final Object NULL_SOURCE = new Object();
	/**
	 * Evento que indica a todos los exchanges, se usa para setear o resetear todo
	 */

	public static final String ALL_EXCHANGES = "ALL";

	/**
	 * Evento que indica a todos los users, se usa para setear o resetear todo
	 */
	public static final String ALL_USERS = "ALL";

	/**
	 * Segment, username and event id stay null until their setters are called.
	 */
	public GenericEvent() {
		super(NULL_SOURCE);
	}

	/**
	 * Dice a que segmento pertenece el evento, es ALL para todos.
	 */
	protected String segmentId;

	private String username;

	private String eventId;

	public GenericEvent(Object source, String segmentId, String username) {
		super(source);
		this.segmentId = segmentId;
		this.username = username;
	}

	public GenericEvent(String segmentId, String username) {
		super(NULL_SOURCE);
		this.segmentId = segmentId;
		this.username = username;
	}

	public String getSegmentId() {
		return segmentId;
	}

	public void setSegmentId(String segmentId) {
		this.segmentId = segmentId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Subclasses override this to report MARKET_DATA.
	 */
	public EventCategory getCategory() {
		return EventCategory.GENERAL;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

}
