/*
 * Contract the controller and model use to reach the property-setting screen: read the entered
 * name and value, and post plain or error messages.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.properties;

import com.norvidor.client.gui.ui.arch.interfaces.View;

/**
 * @see PropertySettingViewImpl
 * @see PropertySettingModel
 */
public interface PropertySettingView extends
		View<PropertySettingController, PropertySettingModel> {
	void cleanView();
	
	void postMessage(String message);

	void postError(String message);
	
	String getPropertyName();
	
	String getPropertyValue();
}
