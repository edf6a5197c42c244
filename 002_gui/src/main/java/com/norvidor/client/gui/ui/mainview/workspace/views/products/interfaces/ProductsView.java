/*
 * Defines the operations of the products workspace view, which View ties to ProductsController and
 * ProductsModel. The members fall into groups: section separators, table columns with their
 * layout, row insertion and deletion, and cell updates applied in batches of
 * ProductTableCellChange. Further groups cover product-type selection through a dialog, saved
 * product positions, depth display and a bold font. Several setters have a matching getter, for
 * example criteria, title, separators, saved positions and depth.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.interfaces;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Underlying;
import com.norvidor.client.arch.common.product.CriteriaProductGroup;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.gui.ui.arch.interfaces.View;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.controller.ProductsController;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.ProductsModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.PidConfig;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.ProductTableCellChange;

import java.awt.Color;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableColumn;

/**
 * The Products View is represented by this interface.
 */
public interface ProductsView extends View<ProductsController, ProductsModel> {
	//separators
	void activateSeparators(boolean show);
	/**
	 * Same as the single-argument form; with forced set, the separators are rebuilt even when show
	 * matches the current state.
	 */
	void activateSeparators(boolean show, boolean forced);
	void setSectionSeparators(boolean sectionSeparators);
	boolean getSectionSeparators();
	
	//aggregate depth
	void setAggregatedDepth(boolean aggregatedDepth);
	
	//table
	void setTableVisibleColumns(List<TableProductProp> tableColumns);
	/**
	 * Applies a whole column layout in one call: the visible columns, the sorted column and its
	 * direction, then per-column widths, order, foreground and background colours and alignment
	 * text; Integer arrays, unlike int arrays, may hold null entries.
	 */
	void setCustomColumnPreferences(TableProductProp[] columns,  TableProductProp sortedCol, boolean sortByDesc, Integer[] columnWidths, Integer[] columnOrder,
			Color[] cellForegrounds, Color[] cellBackgrounds, String[] cellAlignments);
	void setCriteria(CriteriaProductGroup criteria);
	void setId(String wsId);
	void setVisibleRowCount(int rowCount);
	void orderReferenceColumns(List<TableProductProp> refCols);
	void setTitleDesc(String description);
	
	CriteriaProductGroup getCriteria();
	/**
	 * Gives the Swing TableColumn objects as an Enumeration, which can be walked only once, so
	 * call again for a second pass.
	 */
	Enumeration<TableColumn> getTableColumns();	
	String getTitleDesc();
	/**
	 * These maps hold alignment and colours for all columns keyed by TableProductProp, while the
	 * three getters below look up a single column.
	 */
	Map<TableProductProp, String> getAlignByColumnMap();
	Map<TableProductProp, Color> getFgColorsByColumnMap();
	Map<TableProductProp, Color> getBgColorsByColumnMap();
	Color getBgColorByColumn(TableProductProp tableProductProp);
	Color getFgColorByColumn(TableProductProp tableProductProp);
	String getAlignByColumn(TableProductProp tableProductProp);

	//rows
	void addRowAfter(); 
	/**
	 * None of the three row methods takes an index or a product, so they act on the view's current
	 * position.
	 */
	void addRowBefore(); 
	void deleteRow();
	/**
	 * The implementation currently ignores fireEvent.
	 */
	void addRowFor(IProduct product, boolean fireEvent);
	
	//update
	void update(Collection<ProductTableCellChange> changes, boolean fireEvent, String eventId, boolean positionReport, String symbol);
	/**
	 * Overload without the position-report flag and the symbol.
	 */
	void update(Collection<ProductTableCellChange> changes, boolean fireEvent, String eventId);
	void setSelectedProduct(String symbol);
	
	//product types
	void loadWithProducts(String titleDesc, Set<ContractType> prodTypes, Set<Segment> segments, Set<Underlying> underlyings);
	void compoundTitle();
	String getTitleSelectedForPtypesSelectionDialog();
	Set<ContractType> getPtypesSelectedForPtypesSelectionDialog();
	Set<Segment> getSegmentsSelectedForPtypesSelectionDialog();
	Set<Underlying> getUnderlyingSelectedForPtypesSelectionDialog();
	void showProdTypeSelectionView();

	//reopen
	void setSavedProductPositions(List<PidConfig> savedProductPositions);
	List<PidConfig> getSavedProductPositions();

	//depth
	boolean isDepthActive();
	/**
	 * Paired with isDepthActive, as a plain flag for whether depth is shown.
	 */
	void setDepthActive(boolean depthActive);
	
	//font
	void setBoldFont(boolean boldFont);	
}
