/*
 * Builds sample metadata and filter lists for trying out the filter code. The metadata registers
 * product, segment, currency and last-price properties, with value factories for segment and
 * currency. It also sets a name factory that parses strings through TableProductProp.valueOf and
 * shows localized long names.
 */
package com.norvidor.client.arch.filters;

import com.norvidor.client.arch.common.ColumnId;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.arch.filters.factories.CurrencyFactory;
import com.norvidor.client.arch.filters.factories.SegmentValuesFactory;
import com.norvidor.client.i18n.Lang;

public class MetadataTester 
{
	public static PropertyMetadata createTestMetadata() 
	{
		PropertyMetadata meta = new PropertyMetadata("testCategory");
		meta.addPropertyDef(new PropertyDef(TableProductProp.PRODUCT, PropertyType.String, String.class, null));
		
		// addPropertyDef keeps only names whose isActive is true, so the result can hold fewer
		// than four definitions.
		meta.addPropertyDef(new PropertyDef(TableProductProp.SEGMENT, PropertyType.Other, Enum.class, new SegmentValuesFactory()));
		meta.addPropertyDef(new PropertyDef(TableProductProp.CURRENCY, PropertyType.Other, Enum.class, new CurrencyFactory()));
		meta.addPropertyDef(new PropertyDef(TableProductProp.LASTPRICE, PropertyType.Numeric, Price.class, null));
		
		meta.setNameFactory(getNameFactory());
		return meta;
	}
	
	public static FilterList createFilterList() 
	{
		PropertyMetadata propMetadata = createTestMetadata();
		FilterList filterList = new FilterList(propMetadata);
		
		TableProductProp name = null;
		PropertyDef def =  null;
		Filter filter = null;

		// Requires CURRENCY to be registered and its factory's values() to have at least two
		// entries; the filter uses the first legal relation and the second value's string as its
		// argument.
		name = TableProductProp.CURRENCY;
		def =  propMetadata.getPropertyDef(name);
		filter = new Filter(def);
		filter.setRelation(def.getType().getLegalRelations().iterator().next());
		filter.setArgs(new Arguments(def.getValuesFactory().values()[1].toString()));
		filterList.addFilter(filter);
		
		return filterList;
	}
	
	private static NameFactory getNameFactory() 
	{
		return new NameFactory() 
		{
			@Override
			public TableProductProp valueOf(String str) 
			{
				return TableProductProp.valueOf(str);
			}
			@Override
			public String displayValue(ColumnId value) 
			{
				// Looks up the key made of the name plus ".long", e.g. CURRENCY.long, under
				// TableProductProp.
				return Lang.instance().getLocalString(TableProductProp.class, value.name() + ".long");
			}
		};
		
	}
	
}
