/*
 * Converts between stored property-name strings and ColumnIds, and gives each ColumnId its display
 * text.
 */
package com.norvidor.client.arch.filters;

import com.norvidor.client.arch.common.ColumnId;

public interface NameFactory 
{
	ColumnId valueOf(String str);
	String displayValue(ColumnId value); 
}
