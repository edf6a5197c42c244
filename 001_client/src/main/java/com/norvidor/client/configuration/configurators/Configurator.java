/*
 * Abstract base for configurators that holds the dom4j document they read settings from;
 * subclasses pass it in through the one-argument constructor and read it with getDocument.
 */
package com.norvidor.client.configuration.configurators;

import com.norvidor.client.configuration.configurators.interfaces.ConfiguratorInterface;

import org.dom4j.Document;

public abstract class Configurator implements ConfiguratorInterface {
	private Document document;
	
	public Configurator() {
		super();
	}
	
	public Configurator(Document document) {
		this();
		this.setDocument(document);
	}

	protected Document getDocument() {
		return document;
	}

	protected void setDocument(Document document) {
		this.document = document;
	}
}
