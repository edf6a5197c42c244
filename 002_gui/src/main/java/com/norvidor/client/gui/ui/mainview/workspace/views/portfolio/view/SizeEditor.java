/*
 * Edits BigDecimal quantity cells through a SizeField that selects its text on focus. Each edit
 * loads the cell value with a cap of six decimals. On commit the parsed BigDecimal is returned,
 * and the commit is refused while the field reports itself invalid.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.portfolio.view;

import java.awt.Component;
import java.math.BigDecimal;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

import org.jfree.util.Log;

public class SizeEditor extends DefaultCellEditor

{
	private static final long serialVersionUID = 1L;

	public SizeEditor()
	     {
	          super(newSizeField());
	     }

	     private static SizeField newSizeField()
	     {
	          SizeField sizeField = new SizeField();
	          // With the text selected, the first keystroke replaces the old quantity instead of
	          // adding to it.
	          sizeField.setSelectOnFocus(true);
	          return sizeField;
	     }

	     @Override
	     public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	     {
	    	 Log.info("Starting edition of col "+row+","+column);
	         SizeField field = (SizeField)super.getTableCellEditorComponent(table, value, isSelected, row, column);
	         // The cap is set before setValue so that the reformatted text keeps up to six decimal
	         // places.
	         field.setMaxDecimals(6);
	         field.setValue((BigDecimal) value);
	         return field;
	     }

	     @Override
	     public Object getCellEditorValue()
	     {
	          SizeField ftf = (SizeField)getComponent();
	          // Empty text gives null, and unparseable text gives zero.
	          BigDecimal bd = ftf.getBDValue();
	          return bd;
	     }

	     @Override
	     public boolean stopCellEditing()
	     {
	          SizeField ftf = (SizeField)getComponent();

	          if (!ftf.isValid())
	          {
	               // Returning false keeps the editor open with the user's text in place.
	               return false;
	          }

	          return super.stopCellEditing();
	     }

}
