package com.norvidor.client.services.products.manager;

import com.norvidor.client.arch.common.product.ProductProperty;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Changes to the properties of one product, holding at most one change per property.
 */
public class ProductPropertiesChangeSet
{
	private static final Log log = LogFactory.getLog(ProductPropertiesChangeSet.class);
	
	private final Map<ProductProperty, ProductPropertyChange> changes;
	
	private final String pid;
	// constructor wrapping an existing map of changes
	public ProductPropertiesChangeSet(final String pid, final Map<ProductProperty, ProductPropertyChange> changes)
	{
		// The map is kept as given, not copied, so edits made through this set and by the caller
		// are shared.
		this.pid = pid;
		this.changes = changes;
	}
	
	// constructor for incremental-loading
	public ProductPropertiesChangeSet(final String pid)
	{
		this.pid = pid;
		// EnumMap keeps changes in ProductProperty declaration order and rejects null keys, so add
		// fails for a change with no property.
		this.changes = new EnumMap<ProductProperty, ProductPropertyChange>(ProductProperty.class);
	}

	public ProductPropertiesChangeSet( final String pid, final ProductPropertyChange change) {
		this( pid );
		add( change );
	}

	/**
	 * Get the property change for prop
	 * @param prop
	 * @return the change, or null
	 */
	public ProductPropertyChange get(final ProductProperty prop)
	{
		return changes.get(prop);
	}
	
	/**
	 * Get the old value of prop if present, or null.
	 * @param prop
	 * @return the old value, or null
	 */
	public Object getOldValue(final ProductProperty prop)
	{
		ProductPropertyChange ppc = changes.get(prop);
		return ppc != null ? ppc.getOldValue() : null;
	}
	
	/**
	 * Get the new value of prop if present, or null.
	 * @param prop
	 * @return the new value, or null
	 */
	public Object getNewValue(final ProductProperty prop)
	{
		ProductPropertyChange ppc = changes.get(prop);
		return ppc != null ? ppc.getNewValue() : null;
	}

	/**
	 * @param propName
	 * @return whether the set contains a change for propName
	 */
	public boolean has(final ProductProperty propName)
	{
		return changes.containsKey(propName);
	}
	
	/**
	 * Add a change to the set, replacing any change for the same property.
	 * @param change
	 */
	public void add(final ProductPropertyChange change)
	{
		changes.put(change.getPropName(), change);
	}
	
	/**
	 * Remove a change
	 * @param propName
	 * @return the removed ProductPropertyChange object, or null if the property was not in the map.
	 */
	public ProductPropertyChange remove(final ProductProperty propName)
	{
		return changes.remove(propName);
	}
	
	/**
	 * @return the product id of the product this changeset represents changes for
	 */
	public final String getPid() 
	{
		return pid;
	}
	
	/**
	 * @return an unmodifiable Set of the properties which contains changes
	 */
	public Set<ProductProperty> getChangedProperties()
	{
		// A view, not a snapshot: it reflects later add and remove calls.
		return Collections.unmodifiableSet(changes.keySet());
	}
	
	/**
	 * @return a collection of the property changes
	 */
	public Collection<ProductPropertyChange> getChanges()
	{
		// Live values view of the map.
		return changes.values();
	}
	
	/**
	 * Accumulates the changes present in the second parameter into this object. 
	 * There is <b>NO</b> check the propName and pid match before doing this.
	 * If a property is present in the new changeset it is either added to this one
	 * if not present, or, if present, it is replaced by a change keeping the current old value
	 * and taking the new value of the new changeset.
	 * 
	 * @param changeSet
	 * @return this changeset
	 */
	public ProductPropertiesChangeSet accumulate(final ProductPropertiesChangeSet changeSet)
	{
		// Example: this has LASTPRICE null->18.0 and the argument has LASTPRICE 18.0->19.0 and
		// CUMMSIZE 2000->2500. The result holds LASTPRICE null->19.0 and CUMMSIZE 2000->2500. The
		// argument is not modified.
		for (ProductPropertyChange newChange : changeSet.changes.values())
		{
			ProductPropertyChange oldChange = changes.get(newChange.getPropName());
			if (oldChange == null)
			{
				this.add(newChange);
			}
			else
			{
				// A new change is built because ProductPropertyChange fields are final; the
				// earliest old value survives repeated accumulation.
				this.add(new ProductPropertyChange(newChange.getPropName(), oldChange.getOldValue(), newChange.getNewValue()));
			}
		}
		return this;
	}
	
	@Override
	public String toString()
	{
		return "[" + "changes=" + changes.values() + ", pid=" + pid + "]";
	}


	/**
	 * Runs the accumulate example above and only logs the results.
	 */
	public static void main(final String[] args)
	{
		ProductPropertiesChangeSet set1 = new ProductPropertiesChangeSet("DODic11");
		set1.add(new ProductPropertyChange(ProductProperty.BIDACCOUNT, null, "10"));
		set1.add(new ProductPropertyChange(ProductProperty.LASTPRICE, null, new BigDecimal("18.0")));
		log.info("set1 : " + set1.getChanges());

		ProductPropertiesChangeSet set2 = new ProductPropertiesChangeSet("DODic11");
		set2.add(new ProductPropertyChange(ProductProperty.LASTPRICE, new BigDecimal("18.0"), new BigDecimal("19.0")));
		set2.add(new ProductPropertyChange(ProductProperty.CUMMSIZE, new BigDecimal("2000"), new BigDecimal("2500")));
		log.info("set2 : " + set2.getChanges());

		set1.accumulate(set2);
		log.info("set1 : " + set1.getChanges());
	}
}
