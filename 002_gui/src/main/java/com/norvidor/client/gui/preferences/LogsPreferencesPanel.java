/*
 * Builds a Swing settings panel for application logging, FIX logging, profiling, queue tracing and
 * delay tracking, and moves values between its controls and a LogsPreferencesEditor. The
 * constructor lays out a titled panel holding up to three boxes. The third box holds the
 * delay-tracking checkboxes and limit fields, and it is placed only when
 * MainWindow.testViewsEnabled() is true, although its controls are always created.
 * matchGuiToStoredPreferences and matchGuiToDefaultPreferences copy values from the editor into
 * the controls, and the public is/get methods read the current control state back out. Every
 * control exists once the constructor returns, so any of these methods can be called right after
 * it.
 */
package com.norvidor.client.gui.preferences;

import com.norvidor.client.configuration.exceptions.ConfigurationException;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;
import com.norvidor.client.preferences.LogOutputType;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.border.TitledBorder;

public class LogsPreferencesPanel extends javax.swing.JPanel implements
		PreferencesPanelInterface {

	private static final long serialVersionUID = 1L;
	/**
	 * Instance field initializers run before the constructor body, so these localized texts are
	 * already set when initComponents uses them for borders, labels and checkbox captions; each
	 * panel looks them up through Lang once, at construction.
	 */
	private final String APPLICATION_LOGGING = Lang.instance()
			.getLocalString(I18N.GlobalPrefsEditor_logs_applicationLogs);
	private final String LOG_LEVEL = Lang.instance()
			.getLocalString(I18N.GlobalPrefsEditor_logs_level);
	private final String LOG_OUTPUT = Lang.instance()
			.getLocalString(I18N.GlobalPrefsEditor_logs_output);
	private final String FIX_LOGS = Lang.instance()
			.getLocalString(I18N.GlobalPrefsEditor_logs_fixLogs);
	private final String ENABLE_FIX_LOGS = Lang.instance()
			.getLocalString(I18N.GlobalPrefsEditor_logs_enableFixLogs);
	private final String ENABLE_PROFILING = Lang.instance()
			.getLocalString(I18N.GlobalPrefsEditor_logs_enableProfiling);
	private final String ENABLE_PROFILING_MD = Lang.instance()
			.getLocalString(I18N.GlobalPrefsEditor_logs_enableProfilingMD);
	private final String ENABLE_PROFILING_POS = Lang.instance()
			.getLocalString(I18N.GlobalPrefsEditor_logs_enableProfilingPOS);
	private final String ENABLE_QUEUE_TRACING = Lang.instance()
			.getLocalString(I18N.GlobalPrefsEditor_logs_enableQueueTracing);
	private final String FIX_LOGS_DISCLAIMER = Lang.instance()
			.getLocalString(I18N.GlobalPrefsEditor_logs_fixLogsDisclaimer);
	private final String FIX_LOGS_TITLE = Lang.instance()
			.getLocalString(I18N.GlobalPrefsEditor_logs_title);
	private final String DELAY_TRACKING_TITLE = Lang.instance()
			.getLocalString(I18N.GlobalPrefsEditor_logs_delayTrackingTitle);
	private final String DELAY_TRACKING_ORDERS = Lang.instance()
			.getLocalString(I18N.GlobalPrefsEditor_logs_delayTrackingOrders);
	private final String DELAY_TRACKING_MD = Lang.instance()
			.getLocalString(I18N.GlobalPrefsEditor_logs_delayTrackingMarketData);

	/**
	 * Source of the stored and default values read by the two matchGui methods; the panel only
	 * reads from it and never writes to it.
	 */
	private LogsPreferencesEditor editor;

	/**
	 * Created in buildTopPanel but captioned and laid out in buildBottomPanel, where it shows the
	 * ENABLE_FIX_LOGS text.
	 */
	private JCheckBox enableDebuggingLogCheckBox = null;
	private JCheckBox enableProfilingCheckBox;
	private JCheckBox enableProfilingMDCheckBox;
	private JCheckBox enableProfilingPOSCheckBox = null;
	private JCheckBox enableQueueTracingCheckBox = null;
	private JComboBox<String> appLogLevelCombo = null;
	private JComboBox<String> appLogOutputTypeCombo = null;
	
	/**
	 * Package-private delay-tracking controls, built by buildTrackingPanel even when that box is
	 * not placed, so matchGuiToStoredPreferences and the tracking getters can use them in either
	 * layout mode.
	 */
	JCheckBox trackingOrdersCheckBox = null;
	JCheckBox trackingMarketDataCheckBox = null;
	/**
	 * Each line pairs a limit field with a render-limit field for the same stream; the matching
	 * getters parse their text.
	 */
	JTextField trackingOrdersField, trackingOrdersRenderField = null;
	JTextField trackingMarketDataField, trackingMarketDataRenderField = null;

	/**
	 * Building the controls does not read from the editor; until matchGuiToStoredPreferences runs,
	 * the panel shows initial state: INFO, the first output type, unchecked boxes and empty
	 * fields.
	 */
	public LogsPreferencesPanel(LogsPreferencesEditor gEditor) {
		editor = gEditor;
		initComponents();
	}

	private void initComponents() {
		placeTitlePanel();
	}

	/**
	 * Wraps the title panel in fixed 10-pixel gaps on every side; the title panel may stretch to
	 * Short.MAX_VALUE on both axes, so it fills whatever size this panel is given.
	 */
	private void placeTitlePanel() {
		JPanel titlePanel = buildTitlePanel();
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createSequentialGroup()
				.addContainerGap(10, 10).addComponent(titlePanel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addContainerGap(10, 10));
		layout.setVerticalGroup(layout.createSequentialGroup().addContainerGap(10, 10)
				.addComponent(titlePanel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGap(10));
	}

	/**
	 * Builds the outer titled border with white title text, then stacks the inner boxes inside it.
	 */
	private JPanel buildTitlePanel() {
		JPanel titlePanel = new JPanel();
		titlePanel.setBorder(BorderFactory.createTitledBorder(null,
				FIX_LOGS_TITLE, TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, FontUtil.TITLE_FONT, new Color(
						255, 255, 255)));
		// Order matters: buildTopPanel creates the five checkboxes that buildBottomPanel then
		// captions and places, so swapping these two calls would throw NullPointerException.
		JPanel topBox = buildTopPanel();
		JPanel bottomBox = buildBottomPanel();
		JPanel trackingBox = buildTrackingPanel();		
		GroupLayout layout = new GroupLayout(titlePanel);
		titlePanel.setLayout(layout);
		// Both branches share the top and bottom boxes; the test-views branch also stacks the
		// tracking box below them after another container gap. Each box can stretch horizontally
		// from a 406-pixel preferred width, the 36-pixel gap keeps the column at least that wide,
		// and vertically each box never grows past its preferred height.
		if (MainWindow.testViewsEnabled()) {
			layout.setHorizontalGroup(layout.createSequentialGroup()
					.addContainerGap(10, 10)
					.addGroup(layout.createParallelGroup(Alignment.LEADING)
							.addGap(36, 36, 36)
							.addComponent(topBox, 0, 406, Short.MAX_VALUE)
							.addComponent(bottomBox, 0, 406, Short.MAX_VALUE)
							.addComponent(trackingBox, 0, 406, Short.MAX_VALUE))
					.addContainerGap(10, 10));
			
			layout.setVerticalGroup(layout.createSequentialGroup()
					.addContainerGap(10, 10)
					.addComponent(topBox, 0, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(10)
					.addComponent(bottomBox, 0, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(10, 10)
					.addComponent(trackingBox, 0, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
			
		} else {
			layout.setHorizontalGroup(layout.createSequentialGroup()
					.addContainerGap(10, 10)
					.addGroup(layout.createParallelGroup(Alignment.LEADING)
							.addGap(36, 36, 36)
							.addComponent(topBox, 0, 406, Short.MAX_VALUE)
							.addComponent(bottomBox, 0, 406, Short.MAX_VALUE))
					.addContainerGap(10, 10));
			
			layout.setVerticalGroup(layout.createSequentialGroup()
					.addContainerGap(10, 10)
					.addComponent(topBox, 0, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addGap(10)
					.addComponent(bottomBox, 0, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(10, 10));
			
		}
		
		return titlePanel;
	}

	private JPanel buildTopPanel() {

		// The combo takes its preferred height from the still-empty combo and a fixed 200-pixel
		// preferred width, so its width does not follow the longest entry loaded later.
		appLogLevelCombo = new JComboBox<>();
		appLogLevelCombo.setPreferredSize(new Dimension(200, (int) appLogLevelCombo
				.getPreferredSize().getHeight()));
		appLogOutputTypeCombo = new JComboBox<>();
		appLogOutputTypeCombo.setPreferredSize(new Dimension(200, (int) appLogOutputTypeCombo
				.getPreferredSize().getHeight()));
		enableDebuggingLogCheckBox = new JCheckBox();
		enableProfilingCheckBox = new JCheckBox();
		enableProfilingMDCheckBox = new JCheckBox();
		enableProfilingPOSCheckBox = new JCheckBox();
		enableQueueTracingCheckBox = new JCheckBox();
		final JLabel appLogLevelLabel = new JLabel();
		final JLabel logOutputLabel = new JLabel();

		// These seven strings are the only levels the combo can show. DefaultComboBoxModel selects
		// its first entry, so a new panel starts at INFO, and a stored level is selected only when
		// its text equals one of these strings.
		appLogLevelCombo.setModel(new DefaultComboBoxModel<>(
				new String[] { "INFO", "DEBUG", "WARN", "ERROR", "FATAL", "ALL", "OFF" }));

		appLogLevelLabel.setForeground(new Color(255, 255, 255));
		appLogLevelLabel.setText(LOG_LEVEL);

		logOutputLabel.setForeground(new Color(255, 255, 255));
		logOutputLabel.setText(LOG_OUTPUT);

		// Entries are the toString forms of three LogOutputType constants, so the combo holds text
		// rather than enum values, and stored output types are matched by that same text.
		appLogOutputTypeCombo.setModel(new DefaultComboBoxModel<>(
				new String[] {
						LogOutputType.CONSOLE.toString(),
						LogOutputType.FILE.toString(),
						LogOutputType.FILE_PLUS_CONSOLE.toString() }));

		JPanel topBox = new JPanel();
		topBox.setBorder(BorderFactory.createTitledBorder(null,
				APPLICATION_LOGGING, TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, FontUtil.NORMAL_FONT,
				new Color(255, 255, 255)));
		topBox.setForeground(new Color(255, 255, 255));
		GroupLayout topLayout = new GroupLayout(topBox);
		topBox.setLayout(topLayout);

		// Labels share one column and combos a second column after an unrelated-component gap;
		// combos stay at their 200-pixel preferred width, followed by a fixed 157-pixel gap.
		topLayout.setHorizontalGroup(topLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(topLayout.createParallelGroup(Alignment.LEADING, false)
						.addComponent(logOutputLabel,
								GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)
						.addComponent(appLogLevelLabel,
								GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(topLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(appLogLevelCombo, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addComponent(appLogOutputTypeCombo, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE))
				.addGap(157, 157, 157));

		// The level row sits above the output row, each label baseline-aligned with its combo,
		// with 11 pixels below the last row.
		topLayout.setVerticalGroup(topLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(topLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(appLogLevelLabel)
						.addComponent(appLogLevelCombo, GroupLayout.DEFAULT_SIZE,
								GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(topLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(appLogOutputTypeCombo)
						.addGap(15, 15, 15)
						.addComponent(logOutputLabel))
				.addGap(11, 11, 11));
		return topBox;
	}

	/**
	 * Only captions and places the checkboxes made in buildTopPanel, so it must run after that
	 * method; the disclaimer label is local to this box.
	 */
	private JPanel buildBottomPanel() {
		final JLabel tipLabel = new JLabel();

		enableDebuggingLogCheckBox.setForeground(new Color(255, 255, 255));
		enableDebuggingLogCheckBox.setText(ENABLE_FIX_LOGS);
		enableProfilingCheckBox.setForeground(new Color(255, 255, 255));
		enableProfilingCheckBox.setText(ENABLE_PROFILING);
		
		enableProfilingMDCheckBox.setForeground(new Color(255, 255, 255));
		enableProfilingMDCheckBox.setText(ENABLE_PROFILING_MD);
		
		enableProfilingPOSCheckBox.setForeground(new Color(255, 255, 255));
		enableProfilingPOSCheckBox.setText(ENABLE_PROFILING_POS);
		
		enableQueueTracingCheckBox.setForeground(new Color(255, 255, 255));
		enableQueueTracingCheckBox.setText(ENABLE_QUEUE_TRACING);

		tipLabel.setForeground(new Color(255, 255, 255));
		tipLabel.setText(FIX_LOGS_DISCLAIMER);

		JPanel bottomBox = new JPanel();
		bottomBox.setBorder(BorderFactory.createTitledBorder(null, FIX_LOGS,
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, FontUtil.NORMAL_FONT,
				new Color(255, 255, 255)));
		bottomBox.setForeground(new Color(255, 255, 255));
		
		GroupLayout bottomLayout = new GroupLayout(bottomBox);
		bottomBox.setLayout(bottomLayout);
		// One left-aligned column holds the five checkboxes and then the disclaimer label; only
		// the label may widen to Short.MAX_VALUE, so long disclaimer text can use the full box
		// width.
		bottomLayout.setHorizontalGroup(bottomLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				bottomLayout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								bottomLayout
										.createParallelGroup(
												GroupLayout.Alignment.LEADING)
										.addComponent(
												enableDebuggingLogCheckBox)
										.addComponent(
												enableProfilingCheckBox)
										.addComponent(
												enableProfilingMDCheckBox)
										.addComponent(
												enableProfilingPOSCheckBox)										
										.addComponent(
												enableQueueTracingCheckBox)
										.addComponent(
												tipLabel,
												0,
												GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE))));
		// Vertically the checkboxes stack with fixed 10-pixel gaps and may each grow when the box
		// is taller, while the label stays at its preferred height at the bottom.
		bottomLayout.setVerticalGroup(bottomLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING)
				.addGroup(
						bottomLayout
								.createSequentialGroup()
								.addContainerGap()
								.addComponent(
										enableDebuggingLogCheckBox,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)
								.addGap(10,10,10)
								.addComponent(
										enableProfilingCheckBox,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)
								.addGap(10,10,10)
								.addComponent(
										enableProfilingMDCheckBox,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)
								.addGap(10,10,10)
								.addComponent(
										enableProfilingPOSCheckBox,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)
								.addGap(10,10,10)
								.addComponent(
										enableQueueTracingCheckBox,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)
								.addGap(10,10,10)
								.addComponent(tipLabel).addContainerGap()));

		return bottomBox;
	}
	
	/**
	 * Two rows, orders and market data, each with a checkbox, a limit field and a render-limit
	 * field in three columns; each field is about four characters wide and starts empty until
	 * matchGuiToStoredPreferences fills it.
	 */
	private JPanel buildTrackingPanel() {
	  
	  trackingOrdersCheckBox = new JCheckBox(DELAY_TRACKING_ORDERS);
	  trackingMarketDataCheckBox = new JCheckBox(DELAY_TRACKING_MD);
	  trackingOrdersField = new JTextField(4);
	  trackingMarketDataField = new JTextField(4);
	  trackingOrdersRenderField = new JTextField(4);
	  trackingMarketDataRenderField = new JTextField(4);	  

    JPanel topBox = new JPanel();
    topBox.setBorder(BorderFactory.createTitledBorder(null,
    		DELAY_TRACKING_TITLE, TitledBorder.DEFAULT_JUSTIFICATION,
        TitledBorder.DEFAULT_POSITION, FontUtil.NORMAL_FONT,
        new Color(255, 255, 255)));
    topBox.setForeground(new Color(255, 255, 255));
    GroupLayout topLayout = new GroupLayout(topBox);
    topBox.setLayout(topLayout);

    topLayout.setHorizontalGroup(topLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(topLayout.createParallelGroup(Alignment.LEADING, false)
            .addComponent(trackingOrdersCheckBox,
                GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE)
            .addComponent(trackingMarketDataCheckBox,
                GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE))
        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
        .addGroup(topLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(trackingOrdersField, GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE)
            .addComponent(trackingMarketDataField, GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
        .addGroup(topLayout.createParallelGroup(Alignment.LEADING)
            .addComponent(trackingOrdersRenderField, GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE)
            .addComponent(trackingMarketDataRenderField, GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE)
            )
        .addGap(157, 157, 157));

    // The orders row comes first and the market-data row below it, each baseline-aligned, with 11
    // pixels below.
    topLayout.setVerticalGroup(topLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(topLayout.createParallelGroup(Alignment.BASELINE)
            .addComponent(trackingOrdersCheckBox)
            .addComponent(trackingOrdersField, GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE)
            .addComponent(trackingOrdersRenderField, GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE)
                )
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(topLayout.createParallelGroup(Alignment.BASELINE)
            .addComponent(trackingMarketDataCheckBox)
            .addGap(60, 60, 60)
            .addComponent(trackingMarketDataField)
            .addGap(60, 60, 60)
            .addComponent(trackingMarketDataRenderField)
            )
        .addGap(11, 11, 11));

    return topBox;
	}

	/**
	 * @return the appLogOutputTypeCbx
	 */
	public JComboBox<String> getAppLogOutputTypeCbx() {
		return appLogOutputTypeCombo;
	}

	/**
	 * Private accessors used only by the two matchGui methods; each returns its field directly.
	 */
	private JCheckBox getEnableDebuggingLogCheckBox() {
		return enableDebuggingLogCheckBox;
	}
	
	private JCheckBox getEnableProfilingCheckBox() {
		return enableProfilingCheckBox;
	}
	private JCheckBox getEnableProfilingMDCheckBox() {
		return enableProfilingMDCheckBox;
	}
	private JCheckBox getEnableProfilingPOSCheckBox() {
		return enableProfilingPOSCheckBox;
	}
	private JCheckBox getEnableQueueTracingCheckBox() {
		return enableQueueTracingCheckBox;
	}
	
	private JComboBox<String> getAppLogLevelCboBox() {
		return appLogLevelCombo;
	}

	/**
	 * The five flags are all read before any checkbox changes, so if one of those reads throws,
	 * the checkboxes stay as they were; a later read that fails leaves some controls already
	 * updated.
	 */
	@Override
	public void matchGuiToStoredPreferences() throws ConfigurationException {
		Boolean isSelectedBln = editor.getEnableFixLogValue();
		Boolean isSelectedProfilingBln = editor.getEnableProfilingValue();
		Boolean isSelectedProfilingMD = editor.getEnableProfilingMDValue();
		Boolean isSelectedProfilingPOS = editor.getEnableProfilingPOSValue();
		Boolean isSelectedQueueTracingBln = editor.getEnableQueueTracingValue();

		// setSelected takes a primitive boolean, so each Boolean is unboxed here, and a null value
		// would throw NullPointerException.
		getEnableProfilingCheckBox().setSelected(isSelectedProfilingBln);
		getEnableProfilingMDCheckBox().setSelected(isSelectedProfilingMD);
		getEnableProfilingPOSCheckBox().setSelected(isSelectedProfilingPOS);
		getEnableQueueTracingCheckBox().setSelected(isSelectedQueueTracingBln);
		getEnableDebuggingLogCheckBox().setSelected(isSelectedBln);

		// Selection is by text: a level whose toString is "DEBUG" selects DEBUG, while text that
		// is not in the list leaves the current selection unchanged, because these combos are not
		// editable.
		final String logLevel = editor.getAppLogLevelValue().toString();
		getAppLogLevelCboBox().setSelectedItem(logLevel);

		final String outputType = editor.getAppLogOutputTypeValue().toString();
		getAppLogOutputTypeCbx().setSelectedItem(outputType);
		// The tracking controls are filled in both layout modes, even when their box is hidden;
		// each limit becomes plain decimal text, so 250 becomes "250".
		trackingOrdersCheckBox.setSelected(editor.getEnableTrackingOrdersValue());
		trackingMarketDataCheckBox.setSelected(editor.getEnableTrackingMarketDataValue());
		trackingOrdersField.setText(""+editor.getTrackingOrdersLimitValue());
		trackingMarketDataField.setText(""+editor.getTrackingMarketDataLimitValue());
		trackingOrdersRenderField.setText(""+editor.getTrackingOrdersRenderLimitValue());
		trackingMarketDataRenderField.setText(""+editor.getTrackingMarketDataRenderLimitValue());
	}

	/**
	 * Resets only the FIX log checkbox, the level and the output type; profiling, queue tracing
	 * and all tracking controls keep what they currently show.
	 */
	@Override
	public void matchGuiToDefaultPreferences() {
		getEnableDebuggingLogCheckBox().setSelected(editor.getEnableFixLogDefault());

		getAppLogLevelCboBox().setSelectedItem(
				editor.getAppLogLevelDefault().toString());

		getAppLogOutputTypeCbx().setSelectedItem(
				editor.getAppLogOutputTypeDefault().toString());
	}

	/**
	 * The combo starts with its first entry selected, so this returns "INFO" until another level
	 * is chosen or loaded.
	 */
	public String getAppLogLevelValue() {
		return appLogLevelCombo.getSelectedItem().toString();
	}

	public boolean isEnableDebugLog() {
		return enableDebuggingLogCheckBox.isSelected();
	}

	/**
	 * Returns the shown text, which is the toString form of a LogOutputType constant, not the enum
	 * value itself.
	 */
	public String getAppLogOutputTypeValue() {
		return appLogOutputTypeCombo.getSelectedItem().toString();
	}
	
	
	public boolean isProfilingEnabled() {
		return enableProfilingCheckBox.isSelected();
	}
	public boolean isProfilingMDEnabled() {
		return enableProfilingMDCheckBox.isSelected();
	}
	public boolean isProfilingPOSEnabled() {
		return enableProfilingPOSCheckBox.isSelected();
	}
	public boolean isQueueTracingEnabled() {
		return enableQueueTracingCheckBox.isSelected();
	}
	
	/**
	 * These report checkbox state even when the tracking box is not placed; in that case they
	 * reflect only what matchGuiToStoredPreferences set.
	 */
	public boolean isTrackingOrdersEnabled() {
	  return trackingOrdersCheckBox.isSelected();
	}
	public boolean isTrackingMarketDataEnabled() {
	  return trackingMarketDataCheckBox.isSelected();
	}
	
	/**
	 * Parses the field as a decimal int. Any text that Integer.valueOf rejects gives 0: for
	 * example "abc", "", " 12" with a leading space, or "3000000000", which exceeds the int range.
	 * Negative text such as "-5" is accepted and returns -5.
	 */
	public Integer getTrackingOrdersLimit() {
	     try {
	        return Integer.valueOf(trackingOrdersField.getText());
	     } catch (NumberFormatException e) {
	       return 0; 
	    }
	 }
	 /**
	  * Same parsing and 0 fallback as getTrackingOrdersLimit, applied to the orders render-limit
	  * field.
	  */
	 public Integer getTrackingOrdersRenderLimit() {
	     try {
	        return Integer.valueOf(trackingOrdersRenderField.getText());
	     } catch (NumberFormatException e) {
	       return 0; 
	    }
	 }
	 /**
	  * Same parsing and 0 fallback, applied to the market-data limit field.
	  */
	 public Integer getTrackingMarketDataLimit() {
	     try {
	        return Integer.valueOf(trackingMarketDataField.getText());
	     } catch (NumberFormatException e) {
	       return 0; 
	    }
	 }
	 /**
	  * Same parsing and 0 fallback, applied to the market-data render-limit field.
	  */
	 public Integer getTrackingMarketDataRenderLimit() {
	     try {
	        return Integer.valueOf(trackingMarketDataRenderField.getText());
	     } catch (NumberFormatException e) {
	       return 0; 
	    }
	 }
	 
}
