package com.norvidor.client.gui.configurators;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvidor.client.gui.ui.mainview.model.Workspace;
import com.norvidor.client.gui.ui.mainview.workspace.views.stats.StatsViewImpl;

import javax.swing.SwingUtilities;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;

/**
 * The stats view in a saved layout: a column the user hid from the header's popup stays hidden
 * when the layout is read again at the next login.
 */
class StatsViewConfiguratorTest {

	@Test
	void aHiddenColumnStaysHiddenAfterReload() throws Exception {
		System.setProperty("java.awt.headless", "true");
		Workspace.emptyViewsMenu();
		SwingUtilities.invokeAndWait(() -> assertDoesNotThrow(() -> {
			StatsViewConfigurator configurator = new StatsViewConfigurator(new XMLViewConfigurator(null, null));
			StatsViewImpl saved = new StatsViewImpl();
			saved.getTcm().hideColumn(saved.getTable().getColumnModel().getColumn(0));
			Element layout = configurator.getViewData(saved, DocumentHelper.createElement("view"));

			StatsViewImpl reloaded = new StatsViewImpl();
			configurator.createView(layout.element("view"), reloaded);
			assertTrue(reloaded.getTcm().isColumnHidden(0));
			assertEquals(1, reloaded.getTable().getColumnCount());
		}));
	}
}
