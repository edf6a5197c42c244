package com.norvidor.client.gui.ui.mainview.workspace.views.tools.tablemodel;

import com.norvidor.client.gui.ui.mainview.workspace.views.tools.BDWrapper;

import java.util.EnumSet;

/**
 * Propiedas del modelo de alta y baja de operaciones para clientex RM
 */
public enum ToAllocateTableProp {
	
	/**
	 * Declaration order is the column order. Ordinals index both the table columns and each row's
	 * cells array, so reordering moves columns.
	 */
	CONTRACT,
	TO_SET,
	OPERATION,
	TYPE,
	ORIGIN,
	TIME,
	PRICE,
	QUANTITY,
	ACCOUNT,
	TARGET_ACCOUNT,
	INCLUDE;
	
	private static EnumSet<ToAllocateTableProp> booleanProps;
	
	private static EnumSet<ToAllocateTableProp> bigDecimalProps;	
	
	static {
		booleanProps = EnumSet.of(ToAllocateTableProp.TO_SET
								, ToAllocateTableProp.INCLUDE);
		bigDecimalProps = EnumSet.of(ToAllocateTableProp.PRICE
								, ToAllocateTableProp.QUANTITY);
	}
	/**
	 * Obtiene famlia de propiedades operaciones
	 * @return Class (Operacion)
	 */
	public Class<?>  getPropertyClass() {
		// The returned class decides which setValue overload ToAllocateTableRow uses.
		if (booleanProps.contains(this))
			return Boolean.class;
		
		if (bigDecimalProps.contains(this))
			return BDWrapper.class;
		
		return String.class;
	}	
		
	/**
	 * Obtiene propiedad de operaciones
	 * @param i (indice del arrayList)
	 * @return ToAllocateTableProp (Propeidad da la operacion)
	 */
	public static ToAllocateTableProp get(int i) {
		return ToAllocateTableProp.values()[i];
	}	
}
