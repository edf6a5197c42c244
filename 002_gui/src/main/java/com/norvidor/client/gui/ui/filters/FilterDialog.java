/*
 * Provides a non-modal, always-on-top dialog for editing an ordered list of filters for one
 * category, and for saving and loading named filter templates. loadData keeps the caller's
 * FilterList, makes a working copy, builds one grid row per filter and fills the template combo.
 * Every edit changes the working copy and the rows list together, so both stay in the same order.
 * Apply validates the copy, writes it back into the caller's list and notifies registered
 * ActionListeners. Template actions go through the shared TemplateLibrary, persist through the
 * main window's model and refresh the combo, while the loading flag keeps the combo's listener
 * quiet during rebuilds.
 */
package com.norvidor.client.gui.ui.filters;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;
import com.jgoodies.looks.plastic.theme.BrownSugar;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.filters.Filter;
import com.norvidor.client.arch.filters.FilterList;
import com.norvidor.client.arch.filters.MetadataTester;
import com.norvidor.client.arch.filters.PropertyMetadata;
import com.norvidor.client.arch.filters.config.TemplateLibrary;
import com.norvidor.client.arch.filters.rel.FilterValidation;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.gui.ui.comp.view.SearchComboDialog;
import com.norvidor.client.gui.ui.mainview.view.GUIConnectionAdmin;
import com.norvidor.client.gui.ui.mainview.view.MainWindow;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.Border;
import javax.swing.event.EventListenerList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Registers itself as ItemListener on every row's selector checkbox so that toggling a selection
 * re-evaluates which buttons are enabled.
 */
public class FilterDialog extends JDialog implements ItemListener {
	
	private static final long serialVersionUID = 1L;

	private static final Log log = LogFactory.getLog(FilterDialog.class);
	
	private final String FILTER_UP 			= Lang.instance().getLocalString("FilterDialog.FILTER_UP");
	private final String FILTER_DOWN 		= Lang.instance().getLocalString(getClass().getSimpleName()+".FILTER_DOWN");
	private final String FILTER_NEW 		= Lang.instance().getLocalString(getClass().getSimpleName()+".FILTER_NEW");
	private final String FILTER_DELETE 		= Lang.instance().getLocalString(getClass().getSimpleName()+".FILTER_DELETE");
	private final String FILTER_DELETE_ALL 	= Lang.instance().getLocalString(getClass().getSimpleName()+".FILTER_DELETE_ALL");
	
	private final String TEMPLATE_SAVE 		= Lang.instance().getLocalString(getClass().getSimpleName()+".TEMPLATE_SAVE");
	private final String TEMPLATE_SAVE_AS 	= Lang.instance().getLocalString(getClass().getSimpleName()+".TEMPLATE_SAVE_AS");
	private final String TEMPLATE_DELETE 	= Lang.instance().getLocalString(getClass().getSimpleName()+".TEMPLATE_DELETE");
	/**
	 * Name of the template that updateButtonState treats as read-only: Save is disabled while the
	 * working copy carries this name, though Save As still works.
	 */
	static final String DEFAULT_TEMPLATE_NAME = Lang.instance().getLocalString(I18N.defaultTemplateName);
	private static final String EOL = System.getProperty("line.separator");
	
	/**
	 * Initial size only; the dialog stays resizable and main calls pack afterwards.
	 */
	private static final Dimension PREFERRED_SIZE = new Dimension(940, 500);
	private JPanel buttonPanel;
	private JPanel tablePanel;
	private JButton applyButton;
	private JButton closeButton;
	private JButton filterMoveUpButton;
	private JButton filterMoveDownButton;
	private JButton filterNewButton;
	private JButton filterDeleteButton;
	private JButton filterDeleteAllButton;
	
	private JButton templateSaveButton;
	private JButton templateSaveAsButton;
	private JButton templateDeleteButton;
	private JComboBox<String> templateCombo ;
	private JPanel basePanel;
	private JLabel titleLabel;
	private JPanel grid;
	/**
	 * One Row per filter, kept in the same order as filterList.getFilters(); a row's index here is
	 * also its grid position after placeRows.
	 */
	private List<Row> rows = new ArrayList<Row>();
	/**
	 * Working copy that all edits change; built from origFilterList by loadData or replaced by a
	 * copy of a template.
	 */
	private FilterList filterList;
	/**
	 * The FilterList passed to loadData; it changes only in commitEditingCopy and when CloseAction
	 * clears its name.
	 */
	private FilterList origFilterList;
	/**
	 * True while the combo or rows are being rebuilt, so the combo listener does not treat
	 * programmatic selection changes as user choices.
	 */
	private boolean loading = false;
	private String category;
	/**
	 * Shared options object; ApplyAction may switch its enabled flag to true.
	 */
	private final FilteringOptions filteringOptions;
	
	/**
	 * Read from the "test" system property; when true the grid's filler panels are opaque and so
	 * show their colours.
	 */
	public final boolean isTest = Boolean.getBoolean("test");
	private final FilterValidation validator = new FilterValidation();
	private Action deleteAllAction = new DeleteAllAction();
	private Action closeAction = new CloseAction();
	
	private Action applyAction = new ApplyAction();
	
	/**
	 * Holds the listeners added by addActionListener, which okPressed notifies after a successful
	 * apply.
	 */
	private EventListenerList listenerList = new EventListenerList();
	
    /**
     * initComponents must run before addBindings because the key binding is installed on
     * basePanel. The category is only read once loadData reaches the template combo.
     */
    FilterDialog(Frame owner, String category, FilteringOptions filteringOptions) {
    	super(owner);
    	this.filteringOptions = filteringOptions;
    	setPreferredSize(PREFERRED_SIZE);
    	setResizable(true);
    	setAlwaysOnTop(true);
    	setModal(false);
    	initComponents() ;
        addBindings();
        this.category = category;
    }
    
    private class CloseAction extends AbstractAction {
    	private static final long serialVersionUID = 1L;
		public CloseAction() {
			super(Lang.instance().getLocalString(I18N.exit));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
    		// FilterList equality decides whether there are unsaved edits; closing never commits,
    		// so the working copy is dropped and the next loadData copies the original again.
    		boolean pendingEdits = ! origFilterList.equals(filterList);
    		boolean willClose = true;
    		if (pendingEdits) {
    			willClose = confirmCloseOperation();
    		}
    		// Runs whether or not the user confirmed. If the original is named after a template
    		// that no longer matches it, the name is cleared, so it no longer claims to be that
    		// template.
    		if (pendingEdits && origFilterList.getName() != null) {
    			FilterList template = readTemplate(origFilterList.getName());
				if (! origFilterList.equals(template)) {
    				origFilterList.setName(null);
    			}
			}
    		if (willClose) {
    			setVisible(false);
    		}
		}
    	
    }

    /**
     * Also invoked directly with a null event when the empty combo entry is chosen and after the
     * selected template is deleted.
     */
    private class DeleteAllAction extends AbstractAction {
    	private static final long serialVersionUID = 1L;
		public DeleteAllAction() {
			super(FILTER_DELETE_ALL);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (log.isDebugEnabled()) {
				log.debug("deleteAll");
			}
			// removeFilter changes rows, so the loop walks over a snapshot to avoid a
			// ConcurrentModificationException.
			List<Row> rowsToDelete = new ArrayList<Row>();
			rowsToDelete.addAll(rows);
			for (Row row : rowsToDelete) {
				removeFilter(row);
			}
			// An emptied list no longer matches any template, so its name is dropped.
			filterList.setName(null);
			refresh();
			updateButtonState();			
		}
    	
    }

    private class ApplyAction extends AbstractAction {
    	private static final long serialVersionUID = 1L;
		public ApplyAction() {
			super(Lang.instance().getLocalString(FilterDialog.class.getSimpleName()+".APPLY"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (log.isDebugEnabled()) {
				log.debug("apply");
			}
			
			// A failed validation has already shown its message; the dialog stays open with the
			// edits intact.
			if (! validateFilters()) return;
				
			if (! filteringOptions.enabled) {
				suggestEnablingFilters();
			}

			// The commit comes before okPressed so listeners see the updated original list.
			commitEditingCopy();
			okPressed();
			setVisible(false);
		}
    	
    };

    private void addBindings() {
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape fire CloseAction whenever any component
		// inside basePanel has focus. The action's name serves as the key in both the input map
		// and the action map.
		InputMap inputMap = basePanel.getInputMap(JPanel.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    	inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),  closeAction.getValue(Action.NAME));
    	basePanel.getActionMap().put(
				closeAction.getValue(Action.NAME),
				closeAction);
	}

	private void initTemplateCombo() {
		templateCombo = new JComboBox<String>();
		// The prototype value fixes the combo's width to that of a 30-character string, whatever
		// the template names are.
		templateCombo.setPrototypeDisplayValue("123456789_123456789_123456789_");
		templateCombo.addActionListener(e -> {
			// removeAllItems, addItem and setSelectedItem in loadTemplateCombo also fire action
			// events; this guard keeps them from loading a template or clearing filters.
			if (isLoading()) return;
			
			String templateName = (String) templateCombo.getSelectedItem();
			// The empty first entry, or no selection at all, means "no template" and clears all
			// filters.
			if (templateName != null && ! templateName.isEmpty()) {
				loadTemplate(templateName);
			} else {
				deleteAllAction.actionPerformed(null);
			}
		});
	}

	private JPanel initTitlePanel() {
    	JPanel panel = new JPanel();
    	panel.setLayout(new GridBagLayout());
    	panel.setOpaque(false);
    	panel.setBackground(Color.PINK);
    	
    	GridBagConstraints c = new GridBagConstraints();
    	c.gridx = 0;
    	c.gridy = 0;
    	c.fill = GridBagConstraints.HORIZONTAL;
    	
    	titleLabel = new JLabel(Lang.instance().getLocalString(I18N.myFilters));
    	panel.add(titleLabel,c);
    	c.gridx = 1;

    	initTemplateCombo();
    	panel.add(templateCombo,c);
    	
    	// The filler takes weightx 0.9, pushing the label and combo to the left edge.
    	JLabel filler = new JLabel("");
    	filler.setOpaque(false);
    	filler.setBackground(Color.BLUE);
    	c.gridx = 2;
    	c.weightx = 0.9;
    	panel.add(filler,c);
    	return panel;
    }
    
    /**
     * Lays out three stacked areas: title and template combo, rows plus side buttons, and
     * Apply/Close. The middle area gets weighty 0.9, so it takes most of the extra height.
     */
    private void initComponents() {
    	basePanel = new JPanel();
    	getContentPane().add(basePanel);
    	basePanel.setLayout(new GridBagLayout());
    	GridBagConstraints c = new GridBagConstraints();
    	c.gridx = 0;
    	c.gridy = 0;
    	c.weightx = 1.0;
    	c.weighty = 0.1;
    	c.insets = new Insets(10,10,0,10);;
    	c.fill = GridBagConstraints.HORIZONTAL;
    	JPanel titlePanel = initTitlePanel();
    	
    	basePanel.add(titlePanel,c);
    	c.fill = GridBagConstraints.BOTH;
    	c.gridx = 0;
    	c.gridy = 1;
    	c.weightx = 1.0;
    	c.weighty = 0.9;
    	c.insets = new Insets(10,10,0,10);;
    	
    	basePanel.add(initTopPanel(),c);
 
    	// initButtonPanel runs last because it wires listeners onto buttons created by
    	// initTopPanel.
    	buttonPanel = initButtonPanel();
    	c.gridx = 0;
    	c.gridy = 2;
    	c.weighty = 0.1;
    	c.insets = new Insets(10,10,10,10);;
    	basePanel.add(buttonPanel,c);

    	
    }
    
    /**
     * Returns a new list, so callers may remove the returned rows from rows while iterating it.
     */
    private List<Row> getSelectedRows() {
		List<Row> selectedRows = new LinkedList<Row>();
		for (Row row : rows) {
			if (row.selector.isSelected()) {
				selectedRows.add(row);
			}
		}
		return selectedRows;
	}

	/**
	 * Index of the first selected row, or -1 if none is selected. The move buttons are only
	 * enabled when exactly one row is selected, so the first is the only one.
	 */
	private int getSelectedIndex() {
    	for (Row row : rows) {
    		if (log.isDebugEnabled()) {
    			log.debug("getSelectedIndex() on row : "+ row.filter.getName()+"");
    		}
    		if (row.selector.isSelected()) {
				return rows.indexOf(row);
			}
		}
    	return -1;
    }
    
    public FilterList getFilterList() {
			return filterList;
		}
		void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }
    private void okPressed() {
    	for (ActionListener listener : listenerList.getListeners(ActionListener.class)) {
    		listener.actionPerformed(new ActionEvent(this, 0, "okPressed"));
		}
    }
    
    /**
     * Returns null when every filter passes; otherwise returns a header plus one line per failing
     * named filter. A filter fails if it has no name or relation, or if its relation needs
     * arguments and they are missing, empty, contain null or blank values, or draw a hint from
     * validateArg. For example, a relation needing arguments with args {""} fails and adds " -
     * <display name>".
     */
    private String validateOk() {
    	String msg = null;
    	for (Filter filter : filterList.getFilters()) {
			boolean fails  = (filter.getName() == null );
			// The checks short-circuit, so once the relation is known to be null, requiresArgs is
			// never called on it.
			fails = fails || (filter.getRelation() == null );
			fails = fails || (filter.getRelation().requiresArgs() && filter.getArgs() == null );
			fails = fails || (filter.getRelation().requiresArgs() && filter.getArgs().getObjs().length == 0);
			String hint = null;
			if ( ! fails   && filter.getRelation().requiresArgs() && filter.getArgs() != null) {
				for (Object obj : filter.getArgs().getObjs()) {
					if (obj == null || obj.toString().isEmpty()) {
						fails = true;
					}
				}
				hint = filter.getRelation().validateArg(filter.getDef() , filter.getArgs().getObjs());
				fails = fails || (hint != null);
			}
			
			if (fails) {
				if (msg == null) {
					msg = Lang.instance().getLocalString(I18N.error_invalidFilters_msg);
				}
				// A failing filter without a name still produces the header but adds no line of
				// its own.
				if (filter.getName() != null) {
				String filterName = filterList.getMetadata().getNameFactory().displayValue(filter.getName()); 
				msg = msg + EOL + " - " + filterName + (hint != null ? " ( "+hint +" )" : "");
				}
				
			}
		}
    	return msg;
    }
    
  /**
   * Templates only require every filter to have a name; relations and arguments may be incomplete.
   * The result is a single message, however many filters fail.
   */
  private String validateTemplateOk() {
  	String msg = null;
  	for (Filter filter : filterList.getFilters()) {
			boolean fails  = (filter.getName() == null );
			if (fails ) {
				if (msg == null) {
					msg = Lang.instance().getLocalString(I18N.error_templateValidation_msg);
				}
				
			}
		}
    	return msg;
	}

    /**
     * Offers the category's existing template names and preselects the working copy's current
     * name. A category with no templates yields an empty name list instead of a null.
     */
    private String requestExistingOrNewTemplateName() {
			TemplateLibrary lib = SingletonRegistry.getSingleton(TemplateLibrary.class);
			Map<String, FilterList> templates = lib.getCategory(category);
			List<String> templateNames = templates == null
					? new LinkedList<String>()
					: new LinkedList<String>(templates.keySet());
			return SearchComboDialog.showInputDialog(this,
					Lang.instance().getLocalString(I18N.FilterDialog_saveAs_title),
					Lang.instance().getLocalString(I18N.FilterDialog_saveAs_msg), 
					Lang.instance().getLocalString(I18N.ok),
					Lang.instance().getLocalString(I18N.cancel), 
					templateNames,
					filterList.getName(), 
					true,
					Arrays.asList(new String[]{DEFAULT_TEMPLATE_NAME}));
	}

		/**
		 * Runs the per-filter checks first and the cross-filter FilterValidation only if they
		 * pass, so at most one error dialog is shown.
		 */
		private boolean validateFilters() {
			String errorMsg = validateOk();
			if (errorMsg != null) {
				showValidationErrorMessage(errorMsg);
				return false;
			}
			
			List<String> crossValidationErrors = validator.validateFilters(filterList);
			errorMsg = concat(crossValidationErrors);
			if (errorMsg != null) {
				showValidationErrorMessage(errorMsg);
				return false;
			}
			
			return true;
		}
    
    private boolean validateFiltersForTemplate() {
			String errorMsg = validateTemplateOk();
			if (errorMsg != null) {
				showValidationErrorMessage(errorMsg);
				return false;
			}
			return true;
		}

	/**
	 * Ends each message with the line separator; for ["a","b"] the result is "a", EOL, "b", EOL.
	 * An empty list returns null, which validateFilters treats as a pass.
	 */
	private String concat(List<String> strs) {
		StringBuilder sb = new StringBuilder();
		for (String str : strs) {
			sb.append(str).append(System.getProperty("line.separator"));
		}
		return sb.length() != 0 ? sb.toString() : null;
	}

	/**
	 * Stores the working copy in the library, writes the library out, then takes the new name and
	 * reloads the combo. That reload selects the name under the loading flag, so the template is
	 * not reloaded over the current rows.
	 */
	private void saveCurrentFilterList(String templateName) {
		if (log.isDebugEnabled()) {
			log.debug("saving current filters as template : "+templateName);
		}
		TemplateLibrary lib = SingletonRegistry.getSingleton(TemplateLibrary.class);
		lib.store(filterList, templateName, category);
		persistTemplates();
		filterList.setName(templateName);
		loadTemplateCombo();
	}

	/**
	 * A persistence failure is logged and shown to the user; the template library in memory still
	 * holds the change.
	 */
	private void persistTemplates() {
		MainWindow mainWindow = GUIConnectionAdmin.getInstance().getMainWindow();
		try {
			mainWindow.getModel().saveFilterTemplates();
		} catch (ApplicationException e) {
			log.error("", e);
			// Falls back to the exception's toString when it has no localized message.
			JOptionPane.showMessageDialog(this,
					e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString(),
					UIManager.getString("OptionPane.messageDialogTitle"), JOptionPane.ERROR_MESSAGE);
		}
		
	}
    
    /**
     * Returns null both when the user cancels and when the category has no templates; in the
     * latter case an information box is shown first.
     */
    private String pickTemplateFromList(String message, String title ) {
			TemplateLibrary lib = SingletonRegistry.getSingleton(TemplateLibrary.class);
			Map<String, FilterList> templates = lib.getCategory(category);
			if (templates == null) {
				JOptionPane.showMessageDialog(this, Lang.instance().getLocalString(I18N.info_noTemplates_msg), Lang.instance().getLocalString(I18N.info_noTemplates_title), JOptionPane.INFORMATION_MESSAGE);
				return null;
			}
			
			List<String> templateNames = new LinkedList<String>(templates.keySet());
			return SearchComboDialog.showInputDialog(this,
					title,
					message, 
					Lang.instance().getLocalString(I18N.ok),
					Lang.instance().getLocalString(I18N.cancel), 
					templateNames,
					null, 
					false,
					Arrays.asList(new String[]{DEFAULT_TEMPLATE_NAME}));
	}

	/**
	 * Returns a sorted copy of the category's template names, or an empty immutable list if the
	 * category has none.
	 */
	private List<String> getTemplateNames() {
		TemplateLibrary lib = SingletonRegistry.getSingleton(TemplateLibrary.class);
		Map<String, FilterList> templates = lib.getCategory(category);
		if (templates == null) { 
			return Collections.emptyList();
		}
		List<String> templateNames = new ArrayList<String>(templates.keySet());
		Collections.sort(templateNames);
		return templateNames;
		
	}
    
    private void loadTemplateCombo() {
    	startLoading();
    	templateCombo.removeAllItems();
    	// The empty entry always comes first, ahead of the sorted template names.
    	templateCombo.addItem(""); // selecting the empty entry clears all filters
    	List<String> templateNames = getTemplateNames();
    	for (String name : templateNames) {
    		templateCombo.addItem(name);
		}
    	// Delete is only offered when the category holds at least one template.
    	templateDeleteButton.setEnabled( ! templateNames.isEmpty());
    	
    	// Selects the working copy's template name so the combo reflects what is loaded. All of
    	// this runs between startLoading and stopLoading so the combo listener stays inactive.
    	String selectedTemplateName = filterList.getName();
    	templateCombo.setSelectedItem(selectedTemplateName);
    	stopLoading();
		}

		/**
		 * Replaces the working copy with a copy of the stored template; the caller's original list
		 * is untouched until Apply.
		 */
		private void loadTemplate(String templateName) {
			FilterList template = readTemplate(templateName);
			if (log.isDebugEnabled()) {
				log.debug("loading template : "+templateName);
			}
			loadDataFromTemplate(template);
		}

		private FilterList readTemplate(String templateName) {
			TemplateLibrary lib = SingletonRegistry.getSingleton(TemplateLibrary.class);
			return lib.get(templateName, category);
		}
   
		/**
		 * The selected item is read before loadTemplateCombo rebuilds the combo, because the
		 * rebuild changes the selection.
		 */
		private void deleteTemplate(String templateName ) {
				if (log.isDebugEnabled()) {
					log.debug("deleting template : "+templateName);
				}
				
				String currentTemplate = (String) templateCombo.getSelectedItem();
				if (templateName.equals(currentTemplate)
						&& ! confirmDeleteTemplateInUse()) return;
				
				TemplateLibrary lib = SingletonRegistry.getSingleton(TemplateLibrary.class);
				lib.remove(templateName, category);
				persistTemplates();
				loadTemplateCombo();
				// After the template in use is removed, its filters are cleared too, which also
				// drops the working copy's name.
				if (templateName.equals(currentTemplate)) {
					deleteAllAction.actionPerformed(null);
				}
		}

	private void showValidationErrorMessage(String errorMsg) {
		JOptionPane.showMessageDialog(this,
				errorMsg, Lang.instance().getLocalString(I18N.error_filterValidation_title), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * "No" is the default button. Index 0 is "Yes"; closing the box returns
	 * JOptionPane.CLOSED_OPTION (-1) and leaves filtering disabled.
	 */
	private void suggestEnablingFilters() {
		Object[] options = { Lang.instance().getLocalString(I18N.yes), Lang.instance().getLocalString(I18N.no) };
		int n = JOptionPane.showOptionDialog(this,
			Lang.instance().getLocalString(I18N.info_filteringDisabled_suggestActivation_msg),
			Lang.instance().getLocalString(I18N.info_filteringDisabled_title),
			JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE,
			null,
			options,
			options[1]);
		if (n == 0) { // "Yes" selected
			if (log.isDebugEnabled()) {
				log.debug("Activating filtering in "+getName());
			}
			filteringOptions.enabled = true;
		}
	}
	
	private boolean confirmCloseOperation() {
		return confirmOperation(
				Lang.instance().getLocalString(I18N.FilterDialog_confirmExit_title),
				Lang.instance().getLocalString(I18N.FilterDialog_confirmExit_msg));
	}
	
	/**
	 * Only asked when the working copy already has a name, since Save would overwrite that
	 * template.
	 */
	private boolean confirmSaveOperation() {
		return confirmOperation(
				Lang.instance().getLocalString(I18N.FilterDialog_confirmSave_title),
				String.format(
						Lang.instance().getLocalString(I18N.FilterDialog_confirmSave_msg),
						filterList.getName()));
	}
	
	private boolean confirmDeleteTemplateInUse() {
		return confirmOperation(
				Lang.instance().getLocalString(I18N.FilterDialog_template_delete_title),
				String.format(
						Lang.instance().getLocalString(I18N.FilterDialog_template_deleteInUse_msg),
						filterList.getName()));
	}
	
	/**
	 * "Yes" is the default button here. Answering "No" or closing the box returns false.
	 */
	private boolean confirmOperation(String title, String message) {
		Object[] options = { Lang.instance().getLocalString(I18N.yes), Lang.instance().getLocalString(I18N.no) };
		int n = JOptionPane.showOptionDialog(this,
			message,
			title,
			JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE,
			null,
			options,
			options[0]);
		return n == 0;
	}
		/**
		 * Must run after every button field has been created; it is called from initButtonPanel,
		 * which initComponents calls after the side panels exist.
		 */
		private void wireButtons() {
			filterNewButton.addActionListener(e -> {
					// A new Filter starts empty and is appended to both the working copy and the
					// rows; it must be completed before Apply's validation passes.
					Filter filter = new Filter();
					filterList.addFilter(filter);
					addNewRow(filter, filterList.getMetadata() );
					refresh();
					updateButtonState();
			});
			
			templateSaveButton.addActionListener(e -> {
				if (! validateFiltersForTemplate()) return;
				
				String templateName = filterList.getName();
				// An unnamed list asks for a name, while a named one asks to confirm overwriting.
				// A cancelled dialog or blank name skips saving.
				if (templateName == null) {
					templateName = requestExistingOrNewTemplateName();
				} else if (! confirmSaveOperation()) {
					return;
				}
				
				if (templateName != null && ! templateName.isEmpty()) {
					saveCurrentFilterList(templateName);
				}
			});

			templateSaveAsButton.addActionListener(e -> {
				if (! validateFiltersForTemplate()) return;
				
				// Save As always asks for a name, even when the list already has one.
				String templateName = requestExistingOrNewTemplateName();
				if (templateName != null && ! templateName.isEmpty()) {
					saveCurrentFilterList(templateName);
				}
			});

			templateDeleteButton.addActionListener(e -> {
				String templateName = pickTemplateFromList(
								Lang.instance().getLocalString(I18N.FilterDialog_template_delete_msg),
								Lang.instance().getLocalString(I18N.FilterDialog_template_delete_title)
							);
				// A null result, from cancelling or from having no templates, leaves everything
				// unchanged.
				if (templateName != null) {
					deleteTemplate(templateName);
				}
				
			});
			
		/*
		 *  FILTER BUTTONS
		 */
			
			filterDeleteButton.addActionListener(e -> {
				// Deletes every selected row, not only the first.
				List<Row> rowsToDelete = getSelectedRows();
				for (Row row : rowsToDelete) {
					removeFilter(row);
				}
				updateButtonState();
				refresh();
			});

			filterMoveUpButton.addActionListener(e -> {
				int oldPos = getSelectedIndex();
				log.info("Up index "+oldPos);
				// Excludes both -1 (no selection) and the top row; for example, a selection at
				// index 2 moves to index 1.
				if (oldPos > 0) {
					Row rowToMove = rows.get(oldPos);
					movefilterToPosition(rowToMove, oldPos - 1);
					refresh();
				}				
				updateButtonState();
			});

			filterMoveDownButton.addActionListener(e -> {
				int oldPos = getSelectedIndex();
				log.info("down index "+oldPos);
				// Excludes no selection and the last row; for example, with four rows a selection
				// at index 1 moves to index 2.
				if (oldPos != -1 && oldPos < rows.size() - 1) {
					Row rowToMove = rows.get(oldPos);
					movefilterToPosition(rowToMove, oldPos + 1);
					refresh();
					updateButtonState();
				}
			});
		}
    
		private JPanel initTopPanel() {
			JPanel panel = new JPanel();
			panel.setLayout(new GridBagLayout());
			
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.BOTH;
			c.gridx = 0;
			c.gridy = 0;
			// The rows area gets 0.8 of the extra width and the button column 0.2. Only the button
			// column takes extra height.
			c.weightx = 0.8;
			c.weighty = 0;
			JPanel tablePanel = initTablePanel();
			panel.add(tablePanel, c);
			c.gridx = 1;
			c.weightx = 0.2;
			c.weighty = 1;
			JPanel tableButtonPanel = initTableButtonPanel();
			panel.add(tableButtonPanel, c);
			
			return panel;
		}

		private JPanel initFilterButtonsPanel() {
			JPanel panel = new JPanel();
			setBorder(panel, I18N.filters);
			panel.setOpaque(false);
			
			panel.setBackground(Color.GREEN);
			panel.setLayout(new GridBagLayout());
			int ins = 10;
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;

			c.gridy = 0;
			c.weightx = 1;
			c.weighty = 0;
			c.insets = new Insets(ins,ins,ins,ins);
			filterMoveUpButton = new JButton(FILTER_UP);
			panel.add(filterMoveUpButton,c);
			
			filterMoveDownButton = new JButton(FILTER_DOWN);
			c.gridy++;
			c.insets = new Insets(0,ins,ins,ins);
			panel.add(filterMoveDownButton,c);
			
			filterNewButton = new JButton(FILTER_NEW);
			// Alt+G adds a filter and Alt+R removes all of them.
			filterNewButton.setMnemonic(KeyEvent.VK_G);
			c.gridy++;
			panel.add(filterNewButton,c);
			
			filterDeleteButton = new JButton(FILTER_DELETE);
			c.gridy++;
			panel.add(filterDeleteButton,c);

			filterDeleteAllButton = new JButton(deleteAllAction);
			filterDeleteAllButton.setMnemonic(KeyEvent.VK_R);
			c.gridy++;
			panel.add(filterDeleteAllButton,c);
			
			return panel;
		}

		private void setBorder(JPanel panel, I18N title) {
			String localTitle = Lang.instance().getLocalString(title);
			Border blackline = BorderFactory.createLineBorder(Color.white);
			panel.setBorder(BorderFactory.createTitledBorder(blackline, localTitle));
			panel.setBorder(BorderFactory.createTitledBorder(localTitle));
		}

		/**
		 * The first button is added at gridy 1 because gridy is incremented before it is placed.
		 */
		private JPanel initTemplateButtonsPanel() {
			JPanel panel = new JPanel();
			setBorder(panel, I18N.templates);
			
			panel.setOpaque(false);
			panel.setBackground(Color.GREEN);
			panel.setLayout(new GridBagLayout());
			int ins = 10;
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;

			c.gridy = 0;
			c.weightx = 1;
			c.weighty = 0;
			c.insets = new Insets(ins,ins,ins,ins);
			
			templateSaveButton = new JButton(TEMPLATE_SAVE);
			c.gridy++;
			c.weighty = 0;
			c.insets = new Insets(0,ins,ins,ins);
			panel.add(templateSaveButton,c);
			
			templateSaveAsButton = new JButton(TEMPLATE_SAVE_AS);
			c.gridy++;
			c.weighty = 0;
			c.insets = new Insets(0,ins,ins,ins);
			panel.add(templateSaveAsButton,c);
			
			templateDeleteButton = new JButton(TEMPLATE_DELETE);
			c.gridy++;
			c.weighty = 0;
			c.insets = new Insets(0,ins,ins,ins);
			panel.add(templateDeleteButton,c);
			
			// Disables filter buttons created in initFilterButtonsPanel, which
			// initTableButtonPanel calls before this method; updateButtonState enables them once
			// rows are selected.
			filterMoveUpButton.setEnabled(false);
			filterMoveDownButton.setEnabled(false);
			filterDeleteButton.setEnabled(false);
			
			return panel;
		}
		
    
		private JPanel initTableButtonPanel() {
			JPanel panel = new JPanel();
			panel.setOpaque(false);
			panel.setBackground(Color.YELLOW);
			panel.setLayout(new GridBagLayout());
			int ins = 10;
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.HORIZONTAL;

			c.gridy = 0;
			c.weightx = 1;
			c.weighty = 0;
			c.insets = new Insets(0,ins,0,ins);
			
			JPanel filterButtonsPanel = initFilterButtonsPanel();
			panel.add(filterButtonsPanel,c);
			
			JPanel filler = new JPanel();
			c.gridy++;
			// The filler takes all extra height, keeping filter buttons at the top and template
			// buttons at the bottom.
			c.weighty = 1;
			panel.add(filler,c);
			
			JPanel templateButtonsPanel = initTemplateButtonsPanel() ;
			c.gridy++;
			c.weighty = 0;
			panel.add(templateButtonsPanel, c);
			
			
			return panel;
		}

    
    
    private JPanel initButtonPanel() {
    	JPanel panel = new JPanel();

    	applyButton = new JButton(applyAction);
		// Alt+A applies and Alt+S closes; Escape also closes through the binding set in
		// addBindings.
		applyButton.setMnemonic(KeyEvent.VK_A);
    	closeButton = new JButton(closeAction);
		closeButton.setMnemonic(KeyEvent.VK_S);
    	
    	panel.add(applyButton);
    	panel.add(closeButton);
    	
    	wireButtons();
    	
		return panel;
    }
    
    private JPanel initTablePanel() {
    	tablePanel = new JPanel();
    	tablePanel.setLayout(new GridBagLayout());
    	
    	grid = createGrid();
    	
    	// The grid scrolls once its rows exceed the 450x200 preferred viewport.
    	JScrollPane scrollPane = new JScrollPane(grid);
    	scrollPane.setPreferredSize(new Dimension(450,200));

    	GridBagConstraints c = new GridBagConstraints();
    	c.fill = GridBagConstraints.BOTH;
    	c.weightx = 1;
    	c.weighty = 1;
    	c.insets = new Insets(0,0,0,0);;
    	
    	tablePanel.add(scrollPane,c);
    	
    	return tablePanel;
    }
    
    private void startLoading() {
			loading  = true;
		}
    
    private void stopLoading() {
			loading  = false;
		}
    
    /**
     * Must be called before the dialog is used, because CloseAction, ApplyAction and
     * updateButtonState all read origFilterList and filterList. The template combo is filled last
     * so it can select the copy's name.
     */
    void loadData(FilterList input) {
    	saveInput(input);
		createEditingCopy();
		
		innerLoadData();
		loadTemplateCombo();
	}
    
	private void saveInput(FilterList input) {
		origFilterList = input;
	}
    
	private void createEditingCopy() {
		filterList = new FilterList(origFilterList);
	}
	
	/**
	 * Updates the FilterList object the caller passed in, not just this dialog's reference, so
	 * holders of that object see the new filters and name.
	 */
	private void commitEditingCopy() {
			origFilterList.setFilters(filterList);
			origFilterList.setName(filterList.getName());
			log.info("committed filters : "+origFilterList);
			
	}

	private void innerLoadData() {
		// Old components and their listeners are removed before rows is cleared, since removal
		// needs the Row references.
		startLoading();
		removeRowPlacements(rows);
		rows.clear();
		for (Filter filter : filterList.getFilters()) {
			addNewRow(filter, filterList.getMetadata());
		}
    	
		refresh();
		updateButtonState();
		stopLoading();
	}

	private void loadDataFromTemplate(FilterList template) {
		filterList = new FilterList(template);
		innerLoadData();
	}



    /**
     * Adds three fixed-size fillers at gridy 100, below any row this dialog places, to hold column
     * widths of 150, 100 and 330 pixels. With weighty 1 they also absorb the extra height, which
     * keeps rows at the top.
     */
    private JPanel createGrid() {
    	JPanel panel = new JPanel();
    	panel.setLayout(new GridBagLayout());
    	
    	GridBagConstraints c = new GridBagConstraints();

    	JPanel filler = new JPanel();

    	c.gridx = 0;
    	c.gridy = 100;
    	c.gridwidth = 1;
    	c.weightx = 1;
    	c.weighty = 1;
    	filler.setOpaque(isTest ? true : false);
    	int size = 150;
		filler.setPreferredSize(new Dimension(size, 20));
		filler.setMinimumSize(new Dimension(size, 20));
		filler.setMaximumSize(new Dimension(size, 20));
		filler.setBackground(Color.RED);
		panel.add(filler,c);
		
		
    	c.gridx = 1;
    	filler = new JPanel();
    	filler.setOpaque(isTest ? true : false);
    	size = 100;
		filler.setPreferredSize(new Dimension(size, 20));
		filler.setMinimumSize(new Dimension(size, 20));
		filler.setMaximumSize(new Dimension(size, 20));
		filler.setBackground(Color.GREEN);
		
		panel.add(filler, c);

		c.gridx = 2;
		filler = new JPanel();
    	filler.setOpaque(isTest ? true : false);
    	size = 330;
		filler.setPreferredSize(new Dimension(size, 20));
		filler.setMinimumSize(new Dimension(size, 20));
		filler.setMaximumSize(new Dimension(size, 20));
		filler.setBackground(Color.BLUE);
		
		panel.add(filler, c);

		return panel;
    }
    
    private void addNewRow(Filter filter, PropertyMetadata metadata) {
    	Row row = new Row(this, filter, metadata);
    	
		rows.add(row);
		// The new row goes at gridy rows.size(), after all rows already placed; removeFilter and
		// movefilterToPosition later renumber everything from 0.
		placeRow(row, rows.size());
		
    	row.defCombo.requestFocusInWindow();
	}

	/**
	 * Clears every row's components, updates both lists, then places all rows again from 0, so no
	 * empty grid line remains.
	 */
	private void removeFilter(Row row) {
		removeRowPlacements(rows);
		rows.remove(row);
		filterList.removeFilter(row.filter);
		placeRows(rows);
	}
	
	/**
	 * The index is applied after removal; moving the row at 1 of 4 down to 2 removes it (3 left)
	 * and inserts it at index 2, the third place.
	 */
	private void movefilterToPosition(Row row, int to) {
		removeRowPlacements(rows);
		rows.remove(row);
		filterList.removeFilter(row.filter);
		rows.add(to, row);
		filterList.addFilter(row.filter, to);
		placeRows(rows);
	}
	
	private void removeRowPlacements(List<Row> rowsToRemove) {
		for (Row currentRow : rowsToRemove) {
			removeRowPlacement(currentRow);
		}
	}

	private void removeRowPlacement(Row row) {
		grid.remove(row.argsPanel);
		grid.remove(row.relationCombo);
		grid.remove(row.defCombo);
		grid.remove(row.selector);
		
		// placeRow registers this dialog again, so without deregistering here each re-placement
		// would add another listener.
		deregisterAsListener(row);
	}
	
	private void refresh() {
		validate();
		repaint();
	}

	private void placeRows(List<Row> rowsToPlace) {
		for (int i = 0; i < rowsToPlace.size(); i++) {
			placeRow(rowsToPlace.get(i), i);
		}
	}

	/**
	 * Columns are definition, relation, arguments and selector, with weightx 3, 1, 6 and 0.1. The
	 * selector keeps its natural size and sits at the line end.
	 */
	private void placeRow(Row row, int pos) {
		int ins = 10;
		GridBagConstraints c;
		c = new GridBagConstraints();
		c.gridy = pos;
		c.weighty = 0;
		c.insets = new Insets(ins,ins,0,ins);
		c.fill = GridBagConstraints.HORIZONTAL;


		c.gridx = 0;
		c.weightx = 3;
		grid.add(row.defCombo, c);
		
		c.gridx = 1;
		c.weightx = 1;
		grid.add(row.relationCombo, c);
		
		c.gridx = 2;
		c.weightx = 6;
		grid.add(row.argsPanel, c);
		
		c.gridx = 3;
		c.weightx = 0.1;
		c.fill = GridBagConstraints.NONE; 
		c.anchor = GridBagConstraints.LINE_END;
		grid.add(row.selector, c);
		
		registerAsListener(row);
	}
	
	private void registerAsListener(Row row) {
		row.selector.addItemListener(this);
	}
	
	private void deregisterAsListener(Row row) {
		row.selector.removeItemListener(this);
	}
	
	public void itemStateChanged(ItemEvent e) {
		updateButtonState();
	}

	/**
	 * Delete needs at least one selected row, while the move buttons need exactly one that can
	 * actually move. For example, with three rows and only index 2 selected, Up is enabled and
	 * Down is disabled. Save needs filters and a name other than the read-only default; Save As
	 * needs only filters.
	 */
	private void updateButtonState() {
		List<Integer> selections = getSelectedIndexes();
		filterDeleteButton.setEnabled(! selections.isEmpty());
		if (selections.size() == 1 ) {
			int index = selections.get(0);
			filterMoveUpButton.setEnabled(index > 0);
			filterMoveDownButton.setEnabled(index < rows.size() - 1 );
		} else {
			filterMoveUpButton.setEnabled(false);
			filterMoveDownButton.setEnabled(false);
		}
		boolean hasFilters = hasFilters();
		String currentTemplate = filterList.getName();
		boolean readonly = DEFAULT_TEMPLATE_NAME.equals(currentTemplate);
		templateSaveButton.setEnabled(hasFilters && ! readonly);
		templateSaveAsButton.setEnabled(hasFilters);
		
	}

	private boolean hasFilters() {
		return ! filterList.getFilters().isEmpty() ;
	}

	private List<Integer> getSelectedIndexes() {
		List<Integer> selections = new ArrayList<Integer>();
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).selector.isSelected()) {
				selections.add(i);
			}
		}
		return selections;
	}

	public FilteringOptions getFilteringOptions() {
		return filteringOptions;
	}

	public boolean isLoading() {
		return loading;
	}

	/**
	 * If PlasticXP is not supported, the error is logged and the current look and feel stays.
	 */
	private static void setLookAndFeel() {
		PlasticXPLookAndFeel.setPlasticTheme(new BrownSugar());
		PlasticXPLookAndFeel lookAndFeel = new PlasticXPLookAndFeel();
		try {
			UIManager.setLookAndFeel(lookAndFeel);
		} catch (UnsupportedLookAndFeelException e) {
			log.error("",e);
		}
	}
	


    /**
     * Runs the dialog on its own with a null owner and category, Spanish strings and a generated
     * test filter list. Closing the window exits the JVM.
     */
    public static void main(String args[]) {
    	System.setProperty("ar.com.primary.oasis.langConfigDir", "/home/user/app/config");
    	Locale locale = new Locale("es");
        Lang.instance().setLocale(locale);
        
        String seconds = Lang.instance().getLocalString(I18N.quotes_quoteEntryDialog_seconds);
        log.info("Seconds localized : "+seconds);
        OasisRegistry.instance().setBoolean("useGrouping", true);
    	// All Swing work is done on the event dispatch thread.
    	SwingUtilities.invokeLater( () -> {
    		setLookAndFeel();
    		FilterDialog dialog = new FilterDialog(null, null, new FilteringOptions());
    		dialog.addWindowListener(new WindowAdapter() {
    			public void windowClosing(WindowEvent e) {
    				System.exit(0);
    				
    			}
    			
    		});
    		
    		FilterList testFilters = MetadataTester.createFilterList();
    		log.info("Filter list : "+testFilters);
			dialog.loadData(testFilters);
    		dialog.pack();
    		dialog.setLocation(1300, 200);
    		dialog.setVisible(true);
    		
    	});
    }


}
