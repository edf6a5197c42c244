/*
 * Runs the trade report query from a FilterList and shows its result. The constructor builds
 * lookup maps, translate turns the filters into request criteria, and showTradeReport fetches the
 * report on a SwingWorker background thread. Back on the EDT, it fills the table, appends a
 * total-quantity row and can export CSV. Controls are disabled before the fetch and re-enabled in
 * done's finally block, so they return after success and after failure alike.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view;

import com.norvidor.client.arch.common.QueryOperationType;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.filters.FilterList;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.gui.util.TableExporter;
import com.norvidor.client.gui.util.TimeUtils;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.connection.manager.OrderRoutingConnectionManager;
import com.norvidor.client.services.products.manager.SegmentProcessing;
import com.norvidor.client.util.Formatter;
import com.norvidor.client.util.TradeSide;
import com.norvidor.client.webservices.ReportException;
import com.norvidor.client.webservices.WSException;
import com.norvidor.client.webservices.dto.TradeReportDTO;
import com.norvidor.client.webservices.dto.TradeReportItem;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingWorker;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TradeReportHelper {
	private static final Log log = LogFactory.getLog(TradeReportHelper.class);
	private UserQueriesViewImpl view;
	/**
	 * Maps QueryTableProp names to the field names the report request uses; only four properties
	 * are renamed.
	 */
	private Map<String, String> propNameMapping;
	/**
	 * Maps display strings to the ids sent in filters: enum names for operation types and sides,
	 * segment ids for segments.
	 */
	private Map<String, String> valueMapping;
	/**
	 * Reverse of valueMapping for operation types and sides, used to show values that come back in
	 * results; segments are not included.
	 */
	private Map<String, String> toDisplayMapping;
	/**
	 * These labels are resolved once, when the helper is constructed.
	 */
	private final String BUY_OPERATION = Lang.instance().getLocalString(I18N.buyOperation);
	private final String SELL_OPERATION = Lang.instance().getLocalString(I18N.sellOperation);
	private final String TRADE_QUERY = Lang.instance().getLocalString(QueryType.class, QueryType.QUERY_TRADE_REPORT.name());
	private final String TRADE_REPORT_ERROR = Lang.instance().getLocalString(I18N.tradeReportError);
	private final String TRADE_REPORT_TIMEOUT = Lang.instance().getLocalString(I18N.tradeReportTimeout);
	private final String TRADE_REPORT_BAD_REQUEST = Lang.instance().getLocalString(I18N.tradeReportBadRequest);
	

	/**
	 * Builds both mappings here, so translate can be used as soon as the helper exists.
	 */
	public TradeReportHelper(UserQueriesViewImpl view) {
		this.view = view;
		createPropNameMapping();
		createValueMapping();
	}

	private void createPropNameMapping() {
		propNameMapping = new HashMap<>();
		propNameMapping.put("CONTRACT", "SYMBOL");
		propNameMapping.put("OPERATION", "SIDE");
		propNameMapping.put("OP_TYPE", "TRADETYPE");
		propNameMapping.put("TARGET_ACC", "TARGET_ACCOUNT");
	}

	/**
	 * All three loops write into the same valueMapping, so a later display string equal to an
	 * earlier one overwrites it. Segments are read once, so only segments known at construction
	 * get an entry.
	 */
	private void createValueMapping() {
		valueMapping = new HashMap<>();
		toDisplayMapping = new HashMap<>();
		for (QueryOperationType type : QueryOperationType.values()) {
			valueMapping.put(type.toString(), type.name());
			toDisplayMapping.put(type.name(), type.toString());
		}
		
		for (Segment segment : SegmentProcessing.instance().getSegments()){
            String display = segment.toString();
            String id = segment.getId();
            valueMapping.put(display, id);
        }
		
		for (TradeSide side : TradeSide.values()) {
			valueMapping.put(side.toString(), side.name());
			toDisplayMapping.put(side.name(), side.toString());
		}
	}

	/**
	 * Wraps the converted filter list under the single key filterOperationRequest, which is the
	 * shape passed to getTradeReport.
	 */
	public Map<String, List<Map<String, String>>> translate(FilterList filterList) {
		List<Map<String, String>> list = filterList.toList(propNameMapping, valueMapping);
		Map<String, List<Map<String, String>>> map = new HashMap<>();
		map.put("filterOperationRequest", list);
		return map;
	}
	
	/**
	 * Falls back to the raw value when no mapping exists, so an unknown type string is shown
	 * unchanged.
	 */
	private String toDisplayString(String value) {
		String displayValue = toDisplayMapping.get(value);
		return displayValue != null ? displayValue : value;
	}

	/**
	 * Must be called on the EDT. The filename, the table and the export choice are captured before
	 * the worker starts, so they reflect the state at call time.
	 */
	public void showTradeReport(FilterList filterList) {
		log.info("showTradeReport()");
		SwingTools.checkEDT(log);
		view.setControlsEnabled(false);
		view.setQueryTitle(Lang.instance().getLocalString(I18N.UserQueriesView_requestedQuery) + QueryType.QUERY_TRADE_REPORT.getText());
		final String filename = UserQueriesHelper.localFilename(QueryType.QUERY_TRADE_REPORT);
		final JTable table = view.insertTradeReportTable();
		final boolean saveToFile = view.exportToCSV();
		SwingWorker<List<TradeReportItem>, Object> tradeReportWorker = new SwingWorker<List<TradeReportItem>, Object>() {
			@Override
			protected List<TradeReportItem> doInBackground() throws Exception {
				OrderRoutingConnectionManager connService = SingletonRegistry.getSingleton(OrderRoutingConnectionManager.class);
				TradeReportDTO tradeReportDTO = null;
				Map<String, List<Map<String, String>>> criteria = translate(filterList);
				tradeReportDTO = connService.getTradeReport(criteria);
				tradeReportDTO.getItems().sort(Comparator.comparing(TradeReportItem::getDate).reversed());
				return tradeReportDTO.getItems();
			}

			// Runs on the EDT after the background work ends, whether it succeeded or threw.
			protected void done() {
				try {
					BigDecimal totalQty = BigDecimal.ZERO;
					List<TradeReportItem> orderedItems = null;
					//hack-alert hack-alert hack-alert for unittesting !!! (set test=true, timeoutError=true or false)
					boolean test = false;
					boolean timeoutError = false;
					if (test) {
					if (timeoutError) {
						throw new ExecutionException("hack alert !",  new ReportException(new SocketTimeoutException("gone")));
					}
					else {
						throw new ExecutionException("hack alert !",  new ReportException(new IllegalAccessException("gone")));
					}
					}
					//end of hack-alert
					orderedItems = get();
					// Counts the data rows so the total row is added only when there is at least
					// one. An empty result leaves the table empty, though it is still exported if
					// requested.
					int rowsTodisplay = 0;
					// Each row holds ten strings in the column order of QUERY_TRADE_REPORT.
					for (TradeReportItem item : orderedItems) {
						List<String> vec = new ArrayList<String>();
						String text = TimeUtils.getTimeString(item.getDate().getTime());
						vec.add(text);//time
						text = UserQueriesHelper.format(item.getSymbol());
						vec.add(text);//contract
						vec.add(item.getAccountOrigin());//orig. account
						vec.add(item.getAccountDestination());//target account 
						vec.add(getOperationDisplayValue(item.getOperation()));//operation
						vec.add(toDisplayString(item.getType()));//op. type
						vec.add(item.getProduct());//product
						text = UserQueriesHelper.format(new Price(item.getAmount()).toString());
						vec.add(text);//price
						text = UserQueriesHelper.format(new Size(item.getQuantity()).toString());
						vec.add(text);//qty
						vec.add(item.getUser());//user
						rowsTodisplay++;
						// Sums the raw BigDecimal quantities rather than the formatted text, e.g.
						// rows of 5 and 3 give a total of 8.
						totalQty = totalQty.add(item.getQuantity());
						view.add(table, vec);
					}
					if (rowsTodisplay > 0) {
						addRowTotalQty(table, totalQty);
					}
					if (saveToFile) {
						// Exports the table as shown, including the total row, using the trade
						// report column types.
						TableExporter exporter = new TableExporter(table, QueryType.QUERY_TRADE_REPORT.getColTypes(), filename);
						exporter.export();
					}
				} catch (InterruptedException e) {
					// An interruption is only logged; no dialog is shown.
					log.error("Oh my, that's unexpected..", e);
				} catch (ExecutionException e) {
					// Starts from the generic error. If the cause is a ReportException wrapping a
					// WSException with status 400 or 200, the bad-request text is used. If it
					// wraps a SocketTimeoutException, the timeout text is used. Any other cause
					// keeps the generic text.
					String message = TRADE_REPORT_ERROR;
					//treat 400 http errors and timeout errors separately
					Throwable t = e.getCause();
					if (t instanceof ReportException) {
						if (t.getCause() instanceof WSException) {
							WSException we = (WSException)(t.getCause());
							int status = we.getStatus();
							if ((status == HttpURLConnection.HTTP_BAD_REQUEST) || (status == HttpURLConnection.HTTP_OK)) {
								message = TRADE_REPORT_BAD_REQUEST;
							}
						}
						if (t.getCause() instanceof SocketTimeoutException) {
							message = TRADE_REPORT_TIMEOUT;
						}
					}
					JOptionPane.showMessageDialog(GUIConnectionAdmin.getInstance().getMainWindow(), message, 
							TRADE_QUERY, JOptionPane.ERROR_MESSAGE);
				} finally {
					// Runs on every path, so the view's message state is finished and the controls
					// are re-enabled even after an error.
					view.messageDone();
					view.setControlsEnabled(true);
				}
			}
		};

		tradeReportWorker.execute();
	}


	/**
	 * Any value other than exactly "BUY", including null, is shown with the sell label.
	 */
	private String getOperationDisplayValue(String value) {
		return "BUY".equals(value) ? BUY_OPERATION : SELL_OPERATION;
	}
	
	/**
	 * Builds a ten-cell row that is empty except for the formatted total under the quantity
	 * column, matching the data rows' layout.
	 */
	private void addRowTotalQty(JTable table, BigDecimal amount) {
		String emptyText = "";
		List<String> vec = new ArrayList<String>();
		vec.add(emptyText);//time
		vec.add(emptyText);//contract
		vec.add(emptyText);//orig. account
		vec.add(emptyText);//target account
		vec.add(emptyText);//operation
		vec.add(emptyText);//op. type
		vec.add(emptyText);//product
		vec.add(emptyText);//price
		String text = Formatter.format(amount);
		vec.add(text);//[total qty]
		vec.add(emptyText);//user
		view.add(table, vec);
	}

}
