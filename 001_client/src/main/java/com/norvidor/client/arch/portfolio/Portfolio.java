/*
 * Keeps a named, ordered list of instruments with unique product ids and sums their values on
 * demand. Structural changes go through access(), so after freeze, adding, removing and setting
 * quantities throw IllegalStateException. setPrice and loadPrices still update prices on a frozen
 * portfolio. getValue recomputes the total on every call from each instrument's cached value,
 * rounded to two decimals.
 */
package com.norvidor.client.arch.portfolio;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Portfolio {

	private static final Log log = LogFactory.getLog(Portfolio.class);

	private static final int VALUE_SCALE = 2;

	private final String name;
	private final List<Instrument> instruments = new ArrayList<>();
	private Price value;
	private boolean readonly;

	public Portfolio(String name) {
		this.name = name;
	}

	public void freeze() {
		this.readonly = true;
	}

	/**
	 * The copy starts writable even if this portfolio is frozen, and its instruments share price
	 * holders with these.
	 */
	public Portfolio copyTo(String name) {
		Portfolio copy = new Portfolio(name);
		for (Instrument inst : instruments) {
			copy.instruments.add(inst.copy());
		}
		return copy;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public String getName() {
		return name;
	}

	public int size() {
		return instruments.size();
	}

	public boolean hasInstrument(String pid) {
		return indexOfInstrument(pid) != -1;
	}

	/**
	 * Scans linearly and returns the first match or -1, which the add, remove and update methods
	 * treat as absent.
	 */
	public int indexOfInstrument(String pid) {
		for (int i = 0; i < instruments.size(); i++) {
			if (instruments.get(i).getPid().equals(pid)) {
				return i;
			}
		}
		return -1;
	}

	private void access() {
		if (readonly) {
			throw new IllegalStateException("Portfolio is readonly");
		}
	}

	/**
	 * Returns false without any change when the id is already present; a null quantity keeps the
	 * instrument's default zero size.
	 */
	public boolean addInstrument(String pid, Size qty) {
		access();
		if (hasInstrument(pid)) {
			return false;
		}
		Instrument inst = new Instrument(pid);
		if (qty != null) {
			inst.setQuantity(qty);
		}
		instruments.add(inst);

		return true;
	}

	public boolean addInstrument(String pid) {
		return addInstrument(pid, null);
	}

	/**
	 * Replaces each instrument's price with its product's fixing price, or zero when the product
	 * is unknown.
	 */
	public void loadPrices() {

		for (Instrument inst : instruments) {
			inst.setPrice(retrievePrice(inst.getPid()));
		}
	}

	private Price retrievePrice(String pid) {
		IProduct product = ProductUtils.getProductOrNull(pid);
		if (product != null) {
			return product.getFixingPrice();
		}
		return Price.ZERO;
	}

	public boolean removeInstrument(String pid) {
		access();
		int index = indexOfInstrument(pid);
		if (index != -1) {
			instruments.remove(index);
			return true;
		}
		return false;
	}

	public boolean setPrice(String pid, Price price) {
		int index = indexOfInstrument(pid);
		if (index != -1) {
			Instrument inst = instruments.get(index);
			inst.setPrice(price);
			return true;
		}
		return false;
	}

	public boolean setQuantity(String pid, Size quantity) {
		access();
		int index = indexOfInstrument(pid);
		if (index != -1) {
			Instrument inst = instruments.get(index);
			inst.setQuantity(quantity);
			return true;
		}
		return false;
	}


	/**
	 * Read-only view of the live list; the instruments in it can still be changed.
	 */
	public List<Instrument> getInstruments() {
		return Collections.unmodifiableList(instruments);
	}

	public Instrument getInstrumentAt(int index) {
		return instruments.get(index);
	}

	@Override
	public String toString() {
		return "Portfolio [name=" + name + ", instruments=" + instruments + "]";
	}

	public Price getValue() {
		calculateValue();
		return value;
	}

	private void calculateValue() {
		log.info("Calculating portfolio " + getName() + "'s value..");
		BigDecimal total = BigDecimal.ZERO;
		for (Instrument inst : instruments) {
			total = total.add(inst.getValue().getAmount());
		}
		// Example: instrument values 3.703703 and 1.5 sum to 5.203703, stored as 5.20; HALF_DOWN
		// turns 0.125 into 0.12.
		this.value = new Price(total.setScale(VALUE_SCALE, RoundingMode.HALF_DOWN));
	}

}
