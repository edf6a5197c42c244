/*
 * Helpers for products views. They parse a settlement day count from an instrument name, convert
 * objects to strings while tolerating null, replace the filters of a product group criteria, and
 * check whether a view is the focused one.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Underlying;
import com.norvidor.client.arch.common.product.CriteriaProductGroup;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.services.perspectives.interfaces.FocusService;
import com.norvidor.client.gui.services.perspectives.manager.PerspectiveManager;

import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InstrumentViewUtils {
	private static final Log log = LogFactory.getLog(InstrumentViewUtils.class);

	public String calcDaysToSettlementDate(String name) {
		String result = "";
		// Takes the last "-"-separated token, trims it and drops its final character, e.g. "ABC -
		// 3D" gives "3". An empty last token gives "", and the length check covers names such as
		// "-", for which split returns no tokens.
		String tokens[] = name.split("-");
		// Maturity always last token

		if (tokens.length > 0) {
			String days = tokens[tokens.length - 1].trim();
			result = (days.length() > 0) ? days.substring(0, days.length() - 1) : "";
		}

		return result;
	}

	public String str(Object data) {
		if (data == null)
			return "";

		return data.toString();
	}

	public void updateCriteria(CriteriaProductGroup criteria, Set<ContractType> ptypesSelected,
			Set<Segment> segmentsSelected, Set<Underlying> underlyingSelected) {
		// Segments, product types and underlyings are each cleared before the new set is added, so
		// they are replaced rather than merged.
		criteria.clearSegments();
		criteria.addSegments(segmentsSelected);

		criteria.clearProductType();
		criteria.addProductTypes(ptypesSelected);

		criteria.clearUnderlyings();
		criteria.addUnderlyings(underlyingSelected);
	}

	public boolean isTheFocusOwner(ProductsViewImpl view) {
		try {
			FocusService fs = ServiceManager.getInstance().getService(PerspectiveManager.class);

			// Compares the view with the focus service's selected view; when the service is
			// unavailable, the view is treated as not focused.
			if (!view.equals(fs.getSelectedView())) {
				return false;
			}

		} catch (ServiceException e) {
			log.error("FocusService not yet initialized.");
			return false;
		}
		return true;
	}

}
