package com.norvidor.client.gui.ui.mainview.workspace.toolbar.view;

/**
 * @See MenuCommands
 */
public interface ExtendedMenuInterface {
	/**
	 * Menu command when the item was deleted from the profile
	 * @param itemName the name of the item
	 */
	void onRemove(String itemName);
	/**
	 * Called when an item is renamed from itemName to newName.
	 */
	void onRename(String itemName, String newName);
	/**
	 * Menu command when the user close the menu item
	 * @param itemName the name of the item
	 */
	void onClose(String itemName);
	/**
	 * Menu command when the user opens the menu item
	 * @param itemName the name of the item
	 */
	void onOpen(String itemName);
	/**
	 * Called when the named item becomes the default.
	 */
	void onSetDefault(String itemName);
}
