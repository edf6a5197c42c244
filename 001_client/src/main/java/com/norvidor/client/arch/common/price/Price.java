/*
 * Immutable decimal price wrapping a BigDecimal, with arithmetic that returns new Price objects,
 * comparisons, and helpers for zero at a fixed scale. Equality, hashing and ordering ignore scale,
 * so 1.0 and 1.00 are equal and hash alike through the cached stripped amount. Zeros at scales 0
 * to 19 are built once and shared.
 */
package com.norvidor.client.arch.common.price;

import com.norvidor.client.arch.common.FinValue;
import com.norvidor.client.util.Formatter;

import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Price implements Comparable<Price>, FinValue{
	private static final Log log = LogFactory.getLog(Price.class);

	/**
	 * Constant for 100
	 */
	public static final Price ONE_HUNDRED = new Price(new BigDecimal("100"));
	public static final Price ZERO = new Price(BigDecimal.ZERO);
	public static final Price ONE = new Price(BigDecimal.ONE);
	public static final Price MINUS_ONE = new Price(new BigDecimal("-1") );
	
	/**
	 * Price's value
	 */
	private final BigDecimal amount;
	
	/**
	 * Cache for stripped amount to avoid calling the stripTrailingZeros every time
	 */
	private transient BigDecimal strippedAmount = null;
	
	private static final int ZERO_CACHE_SIZE = 20;
	/**
	 * Built during class initialization; index i holds zero at scale i.
	 */
	private static final Price[] ZERO_WITH_SCALE = cacheZeroes( ZERO_CACHE_SIZE );
	
	private static Price[] cacheZeroes( int max ){
		Price[] cache = new Price[max];
		for( int i=0; i<max;i++ ){
			cache[i] = new Price(BigDecimal.ZERO.setScale(i));
		}
		return cache;
	}
	
	/**
	 * Scale 2 returns the shared 0.00 and scale 25 builds a new Price; scale must be non-negative,
	 * since the array is indexed directly.
	 */
	public static Price zeroWithScale( int scale ){
		if( scale >= ZERO_CACHE_SIZE ){
			return new Price(BigDecimal.ZERO, scale);
		}else{
			return ZERO_WITH_SCALE[scale];
		}
	}
	
	public Price( BigDecimal value ){
		this.amount = value;
	}
	
	public Price( int scale ){
		this.amount = scaledValue(BigDecimal.ZERO, scale);
	}
	
	/**
	 * Rounds half-even: 2.345 at scale 2 becomes 2.34, and 2.355 becomes 2.36.
	 */
	public Price(BigDecimal value, int scale) {
		this.amount = scaledValue(value, scale);
	}

	/**
	 * @return	the string representation of the Price
	 */
	public String toString(){
		return Formatter.format(this.getAmount());
	}
	
	/**
	 * @return	the Excel-formatted string representation of the Price
	 */
	public String toExcelString(){
		return Formatter.formatToExcel(this.getAmount());
	}
	
	public int hashCode() {
		// Stripping trailing zeros keeps the hash consistent with equals, which compares by value.
		return this.getAmount() == null ? 0 : getStrippedAmount().hashCode();
	}
	
	public boolean equals(Object price) {
		// Two prices with null amounts are equal; otherwise both amounts must be non-null and
		// compare equal by value.
		return price!= null && price instanceof Price && ((this.getAmount() == null && ((Price)price).getAmount() == null) || (this.getAmount() !=null && ((Price)price).getAmount() != null && this.getAmount().compareTo(((Price)price).getAmount()) ==0));
	}

	/*Arithmetical Operations*/
	
	public Price opposite(){
		return this.multiply(Price.MINUS_ONE);
	}
	
	public Price multiply( Price price ){
		BigDecimal aux = this.getAmount().multiply(price.getAmount());
		return new Price(aux);
	}
	
	public Price subtract(Price otherPrice) {
		BigDecimal aux = this.getAmount().subtract(otherPrice.getAmount());
		return new Price(aux);
	}

	public Price add(Price otherPrice) {
		BigDecimal aux = this.getAmount().add(otherPrice.getAmount());
		return new Price(aux);
	}

	public Price divide(Price otherPrice){
	    // Always five decimal places, half-even: 1 divided by 3 gives 0.33333; a zero divisor
	    // throws ArithmeticException.
	    BigDecimal aux = this.getAmount().divide(otherPrice.getAmount(), 5, BigDecimal.ROUND_HALF_EVEN);
	    return new Price (aux);
	}
	
	/* Comparisons */
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Price anotherPrice) {
		return this.amount.compareTo(anotherPrice.amount);
	}
	
	public static boolean isEmptyPrice(Price p){
		// A null reference or a zero amount counts as empty; a Price with a null amount throws
		// here, which hasValue checks for.
		return p == null || p.getAmount().compareTo(BigDecimal.ZERO) == 0;
	}
	
	public boolean isEmpty(){
		return this.getAmount().compareTo(BigDecimal.ZERO) == 0;
	}
	
	public static boolean hasValue(Price p){
		return p != null && p.getAmount() != null;	
	}

	public static boolean isLessThanZero(Price p){
		return p.getAmount().compareTo(BigDecimal.ZERO) < 0;	
	}
	
	public boolean isZero(){
		return this.getAmount().compareTo(BigDecimal.ZERO) == 0;	
	}
	
	public boolean isLessThanZero(){
		return this.getAmount().compareTo(BigDecimal.ZERO) < 0;	
	}
	
	public boolean isLessThan(Price p){
		return this.getAmount().compareTo(p.getAmount()) < 0;
	}
	
	public boolean isLessOrEqualsThan(Price p){
		return this.getAmount().compareTo(p.getAmount()) <= 0;
	}
	
	public boolean isMoreThan(Price p){
		return this.getAmount().compareTo(p.getAmount()) > 0;
	}
	
	public boolean isMoreOrEqualsThanZero(){
		return this.getAmount().compareTo(BigDecimal.ZERO) >= 0;
	}
	
	public boolean isMoreThanZero(){
		return this.getAmount().compareTo(BigDecimal.ZERO) > 0;
	}
	
	public boolean isMoreOrEqualsThan(Price p){
		return this.getAmount().compareTo(p.getAmount()) >= 0;
	}
	
	public BigDecimal getAmount() {
		return amount;
	}
	
	
	public static BigDecimal scaledValue( BigDecimal value, int scale ){
		// Rounds half-even instead of throwing when digits are dropped.
		return value.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
	}
	
	protected BigDecimal getStrippedAmount(){
		if( this.strippedAmount == null ){
			this.strippedAmount = this.getAmount().stripTrailingZeros();
		}
		return this.strippedAmount;
	}
	
	@Override
	public BigDecimal getValue() {
		return this.getAmount();
	}
}
