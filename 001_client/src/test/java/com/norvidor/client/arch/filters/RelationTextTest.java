/*
 * Builds a one-filter list on a CONTRACT column with an IsNotIn relation, then checks the relation
 * name in two outputs. The first is the list of maps given to the web service, and the second is
 * the XML from FilterPersister, read back into equal filters. A third case appends a filter on a
 * column whose isActive is false and checks that it survives loading and saving.
 */
package com.norvidor.client.arch.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norvidor.client.arch.common.ColumnId;
import com.norvidor.client.arch.filters.rel.IsNotIn;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

/**
 * A relation's text is its class name: it is the "rel" sent to the trade report web service and
 * the name stored in filter templates, from which the relation is rebuilt.
 */
class RelationTextTest {

	/**
	 * CONTRACT takes the default isActive of true, and ACCOUNT overrides it to false.
	 */
	private enum Col implements ColumnId {
		CONTRACT,
		/** Switched off: the metadata drops its definition. */
		ACCOUNT {
			@Override
			public boolean isActive() {
				return false;
			}
		};

		@Override
		public boolean isActive() {
			return true;
		}
	}

	/**
	 * The metadata starts with only CONTRACT. The name factory maps stored names back to Col by
	 * enum name, so "CONTRACT" gives Col.CONTRACT and an unknown name makes valueOf throw.
	 */
	private static FilterList contractNotIn(String... contracts) {
		PropertyMetadata meta = new PropertyMetadata("test");
		meta.addPropertyDef(new PropertyDef(Col.CONTRACT, PropertyType.String, String.class, null));
		meta.setNameFactory(new NameFactory() {
			@Override
			public ColumnId valueOf(String str) {
				return Col.valueOf(str);
			}

			@Override
			public String displayValue(ColumnId value) {
				return value.name();
			}
		});
		FilterList list = new FilterList(meta);
		Filter filter = new Filter(meta.getPropertyDef(Col.CONTRACT));
		filter.setRelation(new IsNotIn());
		filter.setArgs(new Arguments((Object[]) contracts));
		list.addFilter(filter);
		return list;
	}

	@Test
	void webServiceGetsTheRelationName() {
		List<Map<String, String>> sent = contractNotIn("A", "B")
				.toList(Collections.singletonMap("CONTRACT", "SYMBOL"), Collections.emptyMap());
		assertEquals(1, sent.size());
		assertEquals("SYMBOL", sent.get(0).get("name"));
		assertEquals("IsNotIn", sent.get(0).get("rel"));
		// Both arguments are joined with a comma into one string.
		assertEquals("A,B", sent.get(0).get("args"));
	}

	@Test
	void templateTextRebuildsAnEqualFilter() {
		FilterList list = contractNotIn("A");
		Element xml = FilterPersister.toXML(list);
		assertEquals("IsNotIn", xml.element("filter").attributeValue("rel"));
		FilterList back = FilterPersister.fromXML(xml, list.getMetadata());
		assertEquals(list.getFilters(), back.getFilters());
		// IsNotIn with argument A rejects A, so the rebuilt filter keeps the relation's behaviour
		// and not just its name.
		assertEquals(false, back.getFilterAt(0).apply("A"));
	}

	@Test
	void templateWithAFilterOnAnInactiveColumnLoadsAndSavesBack() {
		FilterList list = contractNotIn("A");
		// ACCOUNT is added after the list was built, so it has a definition but no filter.
		list.getMetadata().addPropertyDef(new PropertyDef(Col.ACCOUNT, PropertyType.String, String.class, null));
		Element xml = FilterPersister.toXML(list);
		// saved while the account column was still active
		xml.addElement("filter").addAttribute("name", "ACCOUNT").addAttribute("rel", "IsNotIn").addAttribute("args", "X,Y");
		FilterList back = FilterPersister.fromXML(xml, list.getMetadata());
		assertEquals(list.getFilterAt(0), back.getFilterAt(0));
		// Index 1 is the appended ACCOUNT filter. Its args come back unchanged after a read and a
		// write.
		assertEquals("X,Y", FilterPersister.toXML(back).elements("filter").get(1).attributeValue("args"));
	}
}
