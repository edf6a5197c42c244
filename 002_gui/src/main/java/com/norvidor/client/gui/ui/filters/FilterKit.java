package com.norvidor.client.gui.ui.filters;

import com.norvidor.client.arch.filters.FilterList;
import com.norvidor.client.arch.filters.PropertyMetadata;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.configuration.ConfigurationSettingsMgr;
import com.norvidor.client.i18n.I18N;
import com.norvidor.client.i18n.Lang;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Clase de utilidad que ofrece algunas funciones comunes que habilitan Filtrar para
 * cualquier vista. Diseñado como un componente o elemento de composición. No
 * hereda del destinatario. Se comunica con la destinataria a través de
 * interfaces.
 * 
 *
 */
public class FilterKit {

	/**
	 * Key that links the InputMap shortcut entry to the ActionMap entry; both must use the same
	 * name.
	 */
	private static final String OPEN_FILTER_DIALOG_ACTION_NAME = "openFilterDialog";

	public class OpenFilterDialogAction extends AbstractAction{
		private static final long serialVersionUID = -5904827820598339674L;

		public OpenFilterDialogAction() {
			// Icon only, no text. The static block has already loaded the icon, since it runs when
			// the class loads.
			super("", whiteFilterIcon);
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			openFiltersDialog();
		}
	}
	
	
	private static final Log log = LogFactory.getLog(FilterKit.class); 
	
	private Filterable filterable;

	private FilterDialog filterDialog;
	private FilterList filterList;
	private PropertyMetadata metadata;
	
	private static Icon redFilterIcon;
	private static Icon greenFilterIcon;
	
	private static Icon whiteFilterIcon;
	
	private FilteringOptions filteringOptions = new FilteringOptions();

	private JButton filtersButton;
	private JButton enableFilteringButton;
	private final OpenFilterDialogAction openFilterDialogAction = new OpenFilterDialogAction();
	
	private String title;
	
	static{
		redFilterIcon = loadIcon("filterRed16.png");
		greenFilterIcon = loadIcon("filterGreen16.png");
		whiteFilterIcon = loadIcon("filterWhite16.png");
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public OpenFilterDialogAction getOpenFilterDialogAction() {
		return openFilterDialogAction;
	}

	/**
	 * La invocación de Acción en ShortCut (Ctrl+Alt+F); inicia el diálogo de Filtro
	 */
	public void addFilterKeyBindings(JComponent component) {
		// This condition makes the shortcut fire while focus is anywhere inside the component, not
		// only on the component itself.
		InputMap inputMap = component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inputMap.put( KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK), OPEN_FILTER_DIALOG_ACTION_NAME );
		component.getActionMap().put(OPEN_FILTER_DIALOG_ACTION_NAME, openFilterDialogAction );
	}
	

	//
	// Obtener Object Frame Top Level
	// @param Object filterable
	// @return Object frame
	//
	private Frame getTopLevelFrame(Filterable filterable) {
		// The filterable must be a JFrame or a JComponent inside a Frame; anything else throws
		// ClassCastException. If the component is not yet in a window, getTopLevelAncestor returns
		// null.
		if( filterable instanceof JFrame ) {
			return (JFrame)filterable;
		}
		JComponent comp = (JComponent) filterable;
		return (Frame) comp.getTopLevelAncestor();
	}
	
	//
	// Abre el dialogo de filtros, agregar un mensaje de acción.
	//
	private void openFiltersDialog() {
		
		// Recrear el dialogo si aun no existe
		if( filterDialog == null ) {
			// The dialog is built once and reused, so its title, listener and position are fixed
			// at the first opening; later setTitle calls do not change an existing dialog.
			Frame topLevelComponent = getTopLevelFrame(filterable);
			filterDialog = new FilterDialog(topLevelComponent, filterable.getClass().getName(), filteringOptions);
			filterDialog.addActionListener(ee -> {
					// Only the okPressed command updates the button and reapplies filters; any
					// other command leaves the view as it is.
					if( ee.getActionCommand().equals("okPressed")) {
						setFilteringButtonState( filteringOptions.enabled );
						filterable.applyFilters();							
					}
			});

			// recrear titulo
			String dialogTitle = null;
			
			if(title==null){
				// The title is the localized prefix followed by the localized class name, or by
				// the title when one is set.
				dialogTitle =  Lang.instance().getLocalString("FilterDialog.title") + Lang.instance().getLocalString( filterable.getClass().getName() );
			}else{
				dialogTitle =  Lang.instance().getLocalString("FilterDialog.title") + title;
			}
			filterDialog.setTitle( dialogTitle);
			filterDialog.pack();
			filterDialog.setLocationRelativeTo(topLevelComponent);
		}
		
		// Abrir si aun no lo está
		if( !filterDialog.isVisible() ) { 
			// Data is reloaded from the current filter list on every opening; a dialog that is
			// already visible is left untouched.
			filterDialog.loadData(filterList);
			filterDialog.setVisible(true);
		}
	}
	
		/*
		 * Cargue el icono de la ruta.
		 */
		private static Icon loadIcon(String filename) {
			Icon icon = null;
			String path = SingletonRegistry.getSingleton(ConfigurationSettingsMgr.class).getAppIconsPathName() + filename;
			URL imgURL = FilterKit.class.getResource(path);
			icon = new ImageIcon(imgURL, "Filters");
			return icon;
		}

	/**
	 * Obtener dialogo de filtros.
	 * @return FilterDialog
	 */
	public FilterDialog getFilterDialog() {
		return filterDialog;
	}

	/**
	 * Establecer dialogo de filtro.
	 * @param filterDialog
	 */
	public void setFilterDialog(FilterDialog filterDialog) {
		this.filterDialog = filterDialog;
	}

	/**
	 * Obtener la lista de filtros de clase.
	 * @return FilterList
	 */
	public FilterList getFilterList() {
		return filterList;
	}


	/**
	 * Establecer lista de filtros de clase
	 * @param filterList
	 */
	public void setFilterList(FilterList filterList) {
		this.filterList = filterList;
		// Must run after init(), because updating the button state needs the button that init()
		// creates. filterList must not be null.
		String name = filterList.getName();
		log.info("Set the filter list, name : " + name);
		setFilteringButtonState( filteringOptions.enabled );
	}

	/**
	 * Obtener las instancias del objeto de opciones de filtrado: no se reemplaza.
	 * @return FilteringOptions
	 */
	public FilteringOptions getFilteringOptions() {
		return filteringOptions;
	}

	/**
	 * Establecer las instancias del objeto de opciones de filtrado, pero no
	 * llamado desde la vista que mantiene el objeto, actualiza su versión en 
	 * el dialogo de filtros.
	 * @param filteringOptions
	 */
	public void setFilteringOptions(FilteringOptions filteringOptions) {
		// A dialog that already exists was built with the previous options object, so it is
		// discarded and rebuilt with this one at the next opening.
		if( filterDialog != null && this.filteringOptions != filteringOptions ) {
			filterDialog.dispose();
			filterDialog = null;
		}
		this.filteringOptions = filteringOptions;
	}

	public JButton getFiltersButton() {
		return filtersButton;
	}

	public JButton getEnableFilteringButton() {
		return enableFilteringButton;
	}

	/**
	 * Constructor de componentes de filtro.
	 *  
	 * @param filterable
	 * @param metadata
	 */
	public FilterKit( Filterable filterable, PropertyMetadata  metadata) {
		this.filterable = filterable;
		this.metadata = metadata;
	}
	
	/**
	 * El orden de creación para los campos de filtrado (incluyendo lista de
	 * filtros de clase). Llame antes de cargar los filtrados de componentes.
	 */
	public void init() {
		
		// Si no hay nada cargado como lista de filtros, haremos una.
		if(filterList == null) {
			// When no list was set before init(), an empty one is created under the dialog's
			// default template name.
			filterList = new FilterList(metadata);
			filterList.setName(FilterDialog.DEFAULT_TEMPLATE_NAME);
		}
		
		// Crear el botón para abrir la ventana de diálogo.
		filtersButton = newFilterButton();
		filtersButton.setAction(openFilterDialogAction);

		log.info( "filtering : " + filteringOptions.enabled );
			
			// el botón enabled/disabled lucirá como filtros OFF/ON
			enableFilteringButton = new JButton();
			setFilteringButtonState( filteringOptions.enabled );
			enableFilteringButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The toggle flips the shared options object and reapplies filters at once,
					// without opening the dialog.
					filteringOptions.enabled = !filteringOptions.enabled;
					setFilteringButtonState( filteringOptions.enabled );
					filterable.applyFilters();	
				}
			});
	}	
	
	/**
	 * Static and has no action, so callers must attach one themselves, as init() does.
	 */
	public static JButton newFilterButton() {
		JButton button = new JButton(whiteFilterIcon);
		button.setToolTipText( Lang.instance().getLocalString(I18N.filters));
		return button;
	}
		
		//
		// Establecer el botón filtro on/off con etiqueta e
		// icono correctos.
		private void setFilteringButtonState( boolean enabled ) {
			String enableFilteringButtonText = enabled ? Lang.instance().getLocalString(I18N.OrderStoreView_filteringOn)
			: Lang.instance().getLocalString(I18N.OrderStoreView_filteringOff);
			enableFilteringButton.setText( enableFilteringButtonText);
			enableFilteringButton.setIcon( enabled ? greenFilterIcon : redFilterIcon);
		}

		/**
		 * Needs init() to have created both buttons first.
		 */
		public void setFont(Font font) {
			enableFilteringButton.setFont( font);
			filtersButton.setFont( font);
		}

		/**
		 * Habilitar los botones
		 * @param value
		 */
		public void setEnabled(boolean value) {
			// Needs init() to have created both buttons first.
			filtersButton.setEnabled( value);
			enableFilteringButton.setEnabled( value);
		}
}
