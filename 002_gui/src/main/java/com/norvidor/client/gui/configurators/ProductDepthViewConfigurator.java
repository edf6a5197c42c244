/*
 * Loads and saves the XML layout of the product depth view. On createView it builds one ModeConfig
 * for each of the Rate and NoRate modes and hands them to the view. Each ModeConfig holds four
 * tables (top and bottom, bid and offer), taken from the matching Mode element or, when that
 * element is absent, from hard-coded defaults. The groupedByPrice option is then applied.
 * getViewData reverses this: it has the view save its current mode, then writes an options element
 * plus one Mode element per config, each holding one child per table with Column elements.
 */
package com.norvidor.client.gui.configurators;

import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.SellAction;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.gui.ui.arch.interfaces.ComponentInterface;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.exceptions.UnavailableViewException;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.view.ColumnId;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.view.ProductDepthViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.view.ProductDepthViewImpl.ColConfig;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.view.ProductDepthViewImpl.Mode;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.view.ProductDepthViewImpl.ModeConfig;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.view.ProductDepthViewImpl.Position;
import com.norvidor.client.gui.ui.mainview.workspace.views.productdepth.view.ProductDepthViewImpl.TableConfig;
import com.norvidor.client.util.DomUtils;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class ProductDepthViewConfigurator 
	extends DefaultViewConfigurator 
	implements ViewConfigurableInterface {
	
	
	private static final Log log = LogFactory.getLog(ProductDepthViewConfigurator.class);
	
	/**
	 * XML element and attribute names shared by the load and save paths, so a layout written by
	 * saveView is read back by load and loadOptions.
	 */
	public static final String MODE = "Mode";
	public static final String MODE_NAME = "name";
	public static final String COLUMN = "Column";
	public static final String OPTIONS = "options";
	public static final String GROUPED_BY_PRICE = "groupedByPrice";
	public static final String MODEL_INDEX = "modelIndex";
	public static final String COL_ID = "colId";
	public static final String PREFERRED_WIDTH = "preferredWidth";
	public static final String MAX_WIDTH = "maxWidth";
	
	public ProductDepthViewConfigurator(XMLViewConfigurator configurator){
		super(configurator);
	}
	
	/**
	 * Lets the superclass apply the common view settings first, then sets the mode configs, then
	 * the grouping option, and finally registers the view with the shared XMLViewConfigurator.
	 */
	@Override
	public ComponentInterface createView(Element viewElement,
			ComponentInterface baseView) throws 
				ApplicationException, 
				UnavailableViewException {
		log.info("createView()");
		ProductDepthViewImpl depthView = (ProductDepthViewImpl)baseView;
		depthView = (ProductDepthViewImpl) super.createView(viewElement, baseView);
		// load always returns entries for both modes, so the view gets a complete map even when
		// the XML has no Mode elements.
		Map<Mode, ModeConfig> modeConfigs = load(viewElement);
		depthView.setModeConfigs(modeConfigs);
		// If the options element is absent, the view's grouping setting is left as it was.
		loadOptions(depthView, viewElement);
		configurator.addCreatedView(baseView);
		return baseView;
	}
	
	/**
	 * Appends the filled view element to baseElement and returns baseElement rather than the view
	 * element.
	 */
	@Override
	public Element getViewData(final ComponentInterface component, 
			final Element baseElement) {
		ProductDepthViewImpl depthView = (ProductDepthViewImpl)component;
		Element viewElement = super.getViewData(component, baseElement);
		// Called before saveView, which reads getModeConfigs, so whatever the view records for its
		// current mode is part of what gets written.
		depthView.saveCurrentMode();
		saveView(viewElement, depthView);
		baseElement.add(viewElement);
		return baseElement;
	}


	/**
	 * EnumMap keyed by Mode, filled with exactly the Rate and NoRate entries; each entry falls
	 * back to defaults on its own.
	 */
	private Map<Mode, ModeConfig> load(Element viewElement) {
		log.info("load()");
		Map<Mode, ModeConfig> modeConfigs = new EnumMap<Mode, ModeConfig>(Mode.class);
		ModeConfig modeConfig = getModeConfig(viewElement, Mode.Rate);
		modeConfigs.put(Mode.Rate, modeConfig);
		modeConfig = getModeConfig(viewElement, Mode.NoRate);
		modeConfigs.put(Mode.NoRate, modeConfig);
		return modeConfigs;
	}


	/**
	 * The fallback is per mode: XML holding only a Rate element gives a loaded Rate config and a
	 * default NoRate config.
	 */
	private ModeConfig getModeConfig(Element viewElement, Mode mode) {
		log.info("getModeConfig() for " + mode);
		Element modeElement = getModeElement(viewElement, mode);
		ModeConfig modeConfig = null;
		if(modeElement != null){
			log.info("loading from xml config.");
			modeConfig = loadModeConfig(modeElement, mode);
		}else{
			log.info("loading default config.");
			modeConfig = getDefaultModeConfig(mode);
		}
		return modeConfig;
	}


	/**
	 * Searches all descendants of the view element, not only its direct children, for a Mode
	 * element whose name attribute equals mode.toString(); if several match, the first is used,
	 * and null is returned when none match.
	 */
	private Element getModeElement(Element viewElement, Mode mode) {
		Element modeElement = null;
		String xpath = ".//" + MODE + "[@" + MODE_NAME + "=\"" + mode.toString() + "\"]";
		List<Element> elements = DomUtils.getElements(viewElement.selectNodes(xpath));
		if(elements != null && !elements.isEmpty()){
			modeElement = elements.get(0);
		}
		return modeElement;
	}


	/**
	 * Boolean.parseBoolean yields true only for the text "true" in any letter case, so a missing
	 * attribute or any other value turns grouping off.
	 */
	private void loadOptions(ProductDepthViewImpl view, Element viewElement){
		Element groupedElement = (Element)viewElement.selectSingleNode(OPTIONS);
		if(groupedElement != null){
			String groupedStr = groupedElement.attributeValue(GROUPED_BY_PRICE);
			view.setGroupedByPrice(Boolean.parseBoolean(groupedStr));
		}
	}


	/**
	 * Each table is looked up as a direct child whose element name is the position name followed
	 * by the action's getBidOffer() text. loadTableConfig reads Column children from that element,
	 * so a Mode element is expected to contain all four table children.
	 */
	private ModeConfig loadModeConfig(Element modeElement, Mode mode) {
		ModeConfig modeConfig = new ModeConfig(mode);
		Element topBidElement = (Element)modeElement.selectSingleNode(Position.Top.toString() + BuyAction.getInstance().getBidOffer());
		modeConfig.topBidConfig = loadTableConfig(topBidElement, BuyAction.getInstance(), Position.Top);
		Element topOfferElement = (Element)modeElement.selectSingleNode(Position.Top.toString() + SellAction.getInstance().getBidOffer());
		modeConfig.topOfferConfig = loadTableConfig(topOfferElement, SellAction.getInstance(), Position.Top);
		Element bottomBidElement = (Element)modeElement.selectSingleNode(Position.Bottom.toString() + BuyAction.getInstance().getBidOffer());
		modeConfig.bottomBidConfig = loadTableConfig(bottomBidElement, BuyAction.getInstance(), Position.Bottom);
		Element bottomOfferElement = (Element)modeElement.selectSingleNode(Position.Bottom.toString() + SellAction.getInstance().getBidOffer());
		modeConfig.bottomOfferConfig = loadTableConfig(bottomOfferElement, SellAction.getInstance(), Position.Bottom);
		return modeConfig;
	}


	/**
	 * Columns are added in document order. Each Column needs a colId that names a ColumnId
	 * constant, otherwise valueOf throws IllegalArgumentException. It also needs integer
	 * modelIndex, preferredWidth and maxWidth attributes, otherwise parseInt throws
	 * NumberFormatException. A table element with no Column children gives an empty column list.
	 */
	private TableConfig loadTableConfig(Element tableElement, ActionType action, 
			Position position) {
		TableConfig tableConfig = new TableConfig(action, position);
		List<Element> colElements = tableElement.elements(COLUMN);
		for(Element colElement : colElements){
			String colIdStr = colElement.attributeValue(COL_ID);
			ColumnId colId = ColumnId.valueOf(colIdStr);
			String modelIndexStr = colElement.attributeValue(MODEL_INDEX);
			int modelIndex = Integer.parseInt(modelIndexStr);
			ColConfig colConfig = new ColConfig(colId, modelIndex);
			String preferredWidthStr = colElement.attributeValue(PREFERRED_WIDTH);
			colConfig.preferredWidth = Integer.parseInt(preferredWidthStr);
			String maxWidthStr = colElement.attributeValue(MAX_WIDTH);
			colConfig.maxWidth = Integer.parseInt(maxWidthStr);
			tableConfig.colConfigs.add(colConfig);
		}
		return tableConfig;
	}


	/**
	 * Writes options first, then one Mode element per config, in the order getModeConfigs returns
	 * them.
	 */
	private void saveView(Element viewElement, ProductDepthViewImpl depthView) {
		saveOptions(viewElement, depthView.isGroupedByPrice());
		for(ModeConfig modeConfig : depthView.getModeConfigs()){
			saveMode(viewElement, modeConfig);
		}
	}


	private void saveOptions(Element viewElement, boolean grouped) {
		Element groupedElement = viewElement.addElement(OPTIONS);
		// Concatenation gives "true" or "false", the form loadOptions parses back.
		groupedElement.addAttribute(GROUPED_BY_PRICE, "" + grouped);
	}


	/**
	 * The name attribute uses mode.toString(), the same text getModeElement matches in its XPath.
	 * The tables are written in a fixed order: top bid, top offer, bottom bid, bottom offer.
	 */
	private void saveMode(Element viewElement, ModeConfig modeConfig) {
		Element modeElement = viewElement.addElement(MODE);
		modeElement.addAttribute(MODE_NAME, modeConfig.mode.toString());
		saveTable(modeElement, modeConfig.topBidConfig);
		saveTable(modeElement, modeConfig.topOfferConfig);
		saveTable(modeElement, modeConfig.bottomBidConfig);
		saveTable(modeElement, modeConfig.bottomOfferConfig);
	}


	/**
	 * Names the table element via tableConfig.getName() and writes one Column per ColConfig with
	 * the four attributes loadTableConfig reads.
	 */
	private void saveTable(Element modeElement, TableConfig tableConfig) {
		Element tableElement = modeElement.addElement(tableConfig.getName());
		for(ColConfig colConfig : tableConfig.colConfigs){
			Element colElement = tableElement.addElement(COLUMN);
			colElement.addAttribute(COL_ID, colConfig.columnId.toString());
			colElement.addAttribute(MODEL_INDEX, String.valueOf(colConfig.modelIndex));
			colElement.addAttribute(PREFERRED_WIDTH, String.valueOf(colConfig.preferredWidth));
			colElement.addAttribute(MAX_WIDTH, String.valueOf(colConfig.maxWidth));
		}
	}


	/**
	 * Public fallback that returns a new ModeConfig on every call, so callers can change it
	 * without affecting other modes or views.
	 */
	public static ModeConfig getDefaultModeConfig(Mode mode) {
		ModeConfig config = new ModeConfig(mode);
		setDefaultValues(config);
		return config;
	}

	/**
	 * Bid tables list MySize, Volume, Price, followed by Rate in Rate mode only. Offer tables
	 * mirror this, with Rate first in Rate mode, then Price, Volume and MySize. The top and bottom
	 * tables get identical defaults.
	 */
	private static void setDefaultValues(ModeConfig modeConfig) {
		modeConfig.topBidConfig = new TableConfig(BuyAction.getInstance(), Position.Top);
		modeConfig.topBidConfig.colConfigs.add(new ColConfig(ColumnId.MySize, 0));
		modeConfig.topBidConfig.colConfigs.add(new ColConfig(ColumnId.Volume, 1));
		modeConfig.topBidConfig.colConfigs.add(new ColConfig(ColumnId.Price, 2));
		if(modeConfig.mode == Mode.Rate){
			modeConfig.topBidConfig.colConfigs.add(new ColConfig(ColumnId.Rate, 3));
		}
		// Counter for offer model indexes that keeps them contiguous from 0 whether or not Rate is
		// present. In Rate mode Rate is 0, Price 1 and MySize 3; in NoRate mode Price is 0 and
		// MySize 2.
		int to = 0;
		modeConfig.topOfferConfig = new TableConfig(SellAction.getInstance(), Position.Top);
		if(modeConfig.mode == Mode.Rate) 
			modeConfig.topOfferConfig.colConfigs.add(new ColConfig(ColumnId.Rate, to++));
		modeConfig.topOfferConfig.colConfigs.add(new ColConfig(ColumnId.Price, to++));
		modeConfig.topOfferConfig.colConfigs.add(new ColConfig(ColumnId.Volume, to++));
		modeConfig.topOfferConfig.colConfigs.add(new ColConfig(ColumnId.MySize, to++));
		modeConfig.bottomBidConfig = new TableConfig(BuyAction.getInstance(), Position.Bottom);
		modeConfig.bottomBidConfig.colConfigs.add(new ColConfig(ColumnId.MySize, 0));
		modeConfig.bottomBidConfig.colConfigs.add(new ColConfig(ColumnId.Volume, 1));
		modeConfig.bottomBidConfig.colConfigs.add(new ColConfig(ColumnId.Price, 2));
		if(modeConfig.mode == Mode.Rate){
			modeConfig.bottomBidConfig.colConfigs.add(new ColConfig(ColumnId.Rate, 3));
		}
		// Same counting scheme as for the top offer table.
		int bo = 0;
		modeConfig.bottomOfferConfig = new TableConfig(SellAction.getInstance(), Position.Bottom);
		if(modeConfig.mode == Mode.Rate) 
			modeConfig.bottomOfferConfig.colConfigs.add(new ColConfig(ColumnId.Rate, bo++));
		modeConfig.bottomOfferConfig.colConfigs.add(new ColConfig(ColumnId.Price, bo++));
		modeConfig.bottomOfferConfig.colConfigs.add(new ColConfig(ColumnId.Volume, bo++));
		modeConfig.bottomOfferConfig.colConfigs.add(new ColConfig(ColumnId.MySize, bo++));
	}
}
