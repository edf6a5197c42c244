/*
 * Builds an information-style option pane whose message is a scrolling list of the given product
 * names with a checkbox under it, and wraps the pane in a dialog for the parent component.
 * JOptionPane.createDialog makes a modal dialog, so setVisible(true) blocks until the user closes
 * it. haveToRememberIgnoredProducts is then read to learn whether the box was ticked.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.products.view;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.util.Collection;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class NewProductsAvailableDialog {
	
	private JDialog dialog;
	
	private Checkbox checkbox;


	public NewProductsAvailableDialog(final Component componentParent,final Collection<String> products){
		JOptionPane optionPane = new JOptionPane();
		// getCheckBox also stores the box in the field, so haveToRememberIgnoredProducts reads the
		// same box that the pane shows.
		Checkbox checkbox = getCheckBox();
		optionPane.setMessage(new Object[] { getPanel(products), checkbox });
		optionPane.setMessageType(JOptionPane.INFORMATION_MESSAGE);
		this.dialog= optionPane.createDialog(componentParent, "Nuevos instrumentos Disponibles");
	}
	
	public void setVisible(boolean bool){
		dialog.setVisible(bool);
	}
	
	public boolean haveToRememberIgnoredProducts(){
		return checkbox.getState();
	}
	
	private JScrollPane getPanel(final Collection<String>products ){
		JScrollPane result= new JScrollPane();
		result.setSize(250, 350);
		result.setViewportView(getNewProductsList(products));
		return result;
	}
	
	private   JList<String> getNewProductsList(final Collection<String>products ){
		JList<String> result= new JList<String>();
		String[] s= new String[0];
		result.setListData(products.toArray(s));
		return result;
	}
	
	private   Checkbox getCheckBox(){
		checkbox =  new Checkbox();
		checkbox.setForeground(Color.white);
		checkbox.setLabel("Marcar instrumentos como ignorados");
		return checkbox;
	}
}
