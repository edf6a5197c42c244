/*
 * Wraps a BigDecimal quantity as an immutable value whose arithmetic returns new instances.
 * Equality and hashCode follow BigDecimal.equals, so 1.0 and 1.00 are unequal, while compareTo and
 * the isLess and isMore helpers compare numeric value only. Zeros with scales 0 to 19 are cached,
 * so zeroWithScale returns shared instances for them.
 */
package com.norvidor.client.arch.common;

import com.norvidor.client.util.Formatter;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Size implements Comparable<Size>{

	public static final int DEFAULT_DECIMAL_PLACES = 0;
	public static final Size ZERO = new Size(BigDecimal.ZERO);
	public static final Size ONE = new Size(BigDecimal.ONE);
	
	private final BigDecimal sizeBg;
	
	// cache zero, 0.0, 0.00, ...
	private static final int ZERO_CACHE_SIZE = 20;

	private static final Size[] ZERO_WITH_SCALE = cacheZeroes(ZERO_CACHE_SIZE);
	
	private static Size[] cacheZeroes(int max) {
		Size[] cache = new Size[max];
		for (int i = 0; i < max; i++) {
			cache[i] = new Size(BigDecimal.ZERO.setScale(i));
		}
		return cache;
	}
	
	/**
	 * Scales 0 to 19 return the cached instance, so callers may get the same object back; larger
	 * scales build a new one, and a negative scale throws ArrayIndexOutOfBoundsException.
	 */
	public static Size zeroWithScale(int scale) {
		if (scale >= ZERO_CACHE_SIZE) {
			return new Size(BigDecimal.ZERO, scale);
		} else {
			return ZERO_WITH_SCALE[scale];
		}
	}
	
	public Size(BigDecimal size){
		this.sizeBg = size;
	}
	
	/**
	 * Rounds to the scale with HALF_EVEN, e.g. 2.345 at scale 2 becomes 2.34 and 2.355 becomes
	 * 2.36.
	 */
	public Size(BigDecimal size, int scale) {
		this.sizeBg = size.setScale(scale, RoundingMode.HALF_EVEN);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((sizeBg == null) ? 0 : sizeBg.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Size other = (Size) obj;
		if (sizeBg == null) {
			if (other.sizeBg != null)
				return false;
		} else if (!sizeBg.equals(other.sizeBg))
			return false;
		return true;
	}
	
	public boolean isLessThan(Size otherSize){
		return (getQty().compareTo(otherSize.getQty())<0);
	}
	
	/**
	 * Compares values, not scales, so 1.0 against 1.00 gives true.
	 */
	public boolean isLessOrEqual(Size sizeValue){
		return isLessThan(sizeValue) || compareTo(sizeValue) == 0;
	}
	
	public boolean isMoreThan(Size size){
		// BigDecimal.compareTo returns only -1, 0 or 1, so the test against 1 is the same as
		// greater than zero.
		return (this.getQty().compareTo(size.getQty())==1);
	}
	
	public boolean isMoreOrEqualsThanZero(){
		return (this.getQty().compareTo(BigDecimal.ZERO)==0 || this.getQty().compareTo(BigDecimal.ZERO)==1);
	}
	
	public boolean isMoreThanZero(){
		return (this.getQty().compareTo(BigDecimal.ZERO)==1);
	}
    @Override
    public String toString() {
    	return Formatter.format(getQty());
    }
    
    public String toExcelString(){
    	return Formatter.formatToExcel(getQty());
    }
    
    /**
     * Results keep whatever scale BigDecimal arithmetic yields, e.g. multiplying 1.5 by 2.25 gives
     * 3.375 with scale 3.
     */
    public Size add(Size otherSize){
    	BigDecimal aux = getQty().add(otherSize.getQty());
    	return(new Size(aux));
    }
    
    public Size multiply(Size otherSize){
    	BigDecimal aux = getQty().multiply(otherSize.getQty());
    	return(new Size(aux));
    }
    
    public Size subtract(Size otherSize){
    	BigDecimal aux = getQty().subtract(otherSize.getQty());
    	return(new Size(aux));
    }
    
    public BigDecimal getQty(){
    	return this.sizeBg;
    }
    
    /**
     * Compares by value, so a zero of any scale such as 0.00 counts as empty.
     */
    public boolean isEmptySize(){
    	return (this.sizeBg.compareTo(BigDecimal.ZERO)==0);
    }
    
    @Override
    public int compareTo(Size size){
    	return (this.sizeBg.compareTo(size.sizeBg));
    }
    
    public static BigDecimal scaledValue(BigDecimal value, int scale) {
		return value.setScale(scale, RoundingMode.HALF_EVEN);
	}

}
