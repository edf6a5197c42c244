/*
 * A serializable test of whether a given order meets its condition.
 */
package com.norvidor.client.arch.common.order;

import java.io.Serializable;

public abstract class AbstractCriterium implements Serializable{

	public abstract boolean fullfills(SimplePriceOrder anOrder);
}
