package com.norvidor.client.gui.ui.filters;

import com.norvidor.client.arch.filters.Arguments;
import com.norvidor.client.arch.filters.Filter;
import com.norvidor.client.arch.filters.PropertyDef;
import com.norvidor.client.arch.filters.PropertyMetadata;
import com.norvidor.client.arch.filters.PropertyType;
import com.norvidor.client.arch.filters.factories.ValuesFactory;
import com.norvidor.client.arch.filters.rel.All;
import com.norvidor.client.arch.filters.rel.ContainsAnyOf;
import com.norvidor.client.arch.filters.rel.ContainsNoneOf;
import com.norvidor.client.arch.filters.rel.DoesNotEqual;
import com.norvidor.client.arch.filters.rel.Equals;
import com.norvidor.client.arch.filters.rel.IsIn;
import com.norvidor.client.arch.filters.rel.IsNotIn;
import com.norvidor.client.arch.filters.rel.Relation;
import com.norvidor.client.i18n.Lang;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Representar una fila en el dialogo de filtro.
 *
 */
class Row {
	static final Log log = LogFactory.getLog(Row.class);
	
	private final FilterDialog filterDialog;
	public final Filter filter;
	public final PropertyMetadata metadata;
	public final JComboBox<DefWrapper> defCombo;
	public final JComboBox<RelationWrapper> relationCombo;
	public final ArgsPanel argsPanel;
	public final JCheckBox selector;
	/**
	 * Placeholders for "no property" and "no relation"; they display as "" and as four spaces.
	 */
	public final DefWrapper emptyDefWrapper = new DefWrapper(null);
	public final RelationWrapper emptyRelationWrapper = new RelationWrapper(null);
	
	/**
	 * Envoltorio alrededor de PropertyDef para usarlo como elemento del combo;
	 * toString da el nombre a mostrar.
	 */
	private class DefWrapper {
		public final PropertyDef def;
		
		public DefWrapper(PropertyDef def) {
			this.def = def;
		}
		
		// solo para el state drawing del combo
		public String toString() {
			return def == null ? "" : metadata.getNameFactory().displayValue( def.getName());
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Equality includes the owning Row, so wrappers from different rows never match.
			// Within a row, two wrappers are equal when their def is equal, which is how
			// setSelectedItem finds the matching combo entry.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((def == null) ? 0 : def.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			DefWrapper other = (DefWrapper) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (def == null) {
				if (other.def != null)
					return false;
			} else if (!def.equals(other.def))
				return false;
			return true;
		}

		private Row getOuterType() {
			return Row.this;
		}
		
	}
	private class RelationWrapper {
		public final Relation rel;
		
		public RelationWrapper(Relation def) {
			this.rel = def;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((rel == null) ? 0 : rel.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			RelationWrapper other = (RelationWrapper) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (rel == null) {
				if (other.rel != null)
					return false;
			} else if (!rel.equals(other.rel))
				return false;
			return true;
		}

		// texto localizado para mostrar en el combo
		public String toString() {
			return rel == null ? "    " : Lang.instance().getLocalString(rel.getClass().getSimpleName());
		}

		private Row getOuterType() {
			return Row.this;
		}
		
	}
	
	/**
	 * Order matters: combos are filled and the panel is set up before wireCombos, so loading the
	 * combos does not trigger the handlers that reset the filter.
	 */
	public Row(FilterDialog filterDialog, Filter filter,PropertyMetadata metadata) {
		this.metadata = metadata;
		this.filterDialog = filterDialog;
		this.filter = filter;
		defCombo = new JComboBox<>();
		relationCombo = new JComboBox<>();
		((JLabel) relationCombo.getRenderer()).setHorizontalAlignment( SwingConstants.CENTER);
		
		argsPanel = ArgsPanel.newInstance();
		addArgsPanelListener();
		
		selector = new JCheckBox();

		// adicionar items al combo definicion
		loadDefCombo();
		
		// adicionar items a los combos relacionados
		loadRelationCombo();

		// Seleccionar comp
		selectArgsComponent();

		// establecer el valor en el comp
		setArgsComponentValue();

		wireCombos();
	}
	

	private void addArgsPanelListener() {
		argsPanel.setFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				// Deferred to the event queue. A conversion failure is logged, and the filter
				// keeps its previous arguments.
				SwingUtilities.invokeLater(() -> {
					try {
						String[] values = argsPanel.getStringValues();
						PropertyDef def = metadata.getPropertyDef( filter.getName() );
						Object[] objs = toObjects( def, values);
						Arguments args = new Arguments( objs );
						filter.setArgs( args );
					}
					catch(Exception ex) {
						log.error("", ex);
					}
				});
			}
		});
	}
	/**
	 * Encuentra el modo preferido para el componente argumento
	 * 
	 * @return Mode
	 */
	private ArgsPanel.Mode findMode() {
		PropertyDef def = filter.getDef();
		Relation rel = filter.getRelation();

		// Checks run in order. No property, or the All relation, needs no input. A numeric
		// property always uses the numeric field, whatever its relation. The Contains relations
		// use free multi-text even when a values factory exists.
		if(def == null || rel instanceof All) {
			return ArgsPanel.Mode.Default;
		}

		boolean fact = def.getValuesFactory() != null;
		PropertyType type = def.getType();
		if( type == PropertyType.Numeric ) {
			return ArgsPanel.Mode.Numeric;
		}
		
		if( rel instanceof Equals || rel instanceof DoesNotEqual) {
			return fact ? ArgsPanel.Mode.Combo : ArgsPanel.Mode.Text;
		}

		if( rel instanceof IsIn || rel instanceof IsNotIn) {
			return fact ? ArgsPanel.Mode.MultiCombo  : ArgsPanel.Mode.MultiText;
		}
		if( rel instanceof ContainsAnyOf || rel instanceof ContainsNoneOf) {
			return ArgsPanel.Mode.MultiText;
		}
		return ArgsPanel.Mode.Text;
	}

	/**
	 * Selecciona el componente argumento adecuadamente
	 */
	private void selectArgsComponent() {
		ArgsPanel.Mode mode = findMode();
		argsPanel.setMode( mode );
	}

	/**
	 * Codificar los combos e instalar el cambio de acción en ellos.
	 */
	private void wireCombos() {
		defCombo.addActionListener(e -> {
			// Ignored while the dialog is loading, so loading data does not clear the filter's
			// relation and arguments.
			if(filterDialog.isLoading()) {
				return;
			}
			DefWrapper wrapper = (DefWrapper) defCombo.getSelectedItem();
			PropertyDef def = wrapper.def;
			// A new property clears the relation and arguments, since they belonged to the
			// previous property.
			filter.setDef(def);
			filter.setRelation(null);
			filter.setArgs(Arguments.EMPTY_ARGS);
			loadRelationCombo();
			selectArgsComponent();
		});
		
		relationCombo.addActionListener(e -> {
			RelationWrapper wrapper = (RelationWrapper) relationCombo.getSelectedItem();
			// Clearing the combo with removeAllItems fires this listener with no selection, so
			// null is skipped.
			if(wrapper!=null) {
				filter.setRelation(wrapper.rel);
			}
			selectArgsComponent();
			setArgsComponentValue();
		});
	}

	/**
	 * Convertir cadenas a Objects
	 * @param def PropertyDef
	 * @param strs String[]
	 * @return Object[]
	 */
	private Object[] toObjects(PropertyDef def,String[] strs) {
		
		// si el filtro aun no tiene propiedad asignada, no se lanza
		// una excepcion: se devuelve un arreglo de longitud 0.
		if(filter.getName()==null) {
			// A filter with no property gives no arguments instead of throwing.
			return new Object[0];
		}

		// One object per string. Without a values factory the strings are kept as they are;
		// otherwise each is converted with valueOf.
		Object[] objs = new Object[strs.length];
		for (int i = 0; i<objs.length; i++) {
			if( def.getValuesFactory() == null ) {
				objs[i] = strs[i]; // cadena
			}
			else {
				objs[i] = def.getValuesFactory().valueOf( strs[i]); // a objeto
			}
		}
		return objs;
	}

	/**
	 * Cargue el catalogo de definicion de combos con lista de tipos 
	 * de propiedad.
	 */
	private void loadDefCombo() {
		Collection<PropertyDef> propertyDefs = metadata.getPropertyDefs();

		defCombo.removeAllItems();
		// The blank entry comes first and stays selected when the filter's name matches no
		// property.
		defCombo.addItem( emptyDefWrapper );
		
		DefWrapper currentValue = emptyDefWrapper;
		
		for( PropertyDef def : propertyDefs) {
			DefWrapper wrapper = new DefWrapper(def);
			defCombo.addItem(wrapper);
			if( filter.getName() != null ) {
				if( filter.getName().equals(def.getName() ) ) {
					currentValue = wrapper;
				}
			}
		}
		defCombo.setSelectedItem( currentValue );
	}
	
	/**
	 * Cargue el catalogo de combos de grupo con el tipo de valores 
	 * legales para esa propiedad.
	 */
	private void loadRelationCombo() {
		PropertyDef def = metadata.getPropertyDef(filter.getName());
		if( def == null) {// ninguno seleccionado, no hay nada que hacer
			// Without a property the relation combo is left unchanged.
			return;
		}
		
		Collection<Relation> relations = def.getType().getLegalRelations();
		
		// Adding the first item selects it, so once the combos are wired the relation listener
		// copies that relation into the filter.
		relationCombo.removeAllItems();
		for( Relation relation : relations) {
			relationCombo.addItem( new RelationWrapper(relation));
		}
		
		// seleccionar la relacion actual del filtro; los envoltorios se
		// comparan por su relacion.
		relationCombo.setSelectedItem( new RelationWrapper(filter.getRelation()));
	}



	/** 
	 * Establecer los elemento(s) Valore(s) en un ArgsPanel
	 */
	private void setArgsComponentValue() {
		PropertyDef def = metadata.getPropertyDef( filter.getName() );
		if( def == null) {
			// With no property the panel is reset to empty values and suggestions.
			argsPanel.setValues( new String[0], new String[0]);
			return;
		}
		String[] suggestions = new String[0];
		String[] values = new String[0];

		if( def.getValuesFactory() != null ) {
			Object[] objs = def.getValuesFactory().values();
			suggestions = toStringArray( objs );
		}
		
		if( filter.getArgs() != null ) {
			// Arguments are formatted through the same factory as the suggestions, so a stored
			// value matches its combo entry.
			values = toStringArray( filter.getArgs().getObjs());
		}
		argsPanel.setValues( values, suggestions);
	}
	/**
	 * Este método convierte un arreglo donde los elementos son transformados
	 * a string: [1,2.3 2/11/2004] 
	 *
	 * @param objs Object[]
	 * @return String[]
	 */
	private String[] toStringArray( Object[] objs) {
		// Callers must ensure the filter has a property, or def is null here.
		PropertyDef def = metadata.getPropertyDef( filter.getName());
		ValuesFactory fact = def.getValuesFactory();
		String[] strs = new String[objs.length];
		for( int i = 0; i < objs.length; i++) {
			// With a factory, each value is formatted by the factory; otherwise toString is used,
			// which throws on null elements.
			strs[i] = fact != null ? fact.toString( objs[i]) : objs[i].toString();
		}
		return strs;
	}

}
