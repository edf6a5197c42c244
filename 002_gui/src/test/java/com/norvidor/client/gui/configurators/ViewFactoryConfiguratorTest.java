package com.norvidor.client.gui.configurators;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.ConfigLocation;
import com.norvidor.client.configuration.configurators.ConfigurationFileManager;
import com.norvidor.client.gui.ui.comp.view.PanelInformation;
import com.norvidor.client.gui.ui.comp.view.ShowInType;
import com.norvidor.client.gui.ui.comp.view.ViewCategory;
import com.norvidor.client.gui.ui.comp.view.ViewFactory;
import com.norvidor.client.services.connection.manager.ConnectionLineManager;

/**
 * The views the main window offers: the classpath userview_config.xml configures a
 * ViewFactory with every view of the tree, each class implementing its interface, in all three
 * categories the Views menu builds (a category without views would fail that menu).
 */
class ViewFactoryConfiguratorTest {

	@AfterAll
	static void dropSingletons() {
		// as ResetConfigGoal does: the configurator and settings the factory registered go
		SingletonRegistry.cleanAll();
	}

	@Test
	void userViewConfigOffersEveryViewInEachMenuCategory(@TempDir Path noServer) throws Exception {
		// The factory first asks the shared configurator, whose server files are absent here.
		ConnectionLineManager.instance().loadConnectionLineConfig("{\"connectionLines\":{\"local\":{\"config\":\""
				+ noServer.toUri() + "\"}}}");
		ViewFactory factory = new ViewFactory();
		new ViewFactoryConfigurator(new ConfigurationFileManager().getConfigurationInfo("userview_config.xml",
				ConfigLocation.JAR_LOCATION)).configure(factory);

		assertEquals(19, factory.getAllViewNamesOrdered().size());
		Map<String, List<PanelInformation>> byCategory = factory.getAllViewNamesByCategory();
		assertEquals(6, byCategory.get(ViewCategory.PRE_TRADE.toString()).size());
		assertEquals(6, byCategory.get(ViewCategory.TRADE.toString()).size());
		assertEquals(7, byCategory.get(ViewCategory.POST_TRADE.toString()).size());
		for (String className : factory.getAllViewNamesOrdered()) {
			assertEquals(ShowInType.ALL, factory.getShowIn(className), className);
		}
	}
}
