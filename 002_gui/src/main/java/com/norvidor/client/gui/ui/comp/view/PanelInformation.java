/*
 * Holds a panel's settings: ordering numbers, instance limit, key characters, names, tooltip,
 * category and icons. Numeric setters take strings and parse them with Integer.parseInt, so null
 * or non-numeric input throws NumberFormatException and leaves the field unchanged. Icon setters
 * take a resource path and build the icon at once, using the current tooltip text as its
 * description.
 */
package com.norvidor.client.gui.ui.comp.view;

import com.norvidor.client.gui.ui.mainview.workspace.toolbar.view.ToolBarMenu;

import java.net.URL;

import javax.swing.ImageIcon;

public class PanelInformation {

	private int order;

	private int menuOrder;

	private int maxInstances;

	private char mnemonic;

	private char accelerator;

	private String panelName;

	private String implementedInterface;

	private String className;

	private String toolTipText;

	private String id;

	private String category;

	private ImageIcon normalImageIcon;

	private ImageIcon pressedImageIcon;

	private ShowInType showIn;

	public char getMnemonic() {
		return mnemonic;
	}

	public void setMnemonic(char mnemonic) {
		this.mnemonic = mnemonic;
	}

	public char getAccelerator() {
		return accelerator;
	}

	public void setAccelerator(char accelerator) {
		this.accelerator = accelerator;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getImplementedInterface() {
		return implementedInterface;
	}

	public void setImplementedInterface(String implementedInterface) {
		this.implementedInterface = implementedInterface;
	}

	public int getMaxInstances() {
		return maxInstances;
	}

	/**
	 * Parsed at set time: "3" stores 3, while "" or "three" throws.
	 */
	public void setMaxInstances(String maxInstances) {
		this.maxInstances = Integer.parseInt(maxInstances);
	}

	public ImageIcon getNormalImageIcon() {
		return normalImageIcon;
	}

	/**
	 * Set the tooltip before this call for it to become the icon's description; a later
	 * setToolTipText does not change an existing icon.
	 */
	public void setNormalImageIcon(String imgLocation) {
		this.normalImageIcon = getImageFor(imgLocation, toolTipText);
	}

	public String getPanelName() {
		return panelName;
	}

	public void setPanelName(String panelName) {
		this.panelName = panelName;
	}

	public ImageIcon getPressedImageIcon() {
		return pressedImageIcon;
	}

	public void setPressedImageIcon(String imgLocation) {
		this.pressedImageIcon = getImageFor(imgLocation, toolTipText);
	}

	public String getToolTipText() {
		return toolTipText;
	}

	public void setToolTipText(String toolTipText) {
		this.toolTipText = toolTipText;
	}

	/**
	 * Resolved with Class.getResource relative to ToolBarMenu, so a path without a leading slash
	 * is looked up in that class's package. A null or empty path, or one that finds no resource,
	 * yields null.
	 */
	private ImageIcon getImageFor(String imgLocation, String altText) {
		if (imgLocation != null && imgLocation.length() > 0) {
			URL imageURL = ToolBarMenu.class.getResource(imgLocation);
			if (imageURL != null) {
				return new ImageIcon(imageURL, altText);
			}
		}
		return null;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = Integer.parseInt(order);
	}

	public ShowInType getShowIn() {
		return showIn;
	}

	public void setShowIn(ShowInType showIn) {
		this.showIn = showIn;
	}

	public int getMenuOrder() {
		return menuOrder;
	}

	public void setMenuOrder(String menuOrder) {
		this.menuOrder = Integer.parseInt(menuOrder);
	}

}
