/*
 * Feeds the Excel log panel from the internal event service. After subscribeEvents registers the
 * model for ExcelLogEvent, each event passed to inform becomes a record added to the view as an
 * error or an execution entry. unSubscribeEvents removes the registration.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.excellog.model;

import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.eventing.InvalidEventTypeException;
import com.norvidor.client.arch.eventing.Subscriber;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.gui.events.internal.ExcelLogEvent;
import com.norvidor.client.gui.ui.arch.model.DefaultModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.excellog.interfaces.ExcelLogView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Class description: Excel Log model implementation</p> 
 * 
 */
public class ExcelLogModel extends DefaultModel<ExcelLogView> implements Subscriber
{
	private static final Log log = LogFactory.getLog(ExcelLogModel.class);
	
	/**
	 * The view that inform writes records to, taken from the constructor argument.
	 */
	private ExcelLogView view = null;
	private InternalEventService intEvtService = null;
	
	public ExcelLogModel(ExcelLogView impl)
	{
		this.view = impl;
		// The event service is looked up once at construction and shared by subscribe and
		// unsubscribe.
		this.intEvtService = InternalEventService.getInstance();
	}

	/** 
	 * @see com.norvidor.client.arch.eventing.Subscriber#subscribeEvents()
	 */
	@Override
	public void subscribeEvents() {
		try
		{
			this.intEvtService.subscribe(ExcelLogEvent.class, this);
		} 
		catch (InvalidEventTypeException e)
		{
			// The InvalidEventTypeException is logged and not rethrown, so the caller is not told
			// that subscribing failed.
			log.error(e, e);
		}
	}


	/** 
	 * @see com.norvidor.client.arch.eventing.Subscriber#unSubscribeEvents()
	 */
	@Override
	public void unSubscribeEvents() {
		try
		{
			this.intEvtService.unsubscribe(ExcelLogEvent.class, this);
		}
		catch (InvalidEventTypeException e)
		{
			log.error(e, e);
		}
	}


	/** 
	 * @see com.norvidor.client.arch.eventing.Subscriber#inform(com.norvidor.client.events.GenericEvent)
	 */
	@Override
	public void inform(GenericEvent event) {
		ExcelLogEvent evt = (ExcelLogEvent) event;
		int evenType = evt.getLogType();
		// Only ERROR_LOG_TYPE is kept as is; any other log type value is recorded as
		// EXECUTION_LOG_TYPE. The cast above throws ClassCastException if any other event type is
		// delivered.
		if (evenType == ExcelLogEvent.ERROR_LOG_TYPE)
			view.addRecord(ExcelLogEvent.ERROR_LOG_TYPE, evt.getMsg());
		else
			view.addRecord(ExcelLogEvent.EXECUTION_LOG_TYPE, evt.getMsg());
	}


}
