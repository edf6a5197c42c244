package com.norvidor.client.services.log.handlers.rfq;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.quotes.service.QuotesManager;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.services.log.manager.LogManager;
import com.norvidor.client.services.log.records.AbstractLogRecord;
import com.norvidor.client.services.quotes.interfaces.RFQService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * La clase abstracta {@link QuotesLogHandler} define la clase base para los manejadores del registro histórico de eventos relacionado con la
 * cotización de órdenes. Cada clase concreta arma su {@link AbstractLogRecord} y lo registra a través de {@link LogManager}.
 */
public abstract class QuotesLogHandler extends GenericEventHandler {

	protected LogManager lm;
	protected Log log;
	
	public QuotesLogHandler(LogManager lm) {
		super();
		// The log is named after the concrete subclass, because getClass() returns the runtime
		// class.
		log = LogFactory.getLog(this.getClass());
		this.lm = lm;
	}

	public abstract void processEvent(GenericEvent ev) throws Exception;

	/**
	 * Every record goes through the LogManager given at construction, which is not checked for
	 * null.
	 */
	protected void logEventFrom(AbstractLogRecord logRecord) {
		lm.logEventFrom(logRecord);
	}
	
	/**
	 * This returns null when the ServiceManager throws a ServiceException, so callers must handle
	 * null. The service registered under QuotesManager.class is returned as its RFQService.
	 */
	protected RFQService getRFQService(){
		try {
			return ServiceManager.getInstance()
			.getService(QuotesManager.class);
		} catch (ServiceException e) {
			return null;
		}
	}


}
