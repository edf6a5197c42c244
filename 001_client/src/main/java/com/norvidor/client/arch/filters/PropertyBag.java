/*
 * Read access to property values keyed by ColumnId, which FilterList.eval queries once per filter.
 */
package com.norvidor.client.arch.filters;

import com.norvidor.client.arch.common.ColumnId;

import java.util.Set;

public interface PropertyBag 
{
	public Object getValue(ColumnId prop);
	public Set<ColumnId> keySet();

}
