/*
 * Contract for loaders that fill, expose as strings and clear filter values.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.filters;

import java.util.Collection;

/**
 * 
 * Interface description: Base filter loader
 * 
 */
public interface BaseFilterLoader
{
	public void loadFiltersData();
	public Collection<String> getData();
	public void clearData();
}
