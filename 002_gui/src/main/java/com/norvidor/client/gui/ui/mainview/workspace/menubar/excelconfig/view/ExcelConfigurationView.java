/*
 * Swing window that walks the user through six numbered steps for sending an Excel range to the
 * application. The steps are: start or stop a contribution service, pick an open workbook and
 * sheet, give a row and column range with language and Excel version, choose the decimal and
 * thousand separators, link the range, and save. All data lives in the ExcelConfigurationModel
 * taken once in the constructor. The view fills its controls from that model at start and after
 * the service first comes alive, and pushes control values back into it on link and on save. The
 * main shared state is which buttons are enabled: start and stop swap with service liveness,
 * find-sheet needs a live service, link needs a real workbook, and save opens only after a
 * successful link. Any later edit to a combo or range field closes save again, so the user must
 * link again before saving.
 */
package com.norvidor.client.gui.ui.mainview.workspace.menubar.excelconfig.view;

import com.norvidor.client.arch.eventing.InternalEventService;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.ConfigurationParamException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.gui.events.internal.ExcelContributionStartedEvent;
import com.norvidor.client.gui.events.internal.ExcelContributionStoppedEvent;
import com.norvidor.client.gui.services.excel.dde.exceptions.DDEConfigurationException;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.gui.ui.mainview.workspace.menubar.excelconfig.model.ExcelConfigurationModel;
import com.norvidor.client.gui.ui.mainview.workspace.views.excellog.exceptions.InvalidDataException;
import com.norvidor.client.gui.util.ExcelFormatterTranslator;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One instance acts as action, item, mouse and key listener for its own controls, and each handler
 * tells the controls apart by comparing the event source, so a new control needs both registration
 * in addListeners and a branch in the matching handler.
 */
public class ExcelConfigurationView extends JFrame implements ActionListener, ItemListener, MouseListener, KeyListener {
	
	/**
	 * Used only when loading the workbook list or the sheets of a workbook fails; other failures
	 * go to dialogs or printStackTrace.
	 */
	private static final Log log = LogFactory.getLog(ExcelConfigurationView.class);
    
    /**
     * Placeholder put in the sheet combo at construction and whenever the model returns no sheets;
     * no code here compares against it, so a selected NO_SHEET is passed on to the model like a
     * real sheet name.
     */
    public final static String NO_SHEET = "<no sheet>";
    /**
     * Placeholder for the workbook combo; doLookForSheet and doStartContribution compare the
     * selection against it and keep the link button disabled while it is selected.
     */
    public final static String NO_BOOK = "<no workbook>";

    /**
     * Set on the first successful service start so that loadSavedDataFromServiceContext overwrites
     * the controls only once per window; later restarts keep whatever the user has entered since.
     */
    private boolean isLoaded = false;
	
    private JComboBox<String> booksCombo;
	private JTextField columnFromTxtField;
	private JTextField columnToTxtField;
	private JComboBox<String> excelVsCombo;
	private JComboBox<String> languageCombo;
	private JButton linkButton;
	private JButton lookForSheetButton;
	private JButton outButton;
	private JTextField rowFromTxtField;
	private JTextField rowToTxtField;
	private JButton saveButton;
	private JComboBox<String> sheetsCombo;
	private JButton startSrvButton;
	private JButton stopSrvButton;
	/**
	 * Decimal separator choice, labelled by jLabel12 and offering "," and ".".
	 */
	private JComboBox<String> jComboBox3;
	/**
	 * Thousand separator choice, labelled by jLabel13 with the same two entries as jComboBox3.
	 */
	private JComboBox<String> jComboBox4;
	private JLabel jLabel1;
	private JLabel jLabel10;
	private JLabel jLabel11;
	private JLabel jLabel12;
	private JLabel jLabel13;
	private JLabel jLabel14;
	private JLabel jLabel15;
	private JLabel jLabel16;
	private JLabel jLabel17;
	private JLabel jLabel18;
	private JLabel jLabel19;
	private JLabel jLabel2;
	private JLabel jLabel20;
	private JLabel jLabel21;
	private JLabel jLabel22;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JLabel jLabel7;
	private JLabel jLabel8;
	private JLabel jLabel9;
	private JPanel jPanel1;
	private JPanel jPanel3;
	private JSeparator jSeparator1;
	private JSeparator jSeparator2;
	private JSeparator jSeparator3;
	private JSeparator jSeparator4;
	private JSeparator jSeparator5;
    
    /**
     * Obtained with this view as argument and never replaced, so every handler below works against
     * the same model instance.
     */
    private final ExcelConfigurationModel model;
 
    
    /**
     * Order matters: the controls must exist before addListeners attaches to them. The model must
     * be assigned before NO_BOOK is added, because adding the first item to an empty combo selects
     * it, which fires itemStateChanged and calls model.getAvailableSheetsFor.
     */
    public ExcelConfigurationView() {
    	initComponents();
    	addListeners();
    	setResizable(false);
    	model = ExcelConfigurationModel.getInstance(this);
    	booksCombo.addItem(NO_BOOK);
    	sheetsCombo.addItem(NO_SHEET);
    	// Start from the service-stopped button state; updateStateView below switches to the
    	// started state if the model already reports a live service, while link and save stay
    	// disabled either way.
    	disableButtons();
    	// The window is not resizable and pack has already sized it, so this minimum has no
    	// visible effect on its own.
    	this.setMinimumSize(new Dimension(50,50));
    	// Fills the controls from stored values. Because the workbook and sheet combos hold only
    	// their placeholders at this point, stored workbook and sheet names cannot be selected
    	// yet; Swing leaves an uneditable combo unchanged when asked to select an item it does not
    	// contain.
    	loadDataFromModel();
    	updateStateView();
    }

	/**
     * updates the state of the GUI based on the model state
     */
    private void updateStateView()  {
		// Only stop and find-sheet are switched on when alive; link and save keep whatever state
		// they were given before, which in the constructor is disabled.
		if(model.isContribServiceAlive()) {
			enableButtons();
		}
		else{
			disableButtons();
		}
	}
	
	/**
	 * checks whether data need to be loaded from the context held by the service
	 */
	private void loadSavedDataFromServiceContext() {
		// Reached only from doStartContribution after the service answers as alive. The workbook
		// list is loaded first because the later setters select values inside controls that must
		// already hold their entries.
		if(!isLoaded){
			isLoaded = true;
			//sets the selected workbook and sheet
			setSelectedWorkbookAndSheet();
			//sets the selected default language
			setSelectedDefaultLanguageCombo();
			//sets the selected range
			setSelectedRange();
			setSelectedExcelVs();
			//sets the selected separators
			setSelectedSeparators();
		}
	}
	
	/**
	 * load data held by the model into the controls
	 */
	private void loadDataFromModel(){
		// Every value is applied with setSelectedItem or setText, so a combo value that is not one
		// of its fixed entries leaves the current selection as is, while the text fields take the
		// stored strings unchanged.
		String workBook = model.getWorkBook();
		String sheet = model.getSheet();
		String rowFrom = model.getRowFrom();
		String rowTo = model.getRowTo();
		String colFrom = model.getColFrom();
		String colTo = model.getColTo();
		String DecimalChr = model.getDecimalCharacter();
		String thousandChr = model.getThousandCharacter();
		String language = model.getLanguage();
		String version = model.getVersion();
		booksCombo.setSelectedItem(workBook);
		sheetsCombo.setSelectedItem(sheet);
		languageCombo.setSelectedItem(language);
		excelVsCombo.setSelectedItem(version);
		columnFromTxtField.setText(colFrom);
		columnToTxtField.setText(colTo);
		rowFromTxtField.setText(rowFrom);
		rowToTxtField.setText(rowTo);
		jComboBox3.setSelectedItem(DecimalChr);
		jComboBox4.setSelectedItem(thousandChr);
	}
	
	/**
	 * sets the workbook and sheet saved in the instance of the service
	 */
	private void setSelectedWorkbookAndSheet() {
		// Both names are read before the combo is reloaded. loadAvailableWorkBooks selects the
		// first workbook, whose item event loads that workbook's sheets. Selecting the saved
		// workbook then reloads the sheets for it, so the sheet must be selected last to find its
		// entry in the right list.
		String workBook = model.getSelectedWorkBookFromService();
		String sheet = model.getSelectedSheetFromService();
		loadAvailableWorkBooks();
		booksCombo.setSelectedItem(workBook);
		sheetsCombo.setSelectedItem(sheet);
	}
	
	/**
	 * set the separators
	 */
	private void setSelectedSeparators() {
		// The model's values only take effect if they equal "," or "." exactly; anything else
		// leaves both separator combos unchanged.
		String decimalSeparator = model.getDecimalSeparatorSelectedFromService();
		String thousandSeparator = model.getThousandSeparatorSelectedFromService();
		jComboBox3.setSelectedItem(decimalSeparator);
		jComboBox4.setSelectedItem(thousandSeparator);
	}
	
	/**
	 * set the selected Excel version
	 */
	private void setSelectedExcelVs() {
		// Selects the version only if it equals one of the four fixed entries set in
		// initComponents.
		String excelVs = model.getSelectedExcelVsFromService();
		excelVsCombo.setSelectedItem(excelVs);
	}
	
	/**
	 * sets the range saved in the instance of the service
	 */
	private void setSelectedRange() {
		// A ServiceException from the conversion is printed and otherwise ignored, leaving the
		// four range fields with their previous text.
		String excelRange = model.getSelectedRangeFromService();
		try {
			setRange(excelRange);
		} catch (ServiceException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * it converts a "row,col:row,col" range to the Excel's range format
	 * @param excelRange
	 * @throws ServiceException 
	 * @throws ConfigurationParamException 
	 */
	public void setRange(String excelRange) throws ServiceException, ConfigurationParamException {
		// Parses "row,col:row,col", splitting each cell at its first comma into row then column.
		// For "3,2:10,5" this gives rowFrom "3", colFrom "2", rowTo "10" and colTo "5". Column
		// numbers then become column names in convertToExcelRangeFormat, while rows stay as typed.
		String toCell = null;
		String fromCell = null;
		String colFrom = null;
		String colTo = null;
		String rowFrom = null;
		String rowTo = null;
		StringTokenizer token = new StringTokenizer(excelRange,":");
		// Each pass consumes two tokens, so with more than one pair only the last pair survives.
		// An odd token count makes the second nextToken throw. A cell without a comma gives
		// indexOf -1 and a failing substring. An empty range skips the loop and passes four nulls
		// on.
		while(token.hasMoreTokens()) {
			fromCell = token.nextToken();
			int idx = fromCell.indexOf(',');
			rowFrom = fromCell.substring(0, idx);
			colFrom = fromCell.substring(idx+1, fromCell.length());
			toCell = token.nextToken();
			idx = toCell.indexOf(',');
			rowTo = toCell.substring(0, idx);
			colTo = toCell.substring(idx+1, toCell.length());
		}
		convertToExcelRangeFormat(colFrom, colTo, rowFrom, rowTo);
	}
	
	/**
	 * this method done the work of the setRange operation
	 * it converse to the Excel's range format
	 * @param colFrom
	 * @param colTo
	 * @param rowFrom
	 * @param rowTo
	 * @throws ServiceException 
	 * @throws ConfigurationParamException 
	 */
	private void convertToExcelRangeFormat(String colFrom, String colTo, String rowFrom, String rowTo) throws ServiceException, ConfigurationParamException {
		// Only the two column values go through ExcelFormatterTranslator, and its ServiceException
		// or ConfigurationParamException leaves all four fields untouched, since the setText calls
		// come after both translations.
		String colFromLetter = ExcelFormatterTranslator.translateColNbrToName(colFrom);
		String colToLetter = ExcelFormatterTranslator.translateColNbrToName(colTo);
		columnFromTxtField.setText(colFromLetter);
		columnToTxtField.setText(colToLetter);
		rowFromTxtField.setText(rowFrom);
		rowToTxtField.setText(rowTo);
	}
	
	/**
	 * set the default language
	 */
	private void setSelectedDefaultLanguageCombo() {
		// The model returns a display string; it is selected only if it matches one of the two
		// localised language names in the combo.
		String selectedLanguage = model.getSelectedDefaultLanguageCombo();
		languageCombo.setSelectedItem(selectedLanguage);
	}
	
	/**
	 * disable the buttons only the start service button is enabled
	 */
	private void disableButtons() {
		// The service-stopped state: only start is usable. Find-sheet, link and save are all off,
		// so the workbook list cannot be refreshed until the service runs.
		startSrvButton.setEnabled(true);
		stopSrvButton.setEnabled(false);
		linkButton.setEnabled(false);
		saveButton.setEnabled(false);
		lookForSheetButton.setEnabled(false);
	}
	
	/**
	 * disable the start service button and enable the stop service and find spreadsheet buttons
	 */
	private void enableButtons() {
		// The service-started state; link and save are deliberately not touched here, and callers
		// decide link from the workbook selection and save from a successful link.
		startSrvButton.setEnabled(false);
		stopSrvButton.setEnabled(true);
		lookForSheetButton.setEnabled(true);
	}

    /**
     * this method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
    	// The window reuses the main application icon.
    	setIconImage(MainWindow.getApplicationIcon());
        jPanel3 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        startSrvButton = new javax.swing.JButton();
        jSeparator4 = new javax.swing.JSeparator();
        jLabel3 = new javax.swing.JLabel();
        jLabel14 = new javax.swing.JLabel();
        booksCombo = new javax.swing.JComboBox<String>();
        jLabel15 = new javax.swing.JLabel();
        sheetsCombo = new javax.swing.JComboBox<String>();
        lookForSheetButton = new javax.swing.JButton();
        jSeparator3 = new javax.swing.JSeparator();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        rowFromTxtField = new javax.swing.JTextField();
        jLabel7 = new javax.swing.JLabel();
        rowToTxtField = new javax.swing.JTextField();
        jLabel8 = new javax.swing.JLabel();
        columnFromTxtField = new javax.swing.JTextField();
        columnToTxtField = new javax.swing.JTextField();
        jLabel9 = new javax.swing.JLabel();
        jLabel10 = new javax.swing.JLabel();
        languageCombo = new javax.swing.JComboBox<String>();
        jLabel11 = new javax.swing.JLabel();
        excelVsCombo = new javax.swing.JComboBox<String>();
        jSeparator2 = new javax.swing.JSeparator();
        jLabel12 = new javax.swing.JLabel();
        jComboBox3 = new javax.swing.JComboBox<String>();
        jLabel13 = new javax.swing.JLabel();
        jComboBox4 = new javax.swing.JComboBox<String>();
        jLabel4 = new javax.swing.JLabel();
        linkButton = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jLabel16 = new javax.swing.JLabel();
        jLabel17 = new javax.swing.JLabel();
        jLabel18 = new javax.swing.JLabel();
        jLabel19 = new javax.swing.JLabel();
        jLabel20 = new javax.swing.JLabel();
        stopSrvButton = new javax.swing.JButton();
        jSeparator1 = new javax.swing.JSeparator();
        jSeparator5 = new javax.swing.JSeparator();
        jLabel21 = new javax.swing.JLabel();
        jLabel22 = new javax.swing.JLabel();
        saveButton = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        outButton = new javax.swing.JButton();

        setTitle(loc(I18N.ExcelConfiguration_title));

        // Step headers use size 12 and their captions use size 11.
        jLabel2.setFont(new java.awt.Font("Tahoma", Font.BOLD, 12)); // NOI18N
        // Each step header formats the localised step text with its number; numbering follows the
        // visual order, not the label names, so jLabel1 is step 4, jLabel4 is step 5 and jLabel21
        // is step 6.
        jLabel2.setText(String.format(loc(I18N.ExcelConfiguration_step), 1));

        startSrvButton.setText(loc(I18N.ExcelConfiguration_startService));

        jLabel3.setFont(new java.awt.Font("Tahoma", Font.BOLD, 12)); // NOI18N
        jLabel3.setText(String.format(loc(I18N.ExcelConfiguration_step), 2));

        jLabel14.setText(loc(I18N.ExcelConfiguration_openWorkbooks));

        jLabel15.setText(loc(I18N.ExcelConfiguration_linkedSheet));

        lookForSheetButton.setText(loc(I18N.ExcelConfiguration_findSpreadsheet));

        jLabel5.setFont(new java.awt.Font("Tahoma", Font.BOLD, 12)); // NOI18N
        jLabel5.setText(String.format(loc(I18N.ExcelConfiguration_step), 3));

        jLabel6.setText(loc(I18N.ExcelConfiguration_fromRow));

        jLabel7.setText(loc(I18N.ExcelConfiguration_toRow));

        jLabel8.setText(loc(I18N.ExcelConfiguration_fromCol));

        jLabel9.setText(loc(I18N.ExcelConfiguration_toCol));

        jLabel10.setText(loc(I18N.ExcelConfiguration_language));

        // Entries are localised names, so the language value handed to the model on link or save
        // is this display string in the current UI language, not a language code.
        languageCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { Lang.instance().getLocalString("lang_en"), Lang.instance().getLocalString("lang_es")}));

        jLabel11.setText(loc(I18N.ExcelConfiguration_excelVersion));

        // Fixed version strings; the model's stored version must equal one of them exactly to be
        // shown as selected.
        excelVsCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "2000", "2002", "2003", "2007" }));

        jLabel12.setText(loc(I18N.ExcelConfiguration_decimalSeparator));

        // Both separator combos offer the same two characters, and nothing here rejects choosing
        // the same character for decimal and thousand.
        jComboBox3.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { ",", "." }));

        jLabel13.setText(loc(I18N.ExcelConfiguration_thousandSeparator));

        jComboBox4.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { ",", "." }));

        jLabel4.setFont(new java.awt.Font("Tahoma", Font.BOLD, 12)); // NOI18N
        jLabel4.setText(String.format(loc(I18N.ExcelConfiguration_step), 5));

        linkButton.setText(loc(I18N.ExcelConfiguration_contribute));

        jLabel1.setFont(new java.awt.Font("Tahoma", Font.BOLD, 12)); // NOI18N
        jLabel1.setText(String.format(loc(I18N.ExcelConfiguration_step), 4));

        jLabel16.setFont(new java.awt.Font("Tahoma", Font.BOLD, 11)); // NOI18N
        jLabel16.setText(loc(I18N.ExcelConfiguration_contributeSelectedRank));

        jLabel17.setFont(new java.awt.Font("Tahoma", Font.BOLD, 11));
        jLabel17.setText(loc(I18N.ExcelConfiguration_setupNumericProcessing));

        jLabel18.setFont(new java.awt.Font("Tahoma", Font.BOLD, 11));
        jLabel18.setText(loc(I18N.ExcelConfiguration_setupRank));

        jLabel19.setFont(new java.awt.Font("Tahoma", Font.BOLD, 11));
        jLabel19.setText(loc(I18N.ExcelConfiguration_selectExcelSpreadsheet));

        jLabel20.setFont(new java.awt.Font("Tahoma", Font.BOLD, 11));
        jLabel20.setText(loc(I18N.ExcelConfiguration_startStopContributionService));

        stopSrvButton.setText(loc(I18N.ExcelConfiguration_stopService));

        jLabel21.setFont(new java.awt.Font("Tahoma", Font.BOLD, 12)); // NOI18N
        jLabel21.setText(String.format(loc(I18N.ExcelConfiguration_step), 6));

        jLabel22.setFont(new java.awt.Font("Tahoma", Font.BOLD, 11)); // NOI18N
        jLabel22.setText(loc(I18N.ExcelConfiguration_saveconfiguration));

        saveButton.setText(loc(I18N.ExcelConfiguration_save));

        // The horizontal layout fixes preferred widths for several controls, such as 104 for
        // rowFromTxtField and the save button and 408 for the separators, and lets the separators
        // stretch to the panel width.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jSeparator4, GroupLayout.DEFAULT_SIZE, 408, Short.MAX_VALUE)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jLabel3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel19))
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(GroupLayout.Alignment.LEADING, jPanel3Layout.createSequentialGroup()
                                .addComponent(jLabel2)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel20))
                            .addGroup(GroupLayout.Alignment.LEADING, jPanel3Layout.createSequentialGroup()
                                .addComponent(startSrvButton)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(stopSrvButton)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 123, Short.MAX_VALUE))
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jLabel5)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel18)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 258, Short.MAX_VALUE))
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGap(1, 1, 1)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel6)
                            .addComponent(jLabel7)
                            .addComponent(jLabel10))
                        .addGap(15, 15, 15)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(rowToTxtField)
                            .addComponent(rowFromTxtField, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE)
                            .addComponent(languageCombo, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE))
                        .addGap(17, 17, 17)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel8)
                            .addComponent(jLabel11)
                            .addComponent(jLabel9))
                        .addGap(19, 19, 19)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(columnToTxtField, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                            .addComponent(columnFromTxtField)
                            .addComponent(excelVsCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addComponent(jSeparator3, GroupLayout.DEFAULT_SIZE, 408, Short.MAX_VALUE)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel15)
                            .addComponent(jLabel14))
                        .addGap(11, 11, 11)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(sheetsCombo, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(booksCombo, GroupLayout.PREFERRED_SIZE, 189, GroupLayout.PREFERRED_SIZE))
                        .addGap(17, 17, 17)
                        .addComponent(lookForSheetButton))
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel17))
                    .addComponent(jSeparator2, GroupLayout.DEFAULT_SIZE, 408, Short.MAX_VALUE)
                    .addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 408, Short.MAX_VALUE)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(linkButton, GroupLayout.PREFERRED_SIZE, 101, GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPanel3Layout.createSequentialGroup()
                                .addComponent(jLabel4)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel16)))
                        .addGap(185, 185, 185))
                    .addComponent(jSeparator5, GroupLayout.DEFAULT_SIZE, 408, Short.MAX_VALUE)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jLabel21)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel22))
                    .addComponent(saveButton, GroupLayout.PREFERRED_SIZE, 104, GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel12)
                            .addComponent(jLabel13))
                        .addGap(26, 26, 26)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(jComboBox4, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jComboBox3, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap())
        );
        // The vertical groups set the top-to-bottom order of the six steps, each step followed by
        // a JSeparator; baseline groups keep each label aligned with the control on its row.
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap(17, Short.MAX_VALUE)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(jLabel20))
                .addGap(17, 17, 17)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(startSrvButton)
                    .addComponent(stopSrvButton))
                .addGap(18, 18, 18)
                .addComponent(jSeparator4, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(jLabel19))
                .addGap(17, 17, 17)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(booksCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lookForSheetButton)
                    .addComponent(jLabel14))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(sheetsCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel15))
                .addGap(13, 13, 13)
                .addComponent(jSeparator3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel5)
                            .addComponent(jLabel18))
                        .addGap(16, 16, 16)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel6)
                            .addComponent(rowFromTxtField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel7)
                            .addComponent(jLabel9)
                            .addComponent(rowToTxtField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel10)
                            .addComponent(jLabel11)
                            .addComponent(languageCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(jPanel3Layout.createSequentialGroup()
                                .addGap(2, 2, 2)
                                .addComponent(jLabel8))
                            .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                                .addComponent(columnFromTxtField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(columnToTxtField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(excelVsCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)))
                        .addGap(2, 2, 2)))
                .addGap(15, 15, 15)
                .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jLabel17))
                .addGap(14, 14, 14)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel12)
                    .addComponent(jComboBox3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel13)
                    .addComponent(jComboBox4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(17, 17, 17)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 12, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(jLabel16))
                .addGap(15, 15, 15)
                .addComponent(linkButton)
                .addGap(23, 23, 23)
                .addComponent(jSeparator5, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel21)
                    .addComponent(jLabel22))
                .addGap(14, 14, 14)
                .addComponent(saveButton)
                .addGap(28, 28, 28))
        );

        // The step panel fills the centre of the frame, and the exit button panel is added to the
        // south below it.
        getContentPane().add(jPanel3, java.awt.BorderLayout.CENTER);

        jPanel1.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));

        outButton.setText(loc(I18N.exit));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The exit button is placed by a fixed 156 pixel left gap and a trailing container gap of
        // at least 175, not by centring.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(156, 156, 156)
                .addComponent(outButton, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(175, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(12, Short.MAX_VALUE)
                .addComponent(outButton)
                .addContainerGap())
        );

        getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

        // Sizes the frame to its preferred layout size; since the constructor then makes it
        // non-resizable, this is the final window size.
        pack();
    }//GEN-END:initComponents

    /**
     * it add listeners
     */
    private void addListeners() {
        // The four range text fields get both mouse and key listeners, so any key or mouse event
        // on them, even the pointer passing over, disables save; the combos get item listeners
        // with the same effect.
        saveButton.addActionListener(this);
        outButton.addActionListener(this);
        startSrvButton.addActionListener(this);
        stopSrvButton.addActionListener(this);
        linkButton.addActionListener(this);
        lookForSheetButton.addActionListener(this);
        booksCombo.addItemListener(this);
        sheetsCombo.addItemListener(this);
        languageCombo.addItemListener(this);
        excelVsCombo.addItemListener(this);
        rowFromTxtField.addMouseListener(this);
        rowToTxtField.addMouseListener(this);
        columnFromTxtField.addMouseListener(this);
        columnToTxtField.addMouseListener(this);
        rowFromTxtField.addKeyListener(this);
        rowToTxtField.addKeyListener(this);
        columnFromTxtField.addKeyListener(this);
        columnToTxtField.addKeyListener(this);
        jComboBox3.addItemListener(this);
        jComboBox4.addItemListener(this);
	}

    /* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
    @Override
	public void actionPerformed(ActionEvent e) {
    	// Exit only disposes the window; it does not stop the contribution service.
    	if(e.getSource().equals(outButton)) {
    		dispose();
    	}
    	else if(e.getSource().equals(saveButton)) {
    		doSave();
    	}
    	else if(e.getSource().equals(startSrvButton)) {
    		doStartContribution();
    	}
    	else if(e.getSource().equals(stopSrvButton)) {
    		doStopContribution();
    	}
    	else if(e.getSource().equals(linkButton)) {
    		doLink();
    	}
    	else if(e.getSource().equals(lookForSheetButton)) {
    		doLookForSheet();
    	}
	}

	/**
	 * This method will load all the Excel spreadsheets from Excel
	 */
	private void doLookForSheet() {
		// Reloads the workbook list from the model, and link is allowed only when a real workbook,
		// not the placeholder, ends up selected.
		loadAvailableWorkBooks();
		linkButton.setEnabled(booksCombo.getSelectedItem()!=null && !booksCombo.getSelectedItem().equals(NO_BOOK));
	}

	/**
	 * This method will start the contribution and will link the selected range
	 */
	private void doLink() {
		try {
			// getItemAt is called only for a valid index; with nothing selected the workbook
			// passed on is null.
			int selectedWorkbookIndex = booksCombo.getSelectedIndex();
			String workBookSelected = selectedWorkbookIndex != -1 ? booksCombo.getItemAt(selectedWorkbookIndex) : null;
			String sheetSelected = (String) sheetsCombo.getSelectedItem();
			//when the opened selection is made sets in the model
			model.link(sheetSelected,workBookSelected);
			checkRangeData();
			
			//read the range and format settings
			String colFrom = columnFromTxtField.getText();
			String colTo = columnToTxtField.getText();
			String rowFrom = rowFromTxtField.getText();
			String rowTo = rowToTxtField.getText();
			String language = (String) languageCombo.getSelectedItem();
			String excelVersion = (String) excelVsCombo.getSelectedItem();
			String decimalSeparator = (String) jComboBox3.getSelectedItem();
			String thousandsSeparator = (String) jComboBox4.getSelectedItem();
			
			// Only the four combo values are checked for null or empty here; the range text fields
			// are checked solely by checkRangeData for row and column order, so empty range fields
			// can pass.
			validate(language,loc(I18N.ExcelConfiguration_language));
			validate(excelVersion,loc(I18N.ExcelConfiguration_excelVersion));
			validate(decimalSeparator,loc(I18N.ExcelConfiguration_decimalSeparator));
			validate(thousandsSeparator,loc(I18N.ExcelConfiguration_thousandSeparator));
			
			// The stored values are set before startNewRange, so the model holds the same values
			// that were used to start the range.
			model.setWorkBook(workBookSelected);
			model.setSheet(sheetSelected);
			model.setLanguage(language);
			model.setVersion(excelVersion);
			model.setDecimalCharacter(decimalSeparator);
			model.setThousandCharacter(thousandsSeparator);
			model.setRowFrom(rowFrom);
			model.setRowTo(rowTo);
			model.setColFrom(colFrom);
			model.setColTo(colTo);
			model.startNewRange(colFrom, colTo, rowFrom, rowTo, language, excelVersion, decimalSeparator, thousandsSeparator);
			
			// Save is enabled only on this success path; any later edit in a combo or range field
			// disables it again through the listeners.
			saveButton.setEnabled(true);
			JOptionPane.showMessageDialog(this, loc(I18N.ExcelConfiguration_contributionServiceStartedListening) , loc(I18N.ExcelConfiguration_operationSuccessful), JOptionPane.INFORMATION_MESSAGE, MainWindow.getTickIcon());
			// The message dialog is modal, so the started event is published only after the user
			// closes it.
			InternalEventService.getInstance().publish(new ExcelContributionStartedEvent());
		} catch (InvalidDataException e1) {
			JOptionPane.showMessageDialog(this, e1.getMessage() , loc(I18N.ExcelConfiguration_intentingAction), JOptionPane.ERROR_MESSAGE);
		} 
		catch (ApplicationException e2) {
			JOptionPane.showMessageDialog(this, e2.getMessage() , loc(I18N.ExcelConfiguration_intentingAction), JOptionPane.ERROR_MESSAGE);
		} catch (DDEConfigurationException e3) {
			JOptionPane.showMessageDialog(this, e3.getMessage() , loc(I18N.ExcelConfiguration_intentingAction), JOptionPane.ERROR_MESSAGE);
		} 
	}
	
	/**
	 * this action will save de current status of the controlers in the configuration file
	 */
	private void doSave() {
		// Save re-checks only the range order and takes the current control values. It does not
		// require a prior link, although the save button is only enabled after one.
		try {
			//get the data from the view
			String colFrom = columnFromTxtField.getText();
			String colTo = columnToTxtField.getText();
			String rowFrom = rowFromTxtField.getText();
			String rowTo = rowToTxtField.getText();
			String language = (String) languageCombo.getSelectedItem();
			String excelVersion = (String) excelVsCombo.getSelectedItem();
			String decimalSeparator = (String) jComboBox3.getSelectedItem();
			String thousandsSeparator = (String) jComboBox4.getSelectedItem();

			//check the range
			checkRangeData();
			//save
			model.save((String) sheetsCombo.getSelectedItem(), (String) booksCombo.getSelectedItem());
			model.saveRange(colFrom, colTo, rowFrom, rowTo, language, excelVersion, decimalSeparator, thousandsSeparator);
			// The saved file name shown to the user is filled into the localised confirmation text
			// as a fixed string.
			JOptionPane.showMessageDialog(this, String.format(loc(I18N.ExcelConfiguration_configurationSaved), "excel_config.xml"), loc(I18N.ExcelConfiguration_savingConfiguration), JOptionPane.INFORMATION_MESSAGE);
		} catch (ApplicationException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "....", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * this operation will start the Excel contribution service
	 */
	private void doStartContribution() {
		// If the model cannot start the service, a warning with the error text is shown and no
		// button state changes.
		try {
			model.startService();
		} catch (ServiceException se) {
			JOptionPane.showMessageDialog(this, loc(I18N.ExcelConfiguration_errorStartingService) +se.getMessage(), loc(I18N.ExcelConfiguration_startingService), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Polls the model every 100 ms for up to 2000 ms, at most 20 checks. This runs on the
		// thread that delivered the button event, so the window handles no other events until the
		// loop ends.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		int timeWaiting = 0;
		while(!model.isContribServiceAlive() && timeWaiting<2000){
			try {
				// An interrupted sleep is printed and skips the increment, so that pass does not
				// count toward the 2000 ms limit.
				Thread.sleep(100);
				timeWaiting = timeWaiting+100;
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		timeWaiting = 0;
		setCursor(Cursor.getDefaultCursor());
		// If the service is still not alive after the wait, the buttons stay in the stopped state
		// and no message is shown.
		if(model.isContribServiceAlive()){
			/*once the service is alive, recover the data held by the service*/
			loadSavedDataFromServiceContext();
			enableButtons();
			// Link is enabled only when a real workbook is selected after the reload.
			if(booksCombo.getSelectedItem()!=null && !booksCombo.getSelectedItem().equals(NO_BOOK)){
				linkButton.setEnabled(true);
			}
		}
	}
	
	/**
	 * It stops the contribution Excel service
	 */
	public void doStopContribution() {
		// Waits without a time limit, polling every 100 ms, until the model no longer reports the
		// service alive; like the start wait, this blocks the thread that delivered the event.
		model.stopService();
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		while(model.isContribServiceAlive()){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
		setCursor(Cursor.getDefaultCursor());
		if(!model.isContribServiceAlive()) {
			disableButtons();
		}
		// Published after the wait, once the service is no longer reported alive.
		InternalEventService.getInstance().publish(new ExcelContributionStoppedEvent());
	}
	
	/**
	 * validates that the field is neither null nor empty
	 * @param field
	 * @param fieldname
	 * @throws InvalidDataException
	 */
	private void validate(String field, String fieldname)  throws InvalidDataException {
		// Rejects null or zero length; a value of only spaces passes. The message is the localised
		// mandatory-field text followed directly by the field's label.
		if(field == null || (field!=null && field.length() == 0)) {
			throw new InvalidDataException(loc(I18N.ExcelConfiguration_fieldMandatory) + fieldname);
		}
	}
    
    /**
     * it verify that the data entered is correct
     * @throws InvalidDataException 
     * */
    private void checkRangeData() throws InvalidDataException {
    	// Reads the four range fields as typed, without trimming, and delegates to isAnValidRange.
    	String colFrom = columnFromTxtField.getText();
		String colTo = columnToTxtField.getText();
		String rowFrom = rowFromTxtField.getText();
		String rowTo = rowToTxtField.getText();
		isAnValidRange(colFrom,colTo,rowFrom,rowTo);
	}
   
    /**
     * It check whether the range is valid
     * @param colFrom
     * @param colTo
     * @param rowFrom
     * @param rowTo
     * @throws InvalidDataException
     */
    private void isAnValidRange(String colFrom, String colTo, String rowFrom, String rowTo) throws InvalidDataException {
    	// Columns are compared with String.compareTo, which orders by characters. Rows are compared
    	// as numbers when both parse, so "9" sorts before "10".
    	int colComparationResult = colFrom.compareTo(colTo);
    	int rowComparationResult = compareRows(rowFrom, rowTo);
    	// Rejects only a range whose column and row orders disagree; equal values on either axis,
    	// or both axes reversed, pass. Columns "A" to "C" with rows "10" to "2" give negative and
    	// positive results and are rejected. Columns "C" to "A" with rows "10" to "2" are both
    	// positive and accepted.
    	if((colComparationResult < 0 && rowComparationResult > 0) || (colComparationResult > 0 && rowComparationResult < 0)) {
    		throw new InvalidDataException(loc(I18N.ExcelConfiguration_cellRankInvalid));
    	}
	}

    /**
     * Compares two row values numerically, or by characters when either is not a number
     */
    private static int compareRows(String rowFrom, String rowTo) {
    	// "9" against "10" gives -1 numerically, and " 9" works too because of trim. If either
    	// side fails to parse, including values too large for int, the untrimmed strings are
    	// compared by characters, so "9" against "x" is negative.
    	try {
    		return Integer.compare(Integer.parseInt(rowFrom.trim()), Integer.parseInt(rowTo.trim()));
    	} catch (NumberFormatException e) {
    		return rowFrom.compareTo(rowTo);
    	}
    }

	/**
	 * This will load all available excel book into the combo
	 */
	private void loadAvailableWorkBooks() {
		try {
			// Clearing the combo fires a deselect item event, which disables save. Adding the
			// first workbook selects it and loads its sheets through itemStateChanged before the
			// explicit selection below.
			booksCombo.removeAllItems();
			List<String> workBooks = model.getAvailableWorkBooks();
			// An empty list leaves only the placeholder; adding it fires the item event, which
			// asks the model for sheets of NO_BOOK.
			if(workBooks.isEmpty()) {
				booksCombo.addItem(NO_BOOK);
				return;
			}
			for(String book : workBooks) {
				booksCombo.addItem(book);
			}
			// Usually already selected by the first addItem; the explicit call keeps the first
			// workbook selected either way.
			booksCombo.setSelectedItem(workBooks.get(0));
			repaint();
		}
		catch(ApplicationException e1) {
			// On failure the combo falls back to NO_BOOK, and the error is logged and shown.
			log.error(String.format(loc(I18N.ExcelConfiguration_NoExcelFileAvailable),e1.getMessage()));
			// On failure the placeholder is restored so the combo is never left empty, and its
			// item event again loads sheets for NO_BOOK.
			booksCombo.addItem(NO_BOOK);
			JOptionPane.showMessageDialog(this, String.format(loc(I18N.ExcelConfiguration_NoExcelFileAvailable),e1.getMessage()), loc(I18N.ExcelConfiguration_intentingAction), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * This will load the sheets belonging to the selected workbook
	 * @param workBook
	 */
	private void loadWorkSheetsFor(String workBook) {
		try {
			// On failure the error is only logged, and the sheet combo keeps the entries of the
			// previously loaded workbook.
			Collection<String> sheets = model.getAvailableSheetsFor(workBook);
			loadAvailableSheets(sheets);
		}
		catch (ApplicationException e1) {
			log.error(String.format(loc(I18N.ExcelConfiguration_NospreadsheetAvailable),e1.getMessage()));
		}
	}

	private void loadAvailableSheets(Collection<String> sheets) {
		// Adding the first sheet selects it, and each change fires itemStateChanged for
		// sheetsCombo, which disables save.
		sheetsCombo.removeAllItems();
		if(sheets.isEmpty()) {
			sheetsCombo.addItem(NO_SHEET);
			return;
		}
		Iterator<String> it = sheets.iterator();
		while(it.hasNext()){
			String s = it.next();
			sheetsCombo.addItem(s);
		}
	}

    /*(non-Javadoc)
	 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
	 * for selection changes
	 */
    @Override
	public void itemStateChanged(ItemEvent e) {
		// The state change type is not checked, so one workbook change that deselects one item and
		// selects another runs this for both events and loads the sheets twice. A null selection,
		// as after removeAllItems, skips loading but still disables save.
		if(e.getSource().equals(booksCombo)) {
			String selectedBook = (String) booksCombo.getSelectedItem();
			if(selectedBook!=null){
				loadWorkSheetsFor(selectedBook);
			}
			saveButton.setEnabled(false);
		}
		else if(e.getSource().equals(sheetsCombo) || e.getSource().equals(jComboBox3) || e.getSource().equals(jComboBox4) || e.getSource().equals(excelVsCombo) || e.getSource().equals(languageCombo)) {
			saveButton.setEnabled(false);
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 * for text fields changes
	 */
	@Override
	public void keyTyped(KeyEvent e) {
		// Every keystroke in a range field disables save, and keyPressed and keyReleased below
		// repeat the same rule.
		if(e.getSource().equals(rowFromTxtField) || e.getSource().equals(rowToTxtField) ||  e.getSource().equals(columnFromTxtField) || e.getSource().equals(columnToTxtField)) {
			saveButton.setEnabled(false);
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 * for text fields changes
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		if(e.getSource().equals(rowFromTxtField) || e.getSource().equals(rowToTxtField) ||  e.getSource().equals(columnFromTxtField) || e.getSource().equals(columnToTxtField)) {
			saveButton.setEnabled(false);
		}
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 * for text fields changes
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		if(e.getSource().equals(rowFromTxtField) || e.getSource().equals(rowToTxtField) ||  e.getSource().equals(columnFromTxtField) || e.getSource().equals(columnToTxtField)) {
			saveButton.setEnabled(false);
		}
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		// The mouse handlers apply the same rule to all mouse events on the range fields,
		// including the pointer entering or leaving, so merely hovering over a range field
		// disables save.
		if(e.getSource().equals(rowFromTxtField) || e.getSource().equals(rowToTxtField) ||  e.getSource().equals(columnFromTxtField) || e.getSource().equals(columnToTxtField)) {
			saveButton.setEnabled(false);
		}
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		if(e.getSource().equals(rowFromTxtField) || e.getSource().equals(rowToTxtField) ||  e.getSource().equals(columnFromTxtField) || e.getSource().equals(columnToTxtField)) {
			saveButton.setEnabled(false);
		}
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		if(e.getSource().equals(rowFromTxtField) || e.getSource().equals(rowToTxtField) ||  e.getSource().equals(columnFromTxtField) || e.getSource().equals(columnToTxtField)) {
			saveButton.setEnabled(false);
		}
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
		if(e.getSource().equals(rowFromTxtField) || e.getSource().equals(rowToTxtField) ||  e.getSource().equals(columnFromTxtField) || e.getSource().equals(columnToTxtField)) {
			saveButton.setEnabled(false);
		}
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent e) {
		if(e.getSource().equals(rowFromTxtField) || e.getSource().equals(rowToTxtField) ||  e.getSource().equals(columnFromTxtField) || e.getSource().equals(columnToTxtField)) {
			saveButton.setEnabled(false);
		}
		
	}

	/**
	 * Shows the disconnected state, leaving only the start service button enabled
	 */
	public void showDisconnectedState() {
		// Can be called from outside the window to fall back to the stopped state; disableButtons
		// already enables start, so the second call only restates it.
		disableButtons();
		startSrvButton.setEnabled(true);
	}

	/**
	 * Shows the message belonging to the given code (1: duplicate row error, 2: contribution terminated)
	 */
	public void showMessage(int msgCode) {
		// Builds message, title and a JOptionPane message type as text. "0" is
		// JOptionPane.ERROR_MESSAGE and "1" is JOptionPane.INFORMATION_MESSAGE, and they are
		// parsed back in showMsgInBackground. Any other code shows nothing.
		String[] msgData = new String[3];
		if(msgCode==1){
			msgData[0] = loc(I18N.ExcelConfiguration_duplicateRowError);
			msgData[1] = loc(I18N.ExcelConfiguration_excelDataEntryError);
			msgData[2] = "0";
			showMsgInBackground(msgData);
		}
		else if(msgCode==2){
			msgData[0] = loc(I18N.ExcelConfiguration_contributionTerminatedSuccessfully);
			msgData[1] = loc(I18N.ExcelConfiguration_contributionTermination);
			msgData[2] = "1";
			showMsgInBackground(msgData);
		}
	}

	/**
	 * Shows the message in background
	 */
	private void showMsgInBackground(final String[] msgData) {
		// The dialog is queued on the Swing event thread, so a caller on another thread returns at
		// once. The parent is null, so the dialog is not placed over this window.
		SwingUtilities.invokeLater( new Runnable(){
			@Override
			public void run() {
				JOptionPane.showMessageDialog(null, msgData[0], msgData[1], Integer.valueOf(msgData[2]));
			}
		});
	}
	
	/**
	 * Looks up the localised text for a key in the current language.
	 */
	private static String loc(I18N message) {
		return Lang.instance().getLocalString(message);
	}
}
