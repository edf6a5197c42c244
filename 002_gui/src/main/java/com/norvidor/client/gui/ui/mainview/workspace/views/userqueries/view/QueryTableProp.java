/*
 * Lists the columns of the user-queries tables. Each column carries a value class used as its
 * column type and, optionally, a function that derives a column name from a product. A constant
 * declared without a class defaults to String.class, and isActive reports every column as active.
 */
package com.norvidor.client.gui.ui.mainview.workspace.views.userqueries.view;

import com.norvidor.client.arch.common.ColumnId;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;

import java.util.function.Function;

/**
 * This enum contains all possible columns. It is a super set for columns. For each particular 
 * query just its columns will be showed
 * 
 */
public enum QueryTableProp implements ColumnId {

	TIME,
	CONTRACT (),
	SEGMENT,
	OPERATION,

	PRICE (Price.class), 
	/**
	 * The only constant given a name supplier, so hasNameSupplier returns true for it alone.
	 */
	PRICE_OR_RATE (Price.class, QueryUtils.priceOrRateNameSupplier),
	QUANTITY (Size.class), 
	TYPE,
	ORIGIN,
	USERNAME,
	ACCOUNT,
	BUYER,
	SELLER,
	OPERATIONS,

	VOL (Size.class),
	OPEN (Size.class),
	LOW (Price.class),
	HIGH (Price.class),
	LAST (Price.class),
	CHANGE (Price.class),
	SETTL (Price.class),
	
	
	MIN_PRICE (Price.class),
	MAX_PRICE (Price.class),
	CONTRACT_SIZE (Size.class),
	COMBINED,
	LTD,
	
	BUY_PRICE (Price.class),
	SELL_PRICE (Price.class),
	BUY_SIZE (Size.class),
	SELL_SIZE (Size.class),
	LAST_PRICE (Price.class),
	NET_POSITION (Size.class),
	OPEN_RESULT (Price.class),
	CLOSED_RESULT (Price.class),
	
	
	CONTRA_BROKER,
	ORIG_ACC,
	TARGET_ACC,
	OP_TYPE,
	PRODUCT;
	
	private final Class<?> colType;
	/**
	 * Null for every constant except PRICE_OR_RATE; callers should test hasNameSupplier before
	 * applying it.
	 */
	private final Function<IProduct, String> nameSupplier;

	/**
	 * The type parameter only constrains the argument; the field stores the class as Class<?>.
	 */
	private <T> QueryTableProp(Class<T> colType) {
		this.colType = colType;
		this.nameSupplier = null;
	}
	
	private <T> QueryTableProp(Class<T> colType, Function<IProduct, String> nameSupplier) {
		this.colType = colType;
		this.nameSupplier = nameSupplier;
	}
	
	private QueryTableProp() {
		this(String.class);
	}

	  public Class<?> getColType() {
	    return colType;
	  }

	  public Function<IProduct, String> getNameSupplier() {
	    return nameSupplier;
	  }

	  public boolean hasNameSupplier() {
	    return nameSupplier != null;
	  }

	  @Override
	  public boolean isActive() {
	    return true;
	  }
	}
