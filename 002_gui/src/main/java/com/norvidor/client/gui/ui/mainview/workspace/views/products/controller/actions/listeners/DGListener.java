/*
 * Starts a drag from the products table whose payload is an Excel DDE formula for the selected
 * cell. The constructor registers this listener with the default drag source for the view's table.
 * On each drag gesture it reads the localized Excel formula word and takes the selected product
 * code. It marks that product as selected and focused, converts the name to its Excel form and
 * registers it with the Excel DDE service. The column's property is then mapped to a DDE name, the
 * discriminator picks a translator, and the translator's formula text goes to startDrag; failures
 * are logged and no drag starts.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.controller.actions.listeners;

import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ConfigurationParamException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.services.excel.outside.helpers.ExcelDataBuilder;
import com.norvidor.client.gui.services.excel.outside.helpers.ProductNameConverter;
import com.norvidor.client.gui.services.excel.outside.interfaces.ExcelDDEService;
import com.norvidor.client.gui.services.excel.outside.manager.ExcelUpdater;
import com.norvidor.client.gui.ui.mainview.workspace.perspectives.Perspective;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.controller.actions.listeners.translators.ExcelFormulaTranslatorDiscriminator;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.controller.actions.listeners.translators.OtherExcelColumnsTranslator;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.controller.actions.listeners.translators.PositionExcelColumnsTranslator;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.controller.actions.listeners.translators.TimeExcelColumnsTranslator;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.interfaces.ExcelFormulaTranslatorInterface;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.model.ProductsModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.ProductsViewImpl;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.CTHeader;
import com.norvidor.client.gui.ui.mainview.workspace.views.products.view.table.CTTableModel;
import com.norvidor.client.gui.util.SwingUtils;
import com.norvidor.client.services.context.interfaces.ContextService;
import com.norvidor.client.services.context.manager.ContextManager;

import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DGListener implements DragGestureListener {

	private static final Log log = LogFactory.getLog(DGListener.class);
	private JTable table;
	private DragSource dragSource;
	private DragSourceListener dslistener;
	/**
	 * Shared by every instance and overwritten on each drag; it keeps its previous value if the
	 * lookup below throws.
	 */
	private static String EXCEL_FORMULA_VALUE_NAME;

	private ProductsViewImpl view;

	/**
	 * Keyed by the discriminator's type constants, so each discriminate result selects one
	 * translator instance created once per listener.
	 */
	private Map<String, ExcelFormulaTranslatorInterface> translators;

	private ExcelFormulaTranslatorDiscriminator discriminator;

	public DGListener(ProductsViewImpl view, DragSourceListener dslistener) {
		this.view = view;
		this.table = view.getProductTable();
		this.dslistener = dslistener;
		// Registering with ACTION_COPY_OR_MOVE makes the drag source call dragGestureRecognized
		// when the user drags on the table.
		dragSource = DragSource.getDefaultDragSource();
		dragSource.createDefaultDragGestureRecognizer(table,
				DnDConstants.ACTION_COPY_OR_MOVE, this);

		discriminator = new ExcelFormulaTranslatorDiscriminator();
		loadTranslators();
	}

	private void loadTranslators() {
		translators = new HashMap<String, ExcelFormulaTranslatorInterface>();
		translators
				.put(ExcelFormulaTranslatorDiscriminator.TIME_EXCEL_COLUMNS,
						new TimeExcelColumnsTranslator());
		translators.put(ExcelFormulaTranslatorDiscriminator.OTHER_EXCEL_COLUMNS,
				new OtherExcelColumnsTranslator());
		translators.put(
				ExcelFormulaTranslatorDiscriminator.POSITION_EXCEL_COLUMNS,
				new PositionExcelColumnsTranslator());
	}

	// if user is dragging the mouse
	public void dragGestureRecognized(DragGestureEvent dge) {
		log.info("Hey, someone is dragginf the mouse !!");

		String lang = null;
		try {
			ContextService contextService;

			contextService = ServiceManager.getInstance().getService(ContextManager.class);
			lang = contextService.getApplicationRelatedLang("MS-Excel");

			// The key path embeds the language reported for MS-Excel, e.g. lang "en" gives
			// "Application/MS-Excel/lang/en/Formula/value-word".
			final String regKey = "Application/MS-Excel/lang/" + lang + "/"
					+ "Formula" + "/" + "value-word";

			try {
				// Configuration failures here are only logged, so the drag can still proceed with
				// the earlier value.
				EXCEL_FORMULA_VALUE_NAME = SwingUtils.getExcelValueWordForDefaultLanguage(regKey);

			} catch (ApplicationException e) {
				log.error(e);
			} catch (ConfigurationParamException e) {
				log.error(e);
			}

			// get the selected cell
			int selectedRow = table.getSelectedRow();
			int selectedColumn = table.getSelectedColumn();

			// JTable reports -1 when nothing is selected, and either index being -1 means no drag.
			if (selectedRow == -1 || selectedColumn == -1) {
				return;
			}

			Object selected = table.getValueAt(selectedRow, selectedColumn);

			if (selected == null) {
				log.debug("nothing was selected");
				return;
			}
			try {

				String productCode;
				if (selectedRow == -1) {
					return;
				}

				// The table's model must be a CTTableModel; the code comes from the selected row,
				// not from the clicked cell value.
				productCode = ((CTTableModel) table.getModel()).getProductCodeAt(selectedRow);


				// Selection and focus are updated before conversion, so they receive the
				// application-side product name.
				SwingUtils.setSelectProduct(productCode, view);
				Perspective perspective = SwingUtils.getPerspectiveOwnerFor(view);
				SwingUtils.setLastProductViewFocused(view, table.getSelectionModel(), perspective);
				
				ProductNameConverter prodNameConverter = SingletonRegistry.getSingleton(ProductNameConverter.class);
				
				// From here on productCode holds the Excel-side name, used both for the
				// contribution and in the formula.
				productCode = prodNameConverter.convertProductNameFromAppToExcel(productCode);

				// Registers the product with the Excel DDE service before the drag begins; a
				// missing service is logged inside and does not stop the drag.
				addContribution(productCode);

	            // The header value of the selected column must be a CTHeader; its prop field names
	            // the displayed property.
	            CTHeader header = (CTHeader)table.getColumnModel().getColumn(selectedColumn).getHeaderValue();
	            
				String ddePropertyName = ExcelDataBuilder.toExcel(header.prop);

				// A null DDE name means the column has no Excel mapping, and no drag starts.
				if (ddePropertyName != null) {
					// A DDE name missing from the discriminator yields a null type and a null
					// translator; calling getFormula on it throws NullPointerException, which is
					// caught below.
					String translatorDiscriminatorType = discriminator.discriminate(ddePropertyName);
					ExcelFormulaTranslatorInterface translator = translators.get(translatorDiscriminatorType);

					StringSelection text;
					// The reference comparison matches because discriminate returns the same
					// constant object stored in its map.
					if (translatorDiscriminatorType == ExcelFormulaTranslatorDiscriminator.POSITION_EXCEL_COLUMNS) {
						// Only position columns receive the account chosen in the model; other
						// types get null.
						ProductsModel productsModel = view.getModel();
						// get selected book from "Apply To"
						String accountName = productsModel.getSelectedAccount();
						text = translator.getFormula(ddePropertyName,
								EXCEL_FORMULA_VALUE_NAME, productCode,
								accountName);
					} else {
						// if it's not position data, then I don't need to pass an
						// account.
						text = translator.getFormula(ddePropertyName,
								EXCEL_FORMULA_VALUE_NAME, productCode, null);
					}

					// The formula text becomes the dragged StringSelection, and dslistener
					// receives the drag source events.
					dragSource.startDrag(dge, DragSource.DefaultMoveDrop, text, dslistener);
				}
			} catch (NullPointerException npe) {
				log.error(npe, npe);
			} catch (ApplicationException e) {
				log.error(e);
			}

		} catch (UnAvailableServiceException e) {

			log.error(e);
		} catch (ConfigurationParamException e) {

			log.error(e);
		}

	}

	/**
	 * Looks up the Excel DDE service on each call; ServiceException is logged and swallowed.
	 */
	private void addContribution(String productCode) {
		try {
			ExcelDDEService excelService = ServiceManager
					.getInstance().getService(ExcelUpdater.class);
			excelService.addContributedProduct(productCode);
		} catch (ServiceException e) {
			log.error("ExcelDDEService unavailable");
			log.error(e);
		}
	}

	
}
