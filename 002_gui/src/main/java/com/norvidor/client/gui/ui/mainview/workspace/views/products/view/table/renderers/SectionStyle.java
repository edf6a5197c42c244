/*
 * Holds the product color for section rows, read from the products preferences module. The
 * constructor registers as an observer of that module and calls update once, so the color is set
 * before first use and refreshed on every notification. If reading fails, the error is logged and
 * the previous color stays, which is null on the first read.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.renderers;

import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.gui.preferences.ProductsPreferencesEditor;
import com.norvidor.client.gui.services.gui.preferences.manager.PreferencesAdministrator;

import java.awt.Color;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SectionStyle implements Observer {
	
	private static final Log log = LogFactory.getLog(SectionStyle.class);		

	public static final Color DARK_GREEN = new Color(0, 102, 0);
	public static final Color SUPER_LIGHT_GREEN = new Color(230, 255, 179);
	public static final Color LIGHT_GRAY = new Color(163, 194, 194); 
	
	private Color productColor;
	private ProductsPreferencesEditor ppe;
		
	public SectionStyle() {
		PreferencesAdministrator prefsAdmin = SingletonRegistry.getSingleton(PreferencesAdministrator.class);
		// The module is looked up under the products_module key and cast to
		// ProductsPreferencesEditor, so any other module type under that key fails here.
		ppe = (ProductsPreferencesEditor) prefsAdmin.getPreferencesEditorModule("products_module");	
		ppe.addObserver(this);
		update(null, null);		
	}	
		
	@Override
	public void update(Observable o, Object arg) {
		try {
			productColor = ppe.getStoredProductColor();
		} catch (ConfigurationException e) {
			log.error("", e);
		}
	}

	/**
	 * @return the productColor
	 */
	public Color getProductColor() {
		return productColor;
	}
	
	
}
