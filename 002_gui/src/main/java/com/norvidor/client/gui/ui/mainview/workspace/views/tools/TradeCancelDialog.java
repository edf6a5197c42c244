/*
 * Shows a dialog with two tables for cancelling trades. The upper table lists trades that can be
 * cancelled; addTopTrade adds them one at a time, and the operation type, segment and account
 * combos narrow the list. The lower table tracks cancellation requests that were sent or received,
 * and their outcome. The buttons pass control to TradeCancelController, which calls
 * getSelectedTrades to move ticked upper rows into the lower table as pending. The event callbacks
 * later update the lower rows and re-sort them. topDataVector holds every upper row, while the
 * upper model may show a filtered vector of the same row objects.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.tools;

import com.jgoodies.looks.plastic.PlasticTheme;
import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.AccountType;
import com.norvidor.client.arch.common.OperationType;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.order.AvailableTrade;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.ui.comp.renderers.ColorProvider;
import com.norvidor.client.gui.ui.comp.view.AccountCombo;
import com.norvidor.client.gui.ui.comp.view.SegmentWrapper;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.util.ColorSuite;
import com.norvidor.client.gui.util.SwingTools;
import com.norvidor.client.gui.util.TimeUtils;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.services.products.interfaces.ProductsService;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.products.manager.SegmentProcessing;
import com.norvidor.client.util.CoreServiceUtils;
import com.norvidor.client.util.Formatter;
import com.norvidor.client.util.Pair;
import com.norvidor.client.util.Side;
import com.norvidor.client.util.UserAvailableFunctions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The event callbacks, filterData and cleanTableModel queue their work with
 * SwingTools.invokeLater, so the table models are changed on the Swing thread. The constructor,
 * doUpdate and applyTopFilterFor instead use SwingTools.checkEDT to check that they already run
 * there.
 */
public class TradeCancelDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(TradeCancelDialog.class);

	private JPanel topFilterPanel;
	private JPanel bottomFilterPanel;

	private JLabel topOperationTypeLabel;
	private JComboBox<OperationType> topOperationTypeCombo;
	private JLabel topSegmentLabel;
	private JComboBox<SegmentWrapper> topSegmentCombo;
	private JLabel topAccountLabel;
	private AccountCombo topAccountCombo;

	private JLabel topTableLabel;
	private JLabel bottomTableLabel;
	private JPanel topPanel;
	private JPanel bottomPanel;
	private JPanel topCenterPanel;
	private JPanel bottomCenterPanel;
	private JScrollPane topScrollPane;
	private JScrollPane bottomScrollPane;

	private JTable topTable;
	private JTable bottomTable;

	private DefaultTableModel topTableModel;
	private DefaultTableModel bottomTableModel;

	private Vector<String> topColumnNames = new Vector<String>();
	private Vector<String> bottomColumnNames = new Vector<String>();

	private TableColumn topColumn1 = null;
	private TableColumn topColumn2 = null;
	private TableColumn topColumn3 = null;
	private TableColumn topColumn4 = null;
	private TableColumn topColumn5 = null;
	private TableColumn topColumn6 = null;
	private TableColumn topColumn7 = null;
	private TableColumn topColumn8 = null;
	private TableColumn topColumn9 = null;
	private TableColumn topColumn10 = null;

	private TableColumn bottomColumn1 = null;
	private TableColumn bottomColumn2 = null;
	private TableColumn bottomColumn3 = null;
	private TableColumn bottomColumn4 = null;
	private TableColumn bottomColumn5 = null;
	private TableColumn bottomColumn6 = null;
	private TableColumn bottomColumn7 = null;
	private TableColumn bottomColumn8 = null;
	private TableColumn bottomColumn9 = null;
	private TableColumn bottomColumn10 = null;
	private TableColumn bottomColumn11 = null;

	/**
	 * First storage of the upper model. A filter call or cleanUpTable replaces it, so rows added
	 * before that go into both this vector and topDataVector.
	 */
	private Vector<Vector<Object>> topData = new Vector<Vector<Object>>();
	/**
	 * Master list of every upper row, in arrival order. With no filter active the upper model uses
	 * this vector directly. Otherwise it uses a filtered vector that holds the same row objects,
	 * so an edit made through either one is seen in both.
	 */
	private Vector<Vector<Object>> topDataVector = new Vector<Vector<Object>>();
	private Vector<Vector<Object>> bottomData = new Vector<Vector<Object>>();
	private Vector<Vector<Object>> bottomDataVector = new Vector<Vector<Object>>();

	private JLabel bottomErrorLabel;
	private JPanel bottomErrorPanel;

	private JPanel bottomButtonPanel;
	private JButton cancelButton;
	private JButton refreshButton;

	public static final String REQUEST_CANCELLATION_BUTTON = "requestCancellationButton";
	public static final String REFRESH_BUTTON = "refreshButton";

	private String oasisName;
	private TradeCancelModel model;
	private TradeCancelController controller;
	private ProductsService pSrv;

	/**
	 * Insertion-ordered map from each upper trade to its row. getSelectedTrades finds a row's
	 * trade by position in this map, so entries must be added and removed together with
	 * topDataVector to keep the two in the same order.
	 */
	private HashMap<AvailableTrade, Vector<Object>> topDataByStamp = new LinkedHashMap<AvailableTrade, Vector<Object>>();
	private HashMap<AvailableTrade, Vector<Object>> bottomDataByStamp = new LinkedHashMap<AvailableTrade, Vector<Object>>();

	protected static final String ACCOUNTS_FILTER = "Accounts filter";
	protected static final String SEGMENTS_FILTER = "Segments filter";
	protected static final String OPERATION_TYPES_FILTER = "Operation types filter";

	/**
	 * The order of steps matters. The model and controller must exist before initComponents
	 * attaches the controller to the buttons. Column names must be loaded before the column
	 * getters read them by ordinal. Initial data is requested only once the tables exist to
	 * receive it.
	 */
	public TradeCancelDialog(final JFrame owner) {
		super(owner);
		SwingTools.checkEDT(log);
		createModelAndController();
		initProductService();
		loadTopColumnNames();
		loadBottomColumnNames();
		initComponents();
		model.askForInitialData();
		updateLookAndFeelTheme(GUIConnectionAdmin.getInstance().getMainWindow().getTheme());
		// For a logged user u1 the name becomes TradeCancelDialog_u1. It is set last, so
		// getOasisName returns null while construction is still running.
		oasisName = getClass().getSimpleName() + "_" + MainWindow.getLoggedUserFromConnectionService();
	}

    /**
     * Read from the registered UserAvailableFunctions singleton on each call, so every checkbox
     * edit sees the current flag.
     */
    private boolean isGlomat() {
        UserAvailableFunctions userAvailableFunctions = SingletonRegistry
            .getSingleton(UserAvailableFunctions.class);
        return userAvailableFunctions.isGlomat();
    }

	public String getOasisName() {
		return oasisName;
	}

	/**
	 * pSrv is used by filterThis to look up the segment of each row's contract.
	 */
	private void initProductService() {
		try {
			pSrv = ServiceManager.getInstance().getService(ProductManager.class);
		} catch (ServiceException e) {
			;
		}
	}

	private void createModelAndController() {
		SwingTools.checkEDT(log);
		model = new TradeCancelModel(this);
		controller = new TradeCancelController(this, model);
	}

	private void initComponents() {

		/*
		 * INITIALISE PANELS
		 */

		topFilterPanel = new JPanel();
		topFilterPanel.setPreferredSize(new Dimension(1000, 50));

		bottomFilterPanel = new JPanel();
		bottomFilterPanel.setPreferredSize(new Dimension(1000, 50));

		/*
		 * INITIALISE AND LABELLING TOP PANEL
		 */

		topTableLabel = new JLabel();
		topTableLabel.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 14));
		topTableLabel.setText(Lang.instance().getLocalString(I18N.TradeCancelDialog_topTable));
		topTableLabel.setName("availableTradesTitle");

		bottomTableLabel = new JLabel();
		bottomTableLabel.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 14));
		bottomTableLabel.setText(Lang.instance().getLocalString(I18N.TradeCancelDialog_bottomTable));
		bottomTableLabel.setName("cancelRequestStatusTitle");

		topOperationTypeLabel = new JLabel();
		topOperationTypeLabel.setText(Lang.instance().getLocalString(I18N.TradeCancelDialog_operationType));
		topOperationTypeLabel.setName("topOperationTypeLabel");
		// The label and the combo share one registry flag that defaults to visible. When it is
		// hidden, the combo is still loaded and its selection still feeds doUpdate and filterData.
		topOperationTypeLabel.setVisible(getOperationTypecomboVisible());

		topOperationTypeCombo = new JComboBox<OperationType>();
		topOperationTypeCombo.setName("topOperationTypeCombo");
		topOperationTypeCombo.setVisible(getOperationTypecomboVisible());
		loadOperationTypes(topOperationTypeCombo);

		topSegmentLabel = new JLabel();
		topSegmentLabel.setText(Lang.instance().getLocalString(I18N.TradeCancelDialog_segment));
		topSegmentLabel.setName("topSegmentLabel");

		topSegmentCombo = new JComboBox<SegmentWrapper>();
		topSegmentCombo.setName(SEGMENTS_FILTER);
		loadSegments(topSegmentCombo);

		topAccountLabel = new JLabel();
		topAccountLabel.setText(Lang.instance().getLocalString(I18N.TradeCancelDialog_account));
		topAccountLabel.setName("topAccountLabel");

		// loadAccounts gets a null type, so no account is filtered out. The combo receives a blank
		// entry first and then every account.
		topAccountCombo = new AccountCombo(true);
		topAccountCombo.setName(ACCOUNTS_FILTER);
		loadAccounts(topAccountCombo, null);

		GroupLayout titlesTopPanelLayout = new GroupLayout(topFilterPanel);
		topFilterPanel.setLayout(titlesTopPanelLayout);
		// The title takes the remaining width (735 preferred, unbounded maximum), while the combos
		// keep fixed preferred widths of 40 and 110, which pushes the filters to the right.
		titlesTopPanelLayout.setHorizontalGroup(titlesTopPanelLayout
			.createSequentialGroup()
			.addGap(10, 10, 10)
			.addComponent(topTableLabel, GroupLayout.DEFAULT_SIZE, 735, Short.MAX_VALUE)
			.addGap(50, 50, 50)
			.addComponent(topOperationTypeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE)
			.addComponent(topOperationTypeCombo, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(topSegmentLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE)
			.addComponent(topSegmentCombo, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(topAccountLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE)
			.addComponent(topAccountCombo, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED));

		titlesTopPanelLayout.setVerticalGroup(titlesTopPanelLayout
			.createParallelGroup(GroupLayout.Alignment.CENTER)
			.addComponent(topTableLabel, GroupLayout.DEFAULT_SIZE, 28, Short.MAX_VALUE)
			.addGap(50, 50, 50)
			.addComponent(topOperationTypeLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE)
			.addComponent(topOperationTypeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE)
			.addComponent(topSegmentLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE)
			.addComponent(topSegmentCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE)
			.addComponent(topAccountLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE)
			.addComponent(topAccountCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE).addGap(50, 50, 50));

		/*
		 * INITIALISE AND LABELLING BOTTOM PANEL
		 */

		GroupLayout titlesBottomPanelLayout = new GroupLayout(bottomFilterPanel);
		bottomFilterPanel.setLayout(titlesBottomPanelLayout);
		titlesBottomPanelLayout.setHorizontalGroup(titlesBottomPanelLayout
			.createSequentialGroup()
			.addGap(10, 10, 10)
			.addComponent(bottomTableLabel, GroupLayout.DEFAULT_SIZE, 735, Short.MAX_VALUE));

		titlesBottomPanelLayout.setVerticalGroup(titlesBottomPanelLayout
			.createParallelGroup(GroupLayout.Alignment.CENTER)
			.addComponent(bottomTableLabel, GroupLayout.DEFAULT_SIZE, 28, Short.MAX_VALUE));

		/*
		 * INITIALISE CENTER TABLES PANELS
		 */

		topCenterPanel = new JPanel();
		topCenterPanel.setLayout(new BorderLayout());
		topCenterPanel.setPreferredSize(new Dimension(1000, 200));

		bottomCenterPanel = new JPanel();
		bottomCenterPanel.setLayout(new BorderLayout());
		bottomCenterPanel.setPreferredSize(new Dimension(1000, 200));

		topTableModel = new DefaultTableModel(topData, topColumnNames) {
			@Override
			public Class<?> getColumnClass(final int columnIndex) {
				Object o = null;
				if (getRowCount() > 0) {
					o = getValueAt(0, columnIndex);
				}
				if (o == null) {
					return Object.class;
				}
				return o.getClass();
			}

			/*
			 * Only the include, reason and comment cells are editable, and only within the cancel request timeout.
			 */
			@Override
			public boolean isCellEditable(final int row, final int column) {
				if (column == TradesToCancelTableProp.INCLUDE.ordinal() || column == TradesToCancelTableProp.REASON.ordinal()
					|| column == TradesToCancelTableProp.COMMENT.ordinal()) {
					Vector v = (Vector) dataVector.get(row);
					// With a timeout of 300 seconds, a trade dated 120 seconds ago can still be
					// ticked or edited, while one dated 400 seconds ago is read-only. The DATE
					// cell must be a string that TimeUtils.dateDiffFromNowInSeconds can parse.
					if (TimeUtils.dateDiffFromNowInSeconds((String) v.get(TradesToCancelTableProp.DATE.ordinal())) < TradeCancelHelper.getTradeCancelTimeoutRequest()) {
						return true;
					}
				}
				return false;
			}

			private String buildComment(int row) {
				Object userComment = getValueAt(row, TradesToCancelTableProp.COMMENT.ordinal());
				// Packs the reason and the free text into one string, which getNewBottomRow later
				// splits at the first '|'. Reason name R with comment abc gives R|abc, and a null
				// comment gives R|.
				String comment = "|" + (userComment != null ? userComment.toString() : "");
				String reason = TradeCancelReason.getName(getValueAt(row, TradesToCancelTableProp.REASON.ordinal()).toString());
				return reason + comment;
			}

			// Matches trade id and account together, because several rows can share a trade id
			// with different accounts. Returns the first matching trade in map order, or null.
			private AvailableTrade findAvailableTrade(int row) {
				Vector v = (Vector) dataVector.get(row);
				String tradeId = v.get(TradesToCancelTableProp.TRADE_ID.ordinal()).toString();
				String account = v.get(TradesToCancelTableProp.ACCOUNT.ordinal()).toString();
				for (AvailableTrade at : topDataByStamp.keySet()) {
					if (at.getTradeId().equals(tradeId) && at.getAccount().equals(account)) {
						return at;
					}
				}
				return null;
			}

			// DefaultTableModel.setValueAt calls this after storing an edited value, so it acts as
			// a hook that runs after each edit. dataVector here is the vector currently shown,
			// possibly a filtered one, whose rows are the same objects held in topDataVector.
			@Override
			public void fireTableCellUpdated(int row, int column) {
				if (column == TradesToCancelTableProp.REASON.ordinal() || column == TradesToCancelTableProp.COMMENT.ordinal()) {
					Vector v = (Vector) dataVector.get(row);
					String tradeId = v.get(TradesToCancelTableProp.TRADE_ID.ordinal()).toString();
					// A reason or comment edit is copied to every trade in the map and every shown
					// row with the same trade id, so all rows of one trade carry the same
					// cancellation text.
					for (AvailableTrade a : topDataByStamp.keySet()) {
						if (a.getTradeId().equals(tradeId)) {
							a.setComment(buildComment(row));
						}
					}

					for (int i = 0; i < dataVector.size(); i++) {
						Vector vec = (Vector) dataVector.get(i);

						if (tradeId.equals(vec.get(TradesToCancelTableProp.TRADE_ID.ordinal()).toString())) {
							vec.set(TradesToCancelTableProp.REASON.ordinal(), getValueAt(row, TradesToCancelTableProp.REASON.ordinal()));
							vec.set(TradesToCancelTableProp.COMMENT.ordinal(), getValueAt(row, TradesToCancelTableProp.COMMENT.ordinal()));
						}
					}
				} else if (column == TradesToCancelTableProp.INCLUDE.ordinal()) {
					Vector v = (Vector) dataVector.get(row);
					// setValueAt has already stored the new value, so Vector.set writes it again
					// and returns that same value. selected is therefore the checkbox's new state.
					Object selected = v.set(TradesToCancelTableProp.INCLUDE.ordinal(), getValueAt(row, column));
					if (Boolean.TRUE.equals(selected)) {
						AvailableTrade at = findAvailableTrade(row);
						at.setComment(buildComment(row));
						String tradeId = v.get(TradesToCancelTableProp.TRADE_ID.ordinal()).toString();
						String account = v.get(TradesToCancelTableProp.ACCOUNT.ordinal()).toString();

						for (int i = 0; i < dataVector.size(); i++) {
							Vector vec = (Vector) dataVector.get(i);
							String acc = vec.get(TradesToCancelTableProp.ACCOUNT.ordinal()).toString();
							String tid = vec.get(TradesToCancelTableProp.TRADE_ID.ordinal()).toString();
							// When isGlomat() is false, a trade id can be ticked for one account
							// only: ticking it unticks every other shown row with the same id and
							// a different account. When isGlomat() is true, several accounts of
							// one trade can stay ticked together.
							if (!isGlomat() && tradeId.equals(tid)) {
								if (!account.equals(acc)) {
									vec.set(TradesToCancelTableProp.INCLUDE.ordinal(), Boolean.FALSE);
								}
							}
						}
					}
				}
				// Repaints all rows, because the loops above may have changed rows other than the
				// edited one.
				fireTableRowsUpdated(0, dataVector.size());
			}
		};

		// In the shown code the lower table is read-only. Its contents change only through
		// getSelectedTrades and the cancellation callbacks.
		bottomTableModel = new DefaultTableModel(bottomData, bottomColumnNames) {
			@Override
			public Class<?> getColumnClass(final int columnIndex) {
				Object o = null;
				if (getRowCount() > 0) {
					o = getValueAt(0, columnIndex);
				}
				if (o == null) {
					return Object.class;
				}
				return o.getClass();
			}

			/*
			 * No cell is editable
			 */
			@Override
			public boolean isCellEditable(final int row, final int column) {
				return false;
			}
		};
		// From here on, DefaultTableModel uses bottomDataVector itself as its storage. Rows
		// inserted through the model therefore land in bottomDataVector, which the callbacks scan
		// and sort in place.
		bottomTableModel.setDataVector(bottomDataVector, bottomColumnNames);

		topTable = new JTable();
		// The row height comes from the OasisRegistry key ROW_HEIGHT and is used by both tables.
		final int rowHeight = OasisRegistry.instance().get(Integer.class, "ROW_HEIGHT");
		topTable.setRowHeight(rowHeight);
		// Each getter builds its column once, with the header and model index both taken from a
		// TradesToCancelTableProp ordinal.
		topTable.addColumn(getTopColumn1());
		topTable.addColumn(getTopColumn2());
		topTable.addColumn(getTopColumn3());
		topTable.addColumn(getTopColumn4());
		topTable.addColumn(getTopColumn5());
		topTable.addColumn(getTopColumn6());
		topTable.addColumn(getTopColumn7());
		topTable.addColumn(getTopColumn8());
		topTable.addColumn(getTopColumn9());
		topTable.addColumn(getTopColumn10());
		topTable.setModel(topTableModel);
		topScrollPane = new JScrollPane(topTable);
		// The table fills the viewport, so the gray background set next also covers the empty area
		// below the last row.
		topTable.setFillsViewportHeight(true);

		topTable.setBackground(ColorSuite.BACKGROUND_GRAY);

		// The Boolean, reason and Object renderers and the reason editor are all given this same
		// color provider.
		ColorProvider topColorProvider = new TradesToCancelColorProvider(topTable);

		TableCellRenderer topBooleanCellRend = new TradesToCancelTableCellRenderer(topTable.getDefaultRenderer(Boolean.class),
			topColorProvider);
		topTable.setDefaultRenderer(Boolean.class, topBooleanCellRend);

		TableCellRenderer topComboCellRend = new TradeCancelReasonComboBoxCellRenderer(topColorProvider);
		// Renderers and editors are chosen by column class, which getColumnClass takes from the
		// first row. These apply to the INCLUDE and REASON columns once the table holds data.
		topTable.setDefaultRenderer(TradeCancelReason.class, topComboCellRend);

		TableCellRenderer topObjectCellRend = new TradesToCancelTableCellRenderer(topTable.getDefaultRenderer(Object.class),
			topColorProvider);
		topTable.setDefaultRenderer(Object.class, topObjectCellRend);

		topTable.setDefaultEditor(TradeCancelReason.class, new TradeCancelReasonCellEditor(topColorProvider));

		topCenterPanel.add(topScrollPane, BorderLayout.CENTER);

		bottomTable = new JTable();
		bottomTable.setRowHeight(rowHeight);
		bottomTable.addColumn(getBottomColumn1());
		bottomTable.addColumn(getBottomColumn2());
		bottomTable.addColumn(getBottomColumn3());
		bottomTable.addColumn(getBottomColumn4());
		bottomTable.addColumn(getBottomColumn5());
		bottomTable.addColumn(getBottomColumn6());
		bottomTable.addColumn(getBottomColumn7());
		bottomTable.addColumn(getBottomColumn8());
		bottomTable.addColumn(getBottomColumn9());
		bottomTable.addColumn(getBottomColumn10());
		bottomTable.addColumn(getBottomColumn11());
		bottomTable.setModel(bottomTableModel);
		bottomScrollPane = new JScrollPane(bottomTable);
		bottomTable.setFillsViewportHeight(true);

		bottomTable.setBackground(ColorSuite.BACKGROUND_GRAY);

		// Only the Object renderer is replaced for the lower table, since none of its cells are
		// editable.
		ColorProvider bottomColorProvider = new CancelledTradesColorProvider();

		TableCellRenderer bottomObjectCellRend = new CancelledTradesTableCellRenderer(bottomTable.getDefaultRenderer(Object.class),
			bottomColorProvider);
		bottomTable.setDefaultRenderer(Object.class, bottomObjectCellRend);

		bottomCenterPanel.add(bottomScrollPane, BorderLayout.CENTER);

		/*
		 * INITIALISE AND ADDING TOP AND BOTTOM PANEL FILTERS AND TABLE PANELS
		 */

		topPanel = new JPanel();
		final GroupLayout topPanelLayout = new GroupLayout(topPanel);
		topPanelLayout.setVerticalGroup(topPanelLayout.createSequentialGroup()
			.addComponent(topFilterPanel)
			.addComponent(topCenterPanel));

		topPanelLayout.setHorizontalGroup(topPanelLayout.createParallelGroup()
			.addComponent(topFilterPanel)
			.addComponent(topCenterPanel));

		topPanel.setLayout(topPanelLayout);

		// Holds bottomErrorLabel, whose text getSelectedTrades clears after moving the selected
		// trades.
		bottomErrorPanel = new JPanel();
		bottomErrorPanel.setPreferredSize(new Dimension(733, 35));

		bottomErrorLabel = new JLabel();
		bottomErrorLabel.setFont(new java.awt.Font("Arial", java.awt.Font.BOLD, 12));
		bottomErrorPanel.add(bottomErrorLabel);
		bottomErrorPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

		bottomButtonPanel = new JPanel();
		bottomButtonPanel.setPreferredSize(new Dimension(733, 35));

		cancelButton = new JButton();
		cancelButton.setText(Lang.instance().getLocalString(I18N.TradeCancelDialog_cancel));
		cancelButton.setName(REQUEST_CANCELLATION_BUTTON);
		// Both buttons share the controller as their listener, and each carries a distinct
		// component name from the public constants.
		cancelButton.addActionListener(controller);
		bottomButtonPanel.add(cancelButton);

		refreshButton = new JButton();
		refreshButton.setText(Lang.instance().getLocalString(I18N.TradeCancelDialog_update));
		refreshButton.setName(REFRESH_BUTTON);
		refreshButton.addActionListener(controller);
		bottomButtonPanel.add(refreshButton);

		bottomPanel = new JPanel();
		final GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
		bottomPanelLayout.setVerticalGroup(bottomPanelLayout.createSequentialGroup()
			.addComponent(bottomFilterPanel)
			.addComponent(bottomCenterPanel)
			.addComponent(bottomErrorPanel)
			.addComponent(bottomButtonPanel));

		bottomPanelLayout.setHorizontalGroup(bottomPanelLayout.createParallelGroup()
			.addComponent(bottomFilterPanel)
			.addComponent(bottomCenterPanel)
			.addComponent(bottomErrorPanel)
			.addComponent(bottomButtonPanel));

		bottomPanel.setLayout(bottomPanelLayout);

		getContentPane().add(topPanel, BorderLayout.PAGE_START);
		getContentPane().add(bottomPanel, BorderLayout.PAGE_END);
		getContentPane().setPreferredSize(new Dimension(1100, 600));

		setTitle(Lang.instance().getLocalString(I18N.TradeCancelDialog_title));

		// Sizes the dialog around the 1100 by 600 preferred content size set above.
		pack();
	}

	/**
	 * Fills the combo with a blank entry first, then every account of the given type, or every
	 * account when the type is null. The blank entry has an empty account ID, reports itself as
	 * not empty and compares equal to any account. If fetching the accounts fails, the error is
	 * logged and the combo stays empty, because it was cleared first.
	 */
	private void loadAccounts(final AccountCombo combo, final AccountType accountType) {
		try {
			combo.removeAllItems();
			final List<Account> accList = CoreServiceUtils.getAllAccounts();
			final List<Account> accountToCombo = new ArrayList<Account>();

			Account emptyAccount = new Account() {
				@Override
				public boolean isEmptyAccount() {
					return false;
				}

				@Override
				public int compareTo(Account o) {
					return 0;
				}
			};
			emptyAccount.setAccountID("");
			accountToCombo.add(emptyAccount);

			for (final Account account : accList) {
				if (accountType == null || accountType.equals(account.getAccountType())) {
					accountToCombo.add(account);
				}
			}

			combo.setAccounts(accountToCombo);
		} catch (ApplicationException e) {
			log.error("", e);
		}
	}

	/**
	 * Registry key for the operation types array: the two class simple names joined, giving
	 * TradeCancelDialogOperationType.
	 */
	public static final String tradeCancelOperationTypes() {
		return TradeCancelDialog.class.getSimpleName() + OperationType.class.getSimpleName();
	}

	/**
	 * Same key with ComboVisible appended, giving TradeCancelDialogOperationTypeComboVisible.
	 */
	public static final String getOperationTypeComboVisibleKey() {
		return TradeCancelDialog.class.getSimpleName() + OperationType.class.getSimpleName() + "ComboVisible";
	}

	private OperationType[] getOperationTypes() {
		// The registry value is fetched as a plain Object and cast to OperationType[].
		return (OperationType[]) OasisRegistry.instance().get(Object.class, tradeCancelOperationTypes());
	}

	private boolean getOperationTypecomboVisible() {
		// Defaults to true, so the operation type filter is shown unless the registry sets this
		// key to false.
		return OasisRegistry.instance().getBoolean(getOperationTypeComboVisibleKey(), true);
	}

	@SuppressWarnings({"serial", "rawtypes"})
	private void loadOperationTypes(final JComboBox operationTypeCombo) {
		final OperationType[] operationTypes = getOperationTypes();
		final BasicComboBoxRenderer renderer = new BasicComboBoxRenderer() {
			@Override
			public Component getListCellRendererComponent(final JList list, final Object value, final int index,
				final boolean isSelected, final boolean cellHasFocus) {
				if (isSelected) {
					setBackground(list.getSelectionBackground());
					setForeground(list.getSelectionForeground());
					if (-1 < index) {
						list.setToolTipText(((OperationType) operationTypeCombo.getItemAt(index)).getLongName());
					}

				} else {
					setBackground(list.getBackground());
					setForeground(list.getForeground());
				}

				setFont(list.getFont());
				setText((value == null) ? "" : value.toString());
				return this;
			}
		};

		operationTypeCombo.setRenderer(renderer);

		operationTypeCombo.setModel(new DefaultComboBoxModel<OperationType>(operationTypes));
	}

	/**
	 * A wrapper around null comes first as the choice for any segment. After it come internal
	 * segments only.
	 */
	private void loadSegments(final JComboBox<SegmentWrapper> segmentCboBox) {
		List<Segment> segments = SegmentProcessing.instance().getSegments();
		segmentCboBox.addItem(new SegmentWrapper(null));
		for (Segment segment : segments) {
			if (segment.isInternal()) {
				segmentCboBox.addItem(new SegmentWrapper(segment));
			}
		}
	}

	/**
	 * One localized header per enum constant, in ordinal order, so each header's index equals the
	 * ordinal that the column getters and the row reads use.
	 */
	private void loadTopColumnNames() {
		for (TradesToCancelTableProp prop : TradesToCancelTableProp.values()) {
			topColumnNames.add(Lang.instance().getLocalString(TradesToCancelTableProp.class, prop.name()));
		}
	}

	private void loadBottomColumnNames() {
		for (CancelledTradesTableProp prop : CancelledTradesTableProp.values()) {
			bottomColumnNames.add(Lang.instance().getLocalString(CancelledTradesTableProp.class, prop.name()));
		}
	}

	/**
	 * Return the JTableColumn1 property value.
	 * 
	 * @return javax.swing.TableColumn
	 */
	private TableColumn getTopColumn1() {
		// Created on the first call only. Any failure is passed to handleException for logging,
		// and the field keeps whatever was assigned before the failure.
		if (topColumn1 == null) {
			try {
				topColumn1 = new TableColumn();
				topColumn1.setHeaderValue(topColumnNames.get(TradesToCancelTableProp.DATE.ordinal()));
				topColumn1.setModelIndex(TradesToCancelTableProp.DATE.ordinal());
			} catch (final java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return topColumn1;
	}

	/**
	 * Return the JTableColumn2 property value.
	 * 
	 * @return javax.swing.TableColumn
	 */
	private TableColumn getTopColumn2() {
		if (topColumn2 == null) {
			try {
				topColumn2 = new TableColumn();
				topColumn2.setHeaderValue(topColumnNames.get(TradesToCancelTableProp.TRADE_ID.ordinal()));
				topColumn2.setModelIndex(TradesToCancelTableProp.TRADE_ID.ordinal());
			} catch (final java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return topColumn2;
	}

	/**
	 * Return the JTableColumn3 property value.
	 * 
	 * @return javax.swing.TableColumn
	 */
	private TableColumn getTopColumn3() {
		if (topColumn3 == null) {
			try {
				topColumn3 = new TableColumn();
				topColumn3.setHeaderValue(topColumnNames.get(TradesToCancelTableProp.TRADE.ordinal()));
				topColumn3.setModelIndex(TradesToCancelTableProp.TRADE.ordinal());
			} catch (final java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return topColumn3;
	}

	/**
	 * Return the JTableColumn4 property value.
	 * 
	 * @return javax.swing.TableColumn
	 */
	private TableColumn getTopColumn4() {
		if (topColumn4 == null) {
			try {
				topColumn4 = new TableColumn();
				topColumn4.setHeaderValue(topColumnNames.get(TradesToCancelTableProp.CONTRACT.ordinal()));
				topColumn4.setModelIndex(TradesToCancelTableProp.CONTRACT.ordinal());
			} catch (final java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return topColumn4;
	}

	/**
	 * Return the JTableColumn5 property value.
	 * 
	 * @return javax.swing.TableColumn
	 */
	private TableColumn getTopColumn5() {
		if (topColumn5 == null) {
			try {
				topColumn5 = new TableColumn();
				topColumn5.setHeaderValue(topColumnNames.get(TradesToCancelTableProp.ACCOUNT.ordinal()));
				topColumn5.setModelIndex(TradesToCancelTableProp.ACCOUNT.ordinal());
			} catch (final java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return topColumn5;
	}

	/**
	 * Return the JTableColumn6 property value.
	 * 
	 * @return javax.swing.TableColumn
	 */
	private TableColumn getTopColumn6() {
		if (topColumn6 == null) {
			try {
				topColumn6 = new TableColumn();
				topColumn6.setHeaderValue(topColumnNames.get(TradesToCancelTableProp.PRICE.ordinal()));
				topColumn6.setModelIndex(TradesToCancelTableProp.PRICE.ordinal());
			} catch (final java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return topColumn6;
	}

	/**
	 * Return the JTableColumn7 property value.
	 * 
	 * @return javax.swing.TableColumn
	 */
	private TableColumn getTopColumn7() {
		if (topColumn7 == null) {
			try {
				topColumn7 = new TableColumn();
				topColumn7.setHeaderValue(topColumnNames.get(TradesToCancelTableProp.QUANTITY.ordinal()));
				topColumn7.setModelIndex(TradesToCancelTableProp.QUANTITY.ordinal());
			} catch (final java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return topColumn7;
	}

	/**
	 * Return the JTableColumn8 property value.
	 * 
	 * @return javax.swing.TableColumn
	 */
	private TableColumn getTopColumn8() {
		if (topColumn8 == null) {
			try {
				topColumn8 = new TableColumn();
				topColumn8.setHeaderValue(topColumnNames.get(TradesToCancelTableProp.REASON.ordinal()));
				topColumn8.setModelIndex(TradesToCancelTableProp.REASON.ordinal());

				// The combo box given to this column editor starts with no items.
				final javax.swing.DefaultCellEditor cellEditor = new javax.swing.DefaultCellEditor(new javax.swing.JComboBox());
				topColumn8.setCellEditor(cellEditor);
			} catch (final java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return topColumn8;
	}

	/**
	 * Return the JTableColumn9 property value.
	 * 
	 * @return javax.swing.TableColumn
	 */
	private TableColumn getTopColumn9() {
		if (topColumn9 == null) {
			try {
				topColumn9 = new TableColumn();
				topColumn9.setHeaderValue(topColumnNames.get(TradesToCancelTableProp.COMMENT.ordinal()));
				topColumn9.setModelIndex(TradesToCancelTableProp.COMMENT.ordinal());

				// The comment column gets a plain text field as its editor.
				final javax.swing.DefaultCellEditor cellEditor = new javax.swing.DefaultCellEditor(new javax.swing.JTextField());
				topColumn9.setCellEditor(cellEditor);
			} catch (final java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return topColumn9;
	}

	/**
	 * Return the JTableColumn10 property value.
	 * 
	 * @return javax.swing.TableColumn
	 */
	private TableColumn getTopColumn10() {
		if (topColumn10 == null) {
			try {
				topColumn10 = new TableColumn();
				topColumn10.setHeaderValue(topColumnNames.get(TradesToCancelTableProp.INCLUDE.ordinal()));
				topColumn10.setModelIndex(TradesToCancelTableProp.INCLUDE.ordinal());
			} catch (final java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return topColumn10;
	}

	/**
	 * Return the JTableColumn1 property value.
	 * 
	 * @return javax.swing.TableColumn
	 */
	private TableColumn getBottomColumn1() {
		// The lower columns follow the CancelledTradesTableProp ordinals. getNewBottomRow appends
		// values in the same order, and cells are read by ordinal, so the enum, these getters and
		// that method must change together.
		if (bottomColumn1 == null) {
			try {
				bottomColumn1 = new TableColumn();
				bottomColumn1.setHeaderValue(bottomColumnNames.get(CancelledTradesTableProp.DATE.ordinal()));
				bottomColumn1.setModelIndex(CancelledTradesTableProp.DATE.ordinal());
			} catch (final java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return bottomColumn1;
	}

	/**
	 * Return the JTableColumn2 property value.
	 * 
	 * @return javax.swing.TableColumn
	 */
	private TableColumn getBottomColumn2() {
		if (bottomColumn2 == null) {
			try {
				bottomColumn2 = new TableColumn();
				bottomColumn2.setHeaderValue(bottomColumnNames.get(CancelledTradesTableProp.TYPE.ordinal()));
				bottomColumn2.setModelIndex(CancelledTradesTableProp.TYPE.ordinal());
			} catch (final java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return bottomColumn2;
	}

	/**
	 * Return the JTableColumn3 property value.
	 * 
	 * @return javax.swing.TableColumn
	 */
	private TableColumn getBottomColumn3() {
		if (bottomColumn3 == null) {
			try {
				bottomColumn3 = new TableColumn();
				bottomColumn3.setHeaderValue(bottomColumnNames.get(CancelledTradesTableProp.STATUS.ordinal()));
				bottomColumn3.setModelIndex(CancelledTradesTableProp.STATUS.ordinal());
			} catch (final java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return bottomColumn3;
	}

	/**
	 * Return the JTableColumn4 property value.
	 * 
	 * @return javax.swing.TableColumn
	 */
	private TableColumn getBottomColumn4() {
		if (bottomColumn4 == null) {
			try {
				bottomColumn4 = new TableColumn();
				bottomColumn4.setHeaderValue(bottomColumnNames.get(CancelledTradesTableProp.TRADE_ID.ordinal()));
				bottomColumn4.setModelIndex(CancelledTradesTableProp.TRADE_ID.ordinal());
			} catch (final java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return bottomColumn4;
	}

	/**
	 * Return the JTableColumn5 property value.
	 * 
	 * @return javax.swing.TableColumn
	 */
	private TableColumn getBottomColumn5() {
		if (bottomColumn5 == null) {
			try {
				bottomColumn5 = new TableColumn();
				bottomColumn5.setHeaderValue(bottomColumnNames.get(CancelledTradesTableProp.TRADE.ordinal()));
				bottomColumn5.setModelIndex(CancelledTradesTableProp.TRADE.ordinal());
			} catch (final java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return bottomColumn5;
	}

	/**
	 * Return the JTableColumn6 property value.
	 * 
	 * @return javax.swing.TableColumn
	 */
	private TableColumn getBottomColumn6() {
		if (bottomColumn6 == null) {
			try {
				bottomColumn6 = new TableColumn();
				bottomColumn6.setHeaderValue(bottomColumnNames.get(CancelledTradesTableProp.CONTRACT.ordinal()));
				bottomColumn6.setModelIndex(CancelledTradesTableProp.CONTRACT.ordinal());
			} catch (final java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return bottomColumn6;
	}

	/**
	 * Return the JTableColumn7 property value.
	 * 
	 * @return javax.swing.TableColumn
	 */
	private TableColumn getBottomColumn7() {
		if (bottomColumn7 == null) {
			try {
				bottomColumn7 = new TableColumn();
				bottomColumn7.setHeaderValue(bottomColumnNames.get(CancelledTradesTableProp.ACCOUNT.ordinal()));
				bottomColumn7.setModelIndex(CancelledTradesTableProp.ACCOUNT.ordinal());
			} catch (final java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return bottomColumn7;
	}

	/**
	 * Return the JTableColumn8 property value.
	 * 
	 * @return javax.swing.TableColumn
	 */
	private TableColumn getBottomColumn8() {
		if (bottomColumn8 == null) {
			try {
				bottomColumn8 = new TableColumn();
				bottomColumn8.setHeaderValue(bottomColumnNames.get(CancelledTradesTableProp.PRICE.ordinal()));
				bottomColumn8.setModelIndex(CancelledTradesTableProp.PRICE.ordinal());
			} catch (final java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return bottomColumn8;
	}

	/**
	 * Return the JTableColumn9 property value.
	 * 
	 * @return javax.swing.TableColumn
	 */
	private TableColumn getBottomColumn9() {
		if (bottomColumn9 == null) {
			try {
				bottomColumn9 = new TableColumn();
				bottomColumn9.setHeaderValue(bottomColumnNames.get(CancelledTradesTableProp.QUANTITY.ordinal()));
				bottomColumn9.setModelIndex(CancelledTradesTableProp.QUANTITY.ordinal());
			} catch (final java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return bottomColumn9;
	}

	/**
	 * Return the JTableColumn10 property value.
	 * 
	 * @return javax.swing.TableColumn
	 */
	private TableColumn getBottomColumn10() {
		if (bottomColumn10 == null) {
			try {
				bottomColumn10 = new TableColumn();
				bottomColumn10.setHeaderValue(bottomColumnNames.get(CancelledTradesTableProp.REASON.ordinal()));
				bottomColumn10.setModelIndex(CancelledTradesTableProp.REASON.ordinal());
			} catch (final java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return bottomColumn10;
	}

	/**
	 * Return the JTableColumn11 property value.
	 * 
	 * @return javax.swing.TableColumn
	 */
	private TableColumn getBottomColumn11() {
		if (bottomColumn11 == null) {
			try {
				bottomColumn11 = new TableColumn();
				bottomColumn11.setHeaderValue(bottomColumnNames.get(CancelledTradesTableProp.COMMENT.ordinal()));
				bottomColumn11.setModelIndex(CancelledTradesTableProp.COMMENT.ordinal());
			} catch (final java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return bottomColumn11;
	}

	private void handleException(final java.lang.Throwable exception) {
		log.error("", exception);
	}

	/**
	 * Sends only the selected operation type and account to the model. The segment is used only by
	 * the local filter in applyTopFilterFor. The look and feel is then applied again.
	 */
	public void doUpdate() {
		log.info("doUpdate()");
		SwingTools.checkEDT(log);
		model.askForData(
			(OperationType) topOperationTypeCombo.getSelectedItem(),
			(Account) topAccountCombo.getSelectedItem());
		updateLookAndFeelTheme(GUIConnectionAdmin.getInstance().getMainWindow().getTheme());
		log.debug(".. doUpdate() completed.");
	}

	/**
	 * Installs the theme and a new Plastic XP look and feel through UIManager, which applies to
	 * the whole application, then refreshes only this dialog's component tree. An unsupported look
	 * and feel leaves the previous one in place.
	 */
	private void updateLookAndFeelTheme(final PlasticTheme aTheme) {
		PlasticXPLookAndFeel.setPlasticTheme(aTheme);
		final PlasticXPLookAndFeel lookAndFeel = new PlasticXPLookAndFeel();
		try {
			UIManager.setLookAndFeel(lookAndFeel);
		} catch (UnsupportedLookAndFeelException e) {
			// Ignore
		}
		SwingUtilities.updateComponentTreeUI(this);
	}

	private void applyTopFilterFor(final String account, final String segment, final String operationType) {
		SwingTools.checkEDT(log);
		// With no account, no segment and no operation type (or ALL), the model is pointed at
		// topDataVector itself rather than a copy. addTopTrade and getSelectedTrades detect this
		// case by identity.
		if (((account == null) || (account.isEmpty())) && ((segment == null) || (segment.isEmpty()))
			&& ((operationType == null) || (operationType.equals(OperationType.ALL.getShortName())))) {
			topTableModel.setDataVector(topDataVector, topColumnNames);
			topTableModel.fireTableDataChanged();
		} else {
			filterThis(topDataVector, account, segment, operationType, topTableModel, topColumnNames,
				TradesToCancelTableProp.ACCOUNT.ordinal(), TradesToCancelTableProp.CONTRACT.ordinal(),
				TradesToCancelTableProp.TRADE.ordinal());
		}
		// Timers are updated for every trade in topDataByStamp, not only for the rows the filter
		// leaves visible.
		model.updateTimers(topDataByStamp.keySet());
	}

	@SuppressWarnings( {"rawtypes", "unchecked"})
	private void filterThis(final Vector<Vector<Object>> data, final String account, final String segment,
		final String operationType, final DefaultTableModel model, final Vector<String> columnames, final int idxForAccCol,
		final int idxForSegmCol, final int idxForOperCol) {
		final Vector<Vector<Object>> result = new Vector<Vector<Object>>();
		for (final Enumeration<Vector<Object>> e = data.elements(); e.hasMoreElements();) {
			Vector<Object> row = e.nextElement();
			String tableAccount = (String) row.get(idxForAccCol);
			String tableSegment = "";
			try {
				// The segment comes from the product found for the contract cell. An unknown
				// product leaves it empty, so such a row passes only when no segment filter is
				// set.
				tableSegment = pSrv.getProduct((String) row.get(idxForSegmCol)).getSegmentName();
			} catch (NoSuchProductException e1) {
			}
			String tableOperationType = (String) row.get(idxForOperCol);
			// A row is dropped if any filter that is set fails. The account must be equal, the
			// segment must be equal, and for an operation type other than ALL the trimmed TRADE
			// text must end with its short name. OPERATION is looser: it drops only rows whose
			// text ends with the short name of QUOTED_TRADE and whose trimmed text does not end
			// with the short name of OPERATION.
			if (!((account != null && !account.isEmpty() && !tableAccount.equals(account) ||
				(segment != null && !segment.isEmpty() && !tableSegment.equals(segment)) ||
			(operationType != null && !operationType.isEmpty() && !operationType.equals(OperationType.ALL.getShortName())
				&& (!operationType.equals(OperationType.OPERATION.getShortName()) || tableOperationType.endsWith(OperationType.QUOTED_TRADE.getShortName()))
				&& !tableOperationType.trim().endsWith(operationType))))) {
				result.add(row);
			}
		}
		// After this, the model's vector is a new one rather than topDataVector, so addTopTrade
		// takes its two-vector path.
		model.setDataVector(result, columnames);
		model.fireTableDataChanged();
	}

	/**
	 * Returns the map itself, not a copy.
	 */
	protected HashMap<AvailableTrade, Vector<Object>> getTopDataByStamp() {
		return topDataByStamp;
	}

	/**
	 * Queued on the Swing thread. Empties the upper table and forgets every upper trade; the lower
	 * table is left as it is.
	 */
	public void cleanTableModel() {
		SwingTools.invokeLater(new Runnable() {
			@Override
			public void run() {
				cleanUpTable();
				topDataByStamp.clear();
			}
		});
	}

	private void cleanUpTable() {
		// The model gets one fresh empty vector and topDataVector another. Until the next filter
		// call the two differ, and addTopTrade appends each new row to both.
		topTableModel.setDataVector(new Vector(), topColumnNames);
		topDataVector = new Vector<Vector<Object>>();
		topTableModel.fireTableDataChanged();
	}

	/**
	 * Queued on the Swing thread. A trade whose row cannot be built is logged and not added.
	 */
	public void addTopTrade(final AvailableTrade trade) {
		SwingTools.invokeLater(new Runnable() {
			@Override
			public void run() {
				log.debug("addTopTrade()");
				Vector<Object> newRow;
				try {
					newRow = getNewTopRow(trade);
				} catch (ApplicationException e) {
					log.error("", e);
					return;
				}
				topDataByStamp.put(trade, newRow);
				Vector<Object> row = topDataByStamp.get(trade);
				// When the model shows topDataVector itself, one append and an insert event are
				// enough. Otherwise the row goes through addRow into the shown vector and is
				// appended separately to topDataVector.
				if ((Object) topTableModel.getDataVector() == topDataVector) {
					topDataVector.add(row);
					topTableModel.fireTableRowsInserted(topDataVector.size() - 1, topDataVector.size() - 1);
				} else {
					topTableModel.addRow(row);
					topDataVector.add(row);
				}
			}
		});
	}

	/**
	 * Values must be appended in TradesToCancelTableProp ordinal order, since every cell access
	 * goes by ordinal. Reason starts as TradeCancelReason_Other, comment as empty and include as
	 * false.
	 */
	private Vector<Object> getNewTopRow(AvailableTrade availableTrade) throws ApplicationException {
		Vector<Object> vec = new Vector<Object>();
		vec.add(availableTrade.getDate());
		vec.add(availableTrade.getTradeId());
		// The TRADE cell joins operation and status with a space, and filterThis matches operation
		// types against the end of this text.
		vec.add(availableTrade.getOperation() + " " + availableTrade.getStatus());
		vec.add(availableTrade.getContract());
		vec.add(availableTrade.getAccount());
		vec.add(Formatter.formatPriceSizeString(availableTrade.getPrice()));
		vec.add(Formatter.formatPriceSizeString(availableTrade.getQuantity()));
		vec.add(TradeCancelReason.TradeCancelReason_Other);
		vec.add("");
		vec.add(Boolean.FALSE);
		return vec;
	}

	/**
	 * The DATE cell holds the current time, not the trade's own date.
	 */
	private Vector<Object> getNewBottomRow(AvailableTrade availableTrade, String type) throws ApplicationException {
		Vector<Object> vec = new Vector<Object>();
		vec.add(TimeUtils.getTimeString(new Date().getTime()));
		vec.add(type);
		vec.add(availableTrade.getStatus());
		vec.add(availableTrade.getTradeId());
		vec.add(availableTrade.getOperation());
		vec.add(availableTrade.getContract());
		vec.add(availableTrade.getAccount());
		vec.add(Formatter.formatPriceSizeString(availableTrade.getPrice()));
		vec.add(Formatter.formatPriceSizeString(availableTrade.getQuantity()));
		// The comment is split at the first '|'. R|abc gives the localized text for key R and the
		// comment abc, R| gives an empty comment, a|b|c gives a and b|c, and a comment without '|'
		// is used whole for both cells.
		String reason = availableTrade.getComment().split("\\|")[0];
		vec.add(Lang.instance().getLocalString(reason));
		vec.add(availableTrade.getComment().substring(availableTrade.getComment().indexOf("|") + 1,
			availableTrade.getComment().length()));
		return vec;
	}

	private boolean validComment(Vector<Object> row) {
		final int MAX_LENGTH = 140;
		if (row.get(TradesToCancelTableProp.COMMENT.ordinal()) != null
			&& row.get(TradesToCancelTableProp.COMMENT.ordinal()).toString().trim().length() > MAX_LENGTH) {
			bottomErrorLabel.setText(String.format(Lang.instance().getLocalString(I18N.TradeCancelError_commentTooLong),
				MAX_LENGTH,
				row.get(TradesToCancelTableProp.COMMENT.ordinal()).toString().trim().length()));
			return false;
		}

		if (row.get(TradesToCancelTableProp.REASON.ordinal()).toString().equals(
			Lang.instance().getLocalString(TradeCancelReason.TradeCancelReason_Other.name()))) {
			if (row.get(TradesToCancelTableProp.COMMENT.ordinal()) == null
				|| row.get(TradesToCancelTableProp.COMMENT.ordinal()).toString().trim().isEmpty()) {
				bottomErrorLabel.setText(Lang.instance().getLocalString(I18N.TradeCancelError_invalidComment));
				return false;
			}
		}
		return true;
	}

	/**
	 * Takes the ticked rows from the master list and groups their trades by trade id. It then
	 * removes them from the upper table and inserts copies into the lower one as sent and pending,
	 * and returns the groups. A row's trade is found by its position among the keys of
	 * topDataByStamp, so the map and topDataVector must be in the same order.
	 */
	public Map<String, Pair<AvailableTrade>> getSelectedTrades() {
		Map<String, Pair<AvailableTrade>> trades = new HashMap<String, Pair<AvailableTrade>>();

		Iterator<Vector<Object>> it = topDataVector.iterator();
		Collection<Vector<Object>> vectorsToRemove = new ArrayList<Vector<Object>>();
		List<AvailableTrade> tradesToRemove = new ArrayList<AvailableTrade>();

		int i = 0;
		while (it.hasNext()) {
			Vector<Object> row = it.next();
			if ((Boolean) row.get(TradesToCancelTableProp.INCLUDE.ordinal())) {
				String tradeId = row.get(TradesToCancelTableProp.TRADE_ID.ordinal()).toString();
				// i counts every row, ticked or not, so it stays aligned with the map's key order.
				AvailableTrade trade = (AvailableTrade) topDataByStamp.keySet().toArray()[i];
				// Rows with the same trade id but different accounts join one Pair: the first
				// creates it, and later ones are added to it.
				Pair<AvailableTrade> pair = trades.get(tradeId);
				if (pair == null) {
					pair = new Pair<AvailableTrade>(trade);
					trades.put(tradeId, pair);
				} else {
					pair.add(trade);
				}
				vectorsToRemove.add(row);
				tradesToRemove.add(trade);
			}
			i++;
		}
		for (Vector v : vectorsToRemove) {
			topDataVector.remove(v);
			// When a filter is active, the shown vector is a separate Vector holding the same
			// rows, so the row must be removed there as well.
			if ((Object) topTableModel.getDataVector() != topDataVector) {
				topTableModel.getDataVector().remove(v);
			}
		}

		for (AvailableTrade at : tradesToRemove) {
			topDataByStamp.remove(at);
		}

		// Reversing before inserting each row at position 0 keeps the original order: for A then
		// B, B is inserted first and A then goes above it, giving A, B.
		Collections.reverse(tradesToRemove);

		for (AvailableTrade t : tradesToRemove) {
			// The copy gets the current time, a pending status and the trade id with every T
			// removed, which is the form the lower-table callbacks compare against.
			AvailableTrade newt = new AvailableTrade(TimeUtils.getTimeString(new Date().getTime()), Lang.instance()
				.getLocalString(I18N.pending), t.getTradeId().replace("T", ""), t.getOperation(), t.getContract(),
				t.getAccount(), t.getPrice(), t.getQuantity(), t.getTradeType(), t.getSide(), t.getOrderId(),
				t.getComment());
			Vector<Object> newRow;
			try {
				newRow = getNewBottomRow(newt, Lang.instance().getLocalString(I18N.sent));
			} catch (ApplicationException e) {
				log.error("", e);
				// On failure the caller receives null; the upper rows have already been removed by
				// this point.
				return null;
			}
			bottomDataByStamp.put(newt, newRow);
			Vector<Object> row = bottomDataByStamp.get(newt);
			bottomTableModel.insertRow(0, row);
		}

		topTableModel.fireTableDataChanged();
		bottomTableModel.fireTableDataChanged();

		// Clears any message left in the error label.
		bottomErrorLabel.setText("");

		return trades;
	}

	public void filterData() {
		SwingTools.invokeLater(new Runnable() {
			@Override
			public void run() {
				Account topAccount = (Account) topAccountCombo.getSelectedItem();
				SegmentWrapper topWrapper = (SegmentWrapper) topSegmentCombo.getSelectedItem();
				// A null account selection becomes an empty id, which applyTopFilterFor treats as
				// no account filter. The segment id comes from the selected wrapper; the first
				// wrapper holds null.
				String topSegment = topWrapper.getSegmentId();
				String topId = topAccount == null ? "" : topAccount.getID();
				OperationType topOperationType = (OperationType) topOperationTypeCombo.getSelectedItem();
				applyTopFilterFor(topId, topSegment, topOperationType.getShortName());
			}
		});
	}

	/**
	 * Every bottom row with this id (events carry it "T"-prefixed, bottom rows without) gets the current time and accepted or declined. The reorder
	 * then moves those rows to the top.
	 */
	public void onCancellation(final String tradeId, final boolean accepted) {
		SwingTools.invokeLater(new Runnable() {
			@Override
			public void run() {
				SwingTools.checkEDT();
				for (Vector<Object> v : bottomDataVector) {
					if (v.get(CancelledTradesTableProp.TRADE_ID.ordinal()).equals(tradeId.replace("T", ""))) {
						v.set(CancelledTradesTableProp.DATE.ordinal(), TimeUtils.getTimeString(new Date().getTime()));
						v.set(CancelledTradesTableProp.STATUS.ordinal(),
							Lang.instance().getLocalString(accepted ? I18N.accepted : I18N.declined));
					}
				}

				// reorder sorts bottomDataVector in place, and that vector is the lower model's
				// storage, so the event below only has to repaint.
				reorder(bottomDataVector);

				bottomTableModel.fireTableDataChanged();
			}
		});
	}

	/**
	 * Upper rows and map entries whose trade id equals tradeId exactly, without removing the T,
	 * are taken out. A received, pending row with the T-stripped id is then added to the top of
	 * the lower table.
	 */
	public void onCancellationRequest(final String tradeId, final String operation, final String contract,
		final String account, final String price, final String quantity, final String tradeType, final Side side,
		final String orderId, final String comment) {
		SwingTools.invokeLater(new Runnable() {
			@Override
			public void run() {
				SwingTools.checkEDT();
				Collection<Vector> vectorsToRemove = new ArrayList<Vector>();
				Collection<AvailableTrade> tradesToRemove = new ArrayList<AvailableTrade>();
				for (Vector v : topDataVector) {
					if (v.get(TradesToCancelTableProp.TRADE_ID.ordinal()).equals(tradeId)) {
						vectorsToRemove.add(v);
					}
				}
				for (AvailableTrade at : topDataByStamp.keySet()) {
					if (at.getTradeId().equals(tradeId)) {
						tradesToRemove.add(at);
					}
				}
				// Entries are collected first and removed after the loops, because removing them
				// while iterating would throw ConcurrentModificationException.
				for (AvailableTrade at : tradesToRemove) {
					topDataByStamp.remove(at);
				}
				for (Vector v : vectorsToRemove) {
					topDataVector.remove(v);
				}
				AvailableTrade t = new AvailableTrade(TimeUtils.getTimeString(new Date().getTime()), Lang.instance()
					.getLocalString(I18N.pending), tradeId.replace("T", ""), operation, contract, account, price,
					quantity, tradeType, side, orderId, comment);
				Vector<Object> newRow;
				try {
					newRow = getNewBottomRow(t, Lang.instance().getLocalString(I18N.received));
				} catch (ApplicationException e) {
					log.error("", e);
					return;
				}
				bottomDataByStamp.put(t, newRow);
				Vector<Object> row = bottomDataByStamp.get(t);
				// Inserting at row 0 puts the newest request first, which matches reorder's order.
				bottomTableModel.insertRow(0, row);
				topTableModel.fireTableDataChanged();
				bottomTableModel.fireTableDataChanged();
			}
		});
	}

	/**
	 * Unticks every master row whose trade id equals tradeId exactly; the rows themselves stay in
	 * the table.
	 */
	public void onRequestTimeout(final String tradeId) {
		SwingTools.invokeLater(new Runnable() {
			@Override
			public void run() {
				SwingTools.checkEDT();
				log.info("onRequestTimeout(" + tradeId + ")");
				for (Vector<Object> v : topDataVector) {
					if (v.get(TradesToCancelTableProp.TRADE_ID.ordinal()).equals(tradeId)) {
						v.set(TradesToCancelTableProp.INCLUDE.ordinal(), false);
					}
				}
				// A filtered view holds the same row objects, so it shows these rows unticked as
				// well.
				topTableModel.fireTableDataChanged();
			}
		});
	}

	/**
	 * Every bottom row with this id (events carry it "T"-prefixed, bottom rows without) is marked timed out with the current time, then moved to the
	 * top by the reorder.
	 */
	public void onResponseTimeout(final String tradeId) {
		SwingTools.invokeLater(new Runnable() {
			@Override
			public void run() {
				SwingTools.checkEDT();
				for (Vector<Object> v : bottomDataVector) {
					if (v.get(CancelledTradesTableProp.TRADE_ID.ordinal()).equals(tradeId.replace("T", ""))) {
						v.set(CancelledTradesTableProp.STATUS.ordinal(), Lang.instance().getLocalString(I18N.timeout));
						v.set(CancelledTradesTableProp.DATE.ordinal(), TimeUtils.getTimeString(new Date().getTime()));
					}
				}
				reorder(bottomDataVector);
				bottomTableModel.fireTableDataChanged();
			}
		});

	}

	@SuppressWarnings("unchecked")
	private void reorder(Vector bottomDataVector) {
		Collections.sort(bottomDataVector, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				Vector<Object> vo1 = (Vector<Object>) o1;
				Vector<Object> vo2 = (Vector<Object>) o2;
				int res = ((String) vo1.get(CancelledTradesTableProp.DATE.ordinal())).compareTo((String) vo2.get(CancelledTradesTableProp.DATE.ordinal()));
				if (res == 0) {
					// A row counts as buy only when its TRADE cell exactly equals the localized
					// buy operation text.
					boolean buy1 = vo1.get(CancelledTradesTableProp.TRADE.ordinal()).equals(Lang.instance().getLocalString(I18N.buyOperation));
					boolean buy2 = vo2.get(CancelledTradesTableProp.TRADE.ordinal()).equals(Lang.instance().getLocalString(I18N.buyOperation));
					return buy1 == buy2 ? 0 : (buy1 ? -1 : 1);
				}
				return res;
			}
		});

		// most recent first
		Collections.reverse(bottomDataVector);
	}
}
