/*
 * Converts a product property change set into a ProductTableChangedEvent whose cells are formatted
 * and coloured for the products table. generateLegacyEvent builds a GeneratorContext for each
 * event and computes price or rate trends depending on how the product is quoted.
 * ContentsGenerator then fills the context's cells, and the helpers here decorate them with
 * foreground, border and blink settings taken from those trends. The up and down colours come from
 * the products preferences: they are read in the constructor and read again whenever the
 * preferences editor notifies this observer.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.model.handlers;

import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductProperty;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.common.product.ReasonOfTrade;
import com.norvidor.client.arch.common.product.Status;
import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.events.internal.ProductPropertiesChangedEvent;
import com.norvidor.client.gui.events.internal.ProductTableChangedEvent;
import com.norvidor.client.gui.preferences.ProductAlertFileManager;
import com.norvidor.client.gui.preferences.ProductsPreferencesEditor;
import com.norvidor.client.gui.services.gui.preferences.manager.PreferencesAdministrator;
import com.norvidor.client.gui.ui.comp.view.ColorSettings;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.ProductTableCellChange;
import com.norvidor.client.services.products.helpers.FinValueTrend;
import com.norvidor.client.services.products.helpers.PositionInBook;
import com.norvidor.client.services.products.helpers.PriceTrendHelper;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.products.manager.ProductPropertiesChangeSet;
import com.norvidor.client.services.products.manager.ProductPropertyChange;
import com.norvidor.client.util.SegmentStatusHelper;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PresentationGenerator implements Observer {

	private static final Log log = LogFactory.getLog(PresentationGenerator.class);
	
	public static final String PRINT_CELL_CHANGES = "printCellChanges";
	/**
	 * Read once, when the instance is created; setting the system property to true later does not
	 * enable logging in an existing generator.
	 */
	private final boolean printCellChanges = Boolean.parseBoolean(System.getProperty(PRINT_CELL_CHANGES));

	private final ContentsGenerator contentsGenerator = new ContentsGenerator();
	private final PriceTrendHelper trendHelper = new PriceTrendHelper();

	/**
	 * Colours for rising and falling values; they stay null until readSettings succeeds, and a
	 * failed read leaves the previous values in place.
	 */
	private Color lowerPxColor;
	private Color higherPxColor;


	/**
	 * Per-event scratch state shared by the generation steps. generateLegacyEvent fills only one
	 * of priceTrend and rateTrends, the one that matches the product's quoting.
	 */
	public static class GeneratorContext {

		public final ProductPropertiesChangeSet changeSet;
		public final LinkedHashMap<TableProductProp, ProductTableCellChange> cellChanges;
		public final IProduct product;
		private PriceTrendHelper.FinValueTrends priceTrend;
		private PriceTrendHelper.FinValueTrends rateTrends;

		/**
		 * Throws NoSuchProductException for an unknown pid, which propagates out of
		 * generateLegacyEvent before any cell is built.
		 */
		public GeneratorContext(final ProductPropertiesChangedEvent event) throws NoSuchProductException {
			this.product = ProductManager.instance().getProduct( event.getChangeSet().getPid() );
			this.changeSet = event.getChangeSet();
			// Insertion order keeps the cells in the order ContentsGenerator adds them; a second
			// entry for the same column replaces the first.
			this.cellChanges = new LinkedHashMap<>();
		}

		public ProductTableCellChange getCellChange(TableProductProp tableProperty) {
			return this.cellChanges.get( tableProperty );
		}

		/**
		 * Both trend fields are null until generateLegacyEvent sets one of them, and the colour
		 * helpers call methods on the result, so this is used only after that point.
		 */
		public PriceTrendHelper.FinValueTrends getTrend() {
			return ProductUtils.isRateQuoted( product ) ? rateTrends : priceTrend;
		}
	}

	/**
	 * Settings are read before the generator registers as an observer, so colours are loaded even
	 * if no preference change is ever notified.
	 */
	public PresentationGenerator() {
		final ProductsPreferencesEditor ppe = getProductsPreferencesEditor();
		readSettings(ppe);
		ppe.addObserver(this);
	}

	public ProductTableChangedEvent generateLegacyEvent(ProductPropertiesChangedEvent event) throws NoSuchProductException {

		if (printCellChanges) {
			log.info(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + System.lineSeparator() + printEvent(event));
		}

		GeneratorContext context = new GeneratorContext(event);

		// A STATUS change to UNAVAILABLE skips the trend, content and colour steps, so the
		// returned event carries an empty cell map and hasToSound false.
		boolean disabled = false;		
		ProductPropertyChange statusChange = context.changeSet.get( ProductProperty.STATUS ); 
		if (statusChange != null && statusChange.getNewValue() == Status.UNAVAILABLE){
			disabled = true;
		} 

		boolean hasToSound = false;
		if (!disabled){
			
			if (ProductUtils.isRateQuoted( context.product )) {
				context.rateTrends = trendHelper.computeRateTrends( context.product, context.changeSet );
				if (printCellChanges) {
					log.info(context.getTrend());
				}

			}else{
				context.priceTrend = trendHelper.computePriceTrends( context.product, context.changeSet );
				if (printCellChanges) {
					log.info(context.getTrend());
				}
			}
			
			// Runs after the trend is set and before the presentation step, which iterates the
			// cells created here.
			contentsGenerator.generateCellChangeContents( context );

			if (printCellChanges) {
				log.info("Generated contents: " + printCellChanges( context.cellChanges ));
			}

			generateCellChangePresentation( context );
			hasToSound = ProductAlertFileManager.mustSound(event.getChangeSet().getPid());
		}

		return new ProductTableChangedEvent(event.getChangeSet().getPid(), context.cellChanges, hasToSound);
	}

	/**
	 * Each cell is offered to all six colour helpers, but a helper returns at once unless the
	 * column matches, so at most one of them decorates a given cell. Size and price-change columns
	 * are handled after the loop, because they rely on the trends of other columns or on the
	 * change set.
	 */
	private void generateCellChangePresentation(GeneratorContext context) {
		for (ProductTableCellChange cellChange : context.cellChanges.values()) {

			log.debug("Adding presentation for " + cellChange.getTableProp() + "=" + cellChange.getValue());

			addColorForBidPrice( cellChange, context );
			addColorForOfferPrice( cellChange, context );
			addColorForLastPrice( cellChange, context );

			addColorForTNA_LP( cellChange, context );
			addColorForTNA_BP( cellChange, context );
			addColorForTNA_OP( cellChange, context );
		}

		repeatColorsForSizes( context );
		addColorForPriceChanges( context );

		if (printCellChanges) {
			log.info("With presentation: " + printCellChanges( context.cellChanges ));
		}
	}	
	
	/**
	 * The TNA helpers set only a foreground colour from their own trend, with no border.
	 */
	private boolean addColorForTNA_LP( ProductTableCellChange cellChange, GeneratorContext gc ) {
		
		if (!(cellChange.getTableProp() == TableProductProp.TNA_LP)) {
			return false;
		}
		
		Color fgColor = getColorFromPriceTrend( gc.getTrend().getTNA_LPTrend() );
		
		cellChange.setFgColor( fgColor );
			
		return true;
	}

	private boolean addColorForTNA_BP( ProductTableCellChange cellChange, GeneratorContext gc ) {
		
		if (!(cellChange.getTableProp() == TableProductProp.TNA_BP)) {
			return false;
		}
		
		Color fgColor = getColorFromPriceTrend( gc.getTrend().getTNA_BPTrend() );
		cellChange.setFgColor( fgColor );
			
		return true;
	}	
	private boolean addColorForTNA_OP( ProductTableCellChange cellChange, GeneratorContext gc ) {
		
		if (!(cellChange.getTableProp() == TableProductProp.TNA_OP)) {
			return false;
		}
		
		Color fgColor = getColorFromPriceTrend( gc.getTrend().getTNA_OPTrend() );
		cellChange.setFgColor( fgColor );
			
		return true;
	}	
	
	/**
	 * Bid-side cells (price, rate or equivalent) get a border from the bid trend and a foreground
	 * from the book position, e.g. trend Up with BestPos gives a higherPxColor border and yellow
	 * text.
	 */
	private boolean addColorForBidPrice(ProductTableCellChange cellChange, GeneratorContext gc) {
		
		if (!(cellChange.getTableProp() == TableProductProp.BIDPRICE
				|| cellChange.getTableProp() == TableProductProp.BUY_RATE
				|| cellChange.getTableProp() == TableProductProp.BP_EQV)) {
			return false;
		}
					
		Color borderColor = getColorFromPriceTrend( gc.getTrend().getBidTrend() );
		cellChange.setBorderColor( borderColor );

		Color fgColor = getColorFromPosition( gc.getTrend().getBidPosition() );
		cellChange.setFgColor( fgColor );
			
		return true;
	}	
	
	private boolean addColorForOfferPrice(ProductTableCellChange cellChange, GeneratorContext gc) {
		
		if (!(cellChange.getTableProp() == TableProductProp.OFFERPRICE
				|| cellChange.getTableProp() == TableProductProp.SELL_RATE
				|| cellChange.getTableProp() == TableProductProp.OP_EQV)) {
			return false;
		}
				
		Color borderColor = getColorFromPriceTrend( gc.getTrend().getOfferTrend() );
		cellChange.setBorderColor( borderColor );

		Color fgColor = getColorFromPosition( gc.getTrend().getOfferPosition() );
		cellChange.setFgColor( fgColor );
			
		return true;
	}
	
	/**
	 * A last-price cell with a null value gets no colour but still counts as handled. The cell
	 * blinks only when LASTTIMETRADED changed in this set and the product reports a reason of
	 * trade.
	 */
	private boolean addColorForLastPrice(ProductTableCellChange cellChange, GeneratorContext gc) {
		
		if (!(cellChange.getTableProp() == TableProductProp.LASTPRICE
				|| cellChange.getTableProp() == TableProductProp.LAST_RATE
				|| cellChange.getTableProp() == TableProductProp.LP_EQV)) {
			return false;
		}
			
		if (cellChange.getValue() != null) {

			Color colorUpdate = getColorFromPriceTrend( gc.getTrend().getLastTrend() );
			cellChange.setFgColor( colorUpdate );

			ProductPropertyChange tradeTimeChange = gc.changeSet.get( ProductProperty.LASTTIMETRADED ); 
			if (tradeTimeChange != null && tradeTimeChange.valueChanged()) {
				ReasonOfTrade reasonOfTrade = gc.product.getReasonOfTrade();
				if (reasonOfTrade != null) {
					if (printCellChanges) {
						log.info("Setting the blink value : " + reasonOfTrade);
					}
					cellChange.setBlinkValue( reasonOfTrade );
				}
			}
		}
			
		return true;
	}
	
	/**
	 * BIDSIZE and OFFERSIZE repeat the colours of their price side. LASTSIZE gets null border and
	 * foreground, because color is still null on that branch.
	 */
	private void repeatColorsForSizes(GeneratorContext context) {
		
		for (ProductTableCellChange change : context.cellChanges.values()) {
			Color color = null;
			if (change.getTableProp() == TableProductProp.BIDSIZE) {
				// For a rate-quoted product getTrend already returns rateTrends, so both paths
				// read the same positions.
				PositionInBook bidPosition = ProductUtils.isRateQuoted( context.product ) ? context.rateTrends.getBidPosition() : context.getTrend().getBidPosition();				
				color = getColorFromPosition( bidPosition  );
				change.setFgColor( color );
				
				Color borderColor = getColorFromPriceTrend( context.getTrend().getBidTrend());
				change.setBorderColor( borderColor );

			} else if (change.getTableProp() == TableProductProp.OFFERSIZE) {
				color = getColorFromPosition( context.getTrend().getOfferPosition() );
				change.setFgColor( color );
				
				Color borderColor = getColorFromPriceTrend( context.getTrend().getOfferTrend());
				change.setBorderColor( borderColor );

			} else if (change.getTableProp() == TableProductProp.LASTSIZE) {
				change.setBorderColor( color );
				change.setFgColor( color );
			}
		}
	}

	/**
	 * Applies only when PRICECHANGE is in the change set. A halted segment takes precedence;
	 * otherwise a positive change uses higherPxColor, a negative one lowerPxColor and zero no
	 * colour. For example, +0.25 becomes higher, -0.25 lower, and 0.00 gives null.
	 */
	private void addColorForPriceChanges(GeneratorContext gc) {
		ProductPropertyChange priceChange = gc.changeSet.get( ProductProperty.PRICECHANGE );
		if (priceChange == null) {
			return;
		}

		Color color = null;

		boolean halted = SegmentStatusHelper.isSegmentStatusHalted( gc.product.getId() );
		if (halted) {
			color = ColorSettings.HALTED_FG;
		} else {
			BigDecimal priceChangeVal = ((Price)priceChange.getNewValue()).getAmount();
			if (priceChangeVal.compareTo( BigDecimal.ZERO) != 0) {
				color = priceChangeVal.compareTo( BigDecimal.ZERO) == 1 ? higherPxColor : lowerPxColor;
			}
		}
		
		ProductTableCellChange cellChange = gc.getCellChange( TableProductProp.CHANGEPRICE );
		cellChange.setFgColor( color );
		
		// CHANGEPRC gets the same colour as CHANGEPRICE, but only when ContentsGenerator produced
		// that cell.
		cellChange = gc.getCellChange( TableProductProp.CHANGEPRC );
		if (cellChange != null) {
			cellChange.setFgColor( color );
		}
	}

	/**
	 * BestPos maps to yellow, NotBestPos to cyan and InstrumentHalted to the halted colour; null
	 * or any other position gives no colour.
	 */
	private static Color getColorFromPosition(PositionInBook position) {
		if (position == null) {
			return null;
		}

		switch (position) {
		case BestPos:
			return Color.YELLOW;
		case NotBestPos:
			return Color.CYAN;
		case InstrumentHalted:
			return ColorSettings.HALTED_FG;
		default:
			return null;
		}
	}

	/**
	 * Up maps to the configured higher colour and Down to the lower colour; null or any other
	 * trend gives no colour.
	 */
	private Color getColorFromPriceTrend(FinValueTrend trend) {
		if (trend == null) {
			return null;
		}

		switch (trend) {
		case Up:
			return getHigherPxColor();
		case Down:
			return getLowerPxColor();
		default:
			return null;
		}
	}

	private Color getLowerPxColor() {
		return this.lowerPxColor;
	}

	private void setLowerPxColor(Color lowerPxColor) {
		this.lowerPxColor = lowerPxColor;
	}

	private Color getHigherPxColor() {
		return this.higherPxColor;
	}

	private void setHigherPxColor(Color higherPxColor) {
		this.higherPxColor = higherPxColor;
	}	
	
	private String printEvent(ProductPropertiesChangedEvent event) {
		StringBuilder sb = new StringBuilder("ProductPropertiesChangedEvent: " + event.getChangeSet().getPid() + System.lineSeparator());
		for (ProductPropertyChange change : event.getChangeSet().getChanges()) {
			sb.append( change.toFullString() ).append( System.lineSeparator() );
		}
		return sb.toString();
	}

	private String printCellChanges(LinkedHashMap<TableProductProp, ProductTableCellChange> cellChanges) {
		StringBuilder sb = new StringBuilder(System.lineSeparator());
		for (ProductTableCellChange change : cellChanges.values()) {
			sb.append( change.toFullString()).append( System.lineSeparator() );
		}
		return sb.toString();
	}

	/**
	 * Colours are reloaded only when the notification argument is the preferences editor itself;
	 * any other argument is ignored.
	 */
	@Override
	public void update(Observable o, Object arg) {
		if (arg instanceof ProductsPreferencesEditor) {
			ProductsPreferencesEditor editor = (ProductsPreferencesEditor) arg;
			readSettings(editor);
		}
	}

	/**
	 * Each colour is set as soon as it is read, so if the second read throws, only the higher
	 * colour is updated and the error is logged.
	 */
	private void readSettings(final ProductsPreferencesEditor editor) {
		try {
			setHigherPxColor(editor.getStoredBetterPriceColor());
			setLowerPxColor(editor.getStoredWorsePriceColor());
		} catch (ConfigurationException e) {
			log.error("", e);
		}
	}
	private ProductsPreferencesEditor getProductsPreferencesEditor() {

        PreferencesAdministrator prefsAdmin = SingletonRegistry.getSingleton(PreferencesAdministrator.class);
        // The module registered under "products_module" is cast to the products editor.
        return (ProductsPreferencesEditor) prefsAdmin.getPreferencesEditorModule( "products_module" );
    }
}
