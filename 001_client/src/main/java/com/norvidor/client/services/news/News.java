/*
 * A mutable news item holding a timestamp, subject, message, link, market segment and a read flag.
 * It can be filled through the five-argument constructor or through the no-argument constructor
 * and setters.
 */
package com.norvidor.client.services.news;

import java.util.Date;

public class News {
	private Date time;
	private String subject, message, url, marketSegment;
	private boolean read = false;
	private boolean marked = false;

	public News() {
	}

	@Override
	public String toString() {
		// The time must be set before this is called, because it is read as epoch milliseconds.
		return "News [time=" + time.getTime() + ", subject=" + subject + "]";
	}

	public News(Date time, String subject, String message, String url, String marketSegment) {
		this.time = time;
		this.subject = subject;
		this.message = message;
		this.url = url;
		this.marketSegment = marketSegment;
	}
	public String getId() {
		// Drops the milliseconds so items within the same second share an id: 12345 ms becomes
		// 12000, giving "12000/" followed by the subject.
		long itemTime = getTime().getTime() / 1000 * 1000;
		return ""+itemTime + "/" + getSubject();
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMarketSegment() {
		return marketSegment;
	}

	public void setMarketSegment(String marketSegment) {
		this.marketSegment = marketSegment;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

}
