/*
 * Copies the item list carried by a blotter details event, sorts the copy newest-first and hands
 * it to the model's updateViews. The handler casts every event to BlotterDetailsItemsEvent, so it
 * must only be registered for that event type.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.blotter.model.handlers;

import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.BlotterDetailsItemsEvent;
import com.norvidor.client.gui.ui.mainview.workspace.views.blotter.model.BlotterModel;
import com.norvidor.client.services.blotter.helpers.BlotterItemDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BlotterEventHandler extends GenericEventHandler {

	private static final Log log = LogFactory.getLog(BlotterEventHandler.class);

	private BlotterModel model;

	public BlotterEventHandler(BlotterModel model) {
		this.model = model;
	}

	public void processEvent(GenericEvent ev) throws Exception {
		if (log.isDebugEnabled()) {
			log.debug("processEvent()");
		}
		BlotterDetailsItemsEvent blotterEvent = (BlotterDetailsItemsEvent) ev;
		// Sorting a new list leaves the list held by the event in its original order.
		List<BlotterItemDetails> btItems = new ArrayList<BlotterItemDetails>(blotterEvent.getBlotterDetailsList());
		Collections.sort(btItems, new Comparator<BlotterItemDetails>() {
			@Override
			public int compare(BlotterItemDetails bt1, BlotterItemDetails bt2) {
				// Items with equal times fall to the sort-order rule below; otherwise negating the
				// time comparison puts later times first, so a 10:05 item precedes a 10:00 item.
				int compareDate = bt1.getTime().compareTo(bt2.getTime());
				
				// On equal times the higher sort order comes first, e.g. sort orders 3 and 1 at
				// the same instant give 3 before 1.
				if (compareDate==0)
					return new Integer(bt2.getSortOrder()).compareTo(bt1.getSortOrder());

				return compareDate*-1;
			}
		});
		model.updateViews(btItems);
	}
}
