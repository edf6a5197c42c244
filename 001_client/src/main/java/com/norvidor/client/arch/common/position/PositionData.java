/*
 * Holds the buy and sell quantities and prices for one symbol and account, plus a settlement
 * price, and derives profit figures from them. getOpenSize gives the net quantity.
 * getClosePosition gives the profit on the matched quantity, and getOpenPosition values the
 * unmatched remainder against a last price. Both profit getters look up the product through the
 * service manager to round amounts. Each caches its formatted string on the first call, so later
 * changes to the inputs do not alter what it returns.
 */
package com.norvidor.client.arch.common.position;

import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.services.products.interfaces.ProductsService;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.util.Formatter;

import java.math.BigDecimal;

/**
 *
 * This class acts as a data container.
 * It holds position information from symbol/acc level  
 *    
 */
public class PositionData implements Comparable<PositionData>{

	private Size buyQty;
	private Size sellQty;
	private String symbol;
	private Price buyPrice;
	private Price sellPrice;
	private Price settlPrice;
	/**
	 * Formatted results; once one is non-null, its getter returns it as is instead of recomputing.
	 */
	private String openSize = null;
	private String openPosition = null;
	private String closePosition = null;
	private String accountId;
	
	/**
	 * @return true if position is empty (i.e. buyPrice == sellPrice == null)
	 */
	public boolean isEmpty() {
		// Only the prices decide emptiness; quantities are not checked.
		if (this.buyPrice==null && this.sellPrice==null)
			return true;
		
		return false;
	}

	public Size getBuyQty() {
		// Replaces a null quantity with zero and stores it, so callers never get null.
		if(this.buyQty == null){
			setBuyQty(Size.ZERO);
		}
		return this.buyQty;
	}
	
	public Price getBuyPrice() {
		return buyPrice ;
	}
	
	public Size getSellQty() {
		if(this.sellQty == null){
			setSellQty(Size.ZERO);
		}
		
		return this.sellQty;
	}

	public String getSymbol() {
		return symbol;
	}
	
	
	public void setBuyQty(Size buyQty) {
		this.buyQty = buyQty;
	}
	
	public void setBuyPrice(Price price) {
		this.buyPrice = price;
	}

	public void setSellQty(Size sellQty) {
		this.sellQty = sellQty;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}


	/**
	 * @return the sellPrice
	 */
	public Price getSellPrice() {
		return sellPrice;
	}


	/**
	 * @param sellPrice the sellPrice to set
	 */
	public void setSellPrice(Price sellPrice) {
		this.sellPrice = sellPrice;
	}


	/**
	 * @return the settlPrice
	 */
	public Price getSettlPrice() {
		return settlPrice;
	}


	/**
	 * @param settlPrice the settlPrice to set
	 */
	public void setSettlPrice(Price settlPrice) {
		this.settlPrice = settlPrice;
	}
	
	public String getOpenSize(){
		if (this.openSize==null) {
			// Reads the fields directly, so a quantity that was never set gives "0"; otherwise buy
			// 10 and sell 4 yield "6".
			if(this.sellQty == null || this.buyQty == null){
				return "0";
			}
			return buyQty.subtract(sellQty).toString();
		} else
			return this.openSize;	
	}

	public IProduct getProduct() {
		try{
			// Any failure in the lookup yields null, and callers then skip product rounding.
			ProductsService pService = ServiceManager.getInstance().getService(ProductManager.class);
			return pService.getProduct(this.symbol);
		}catch(Exception e){
			return null;
		}
	}
	
	public boolean isSetClosePosition(){
		return this.closePosition != null;
	}
	
	/**
	 * Overrides the computed value; getClosePosition then returns this string whatever its
	 * arguments.
	 */
	public void setClosePosition(BigDecimal close){
		IProduct prod = this.getProduct();
		if(prod!=null){
			//Round to the product's extended price scale
			close = prod.applyPriceExtendedScale(close);
		}
		this.closePosition = Formatter.format(close);
	}
	
	/**
	 * Realized result on the matched quantity: (sell price minus buy price) times min(buy, sell)
	 * times contMult times mult. Example: buy 5 at 100, sell 3 at 102, contMult 1 and mult 10 give
	 * 2 times 3 times 10 = 60. Both quantities must be non-null. When a product is found, both
	 * prices must be set as well, and the stored prices are replaced with product-scaled copies.
	 */
	public String getClosePosition(BigDecimal contMult, BigDecimal mult){
		if (closePosition==null) {
			BigDecimal amBig = BigDecimal.ZERO;
			
			Size bQty = this.buyQty;
			Size sQty = this.sellQty;
			
			Size pCQty = null; //Position Close QTY
			
			// The smaller quantity is the closed part; on a tie the two are equal, so sell is
			// used.
			int result = bQty.compareTo(sQty);
			if(result < 0 ){
				pCQty = bQty;
			}else if(result > 0){
				pCQty = sQty;
			}else if(result == 0){
				pCQty = sQty;
			}
			
			IProduct product = this.getProduct();
			// Without a product the result stays zero.
			if(product!=null){
				this.buyPrice = product.newPriceWithProductScale(this.buyPrice);
				this.sellPrice = product.newPriceWithProductScale(this.sellPrice);
				// A zero matched quantity leaves the amount at zero.
				if(!pCQty.isEmptySize()) 
					amBig = (this.buyPrice.getAmount().negate().add(this.sellPrice.getAmount())).multiply(pCQty.getQty());

				amBig = amBig.multiply( contMult );
				amBig = amBig.multiply(mult);
				amBig = product.applyPriceExtendedScale(amBig);
			}
			closePosition = Formatter.format(amBig);

		}
		return closePosition;
	}
	
	/**
	 * Values the net quantity at market: (settlement minus last price) times (sell minus buy)
	 * times contMult, priceConversionFactor and mult. Example: buy 10 and sell 4 give -6;
	 * settlement 100 and last 103 give -3 times -6 = 18 before the factors. lastPrice is read
	 * before the cache check, so it must be non-null even when a cached value exists.
	 */
	public String getOpenPosition(Price lastPrice, BigDecimal contMult, BigDecimal priceConversionFactor, BigDecimal mult){
		BigDecimal lastPriceBg = lastPrice.getAmount();
		BigDecimal prc = null;
		BigDecimal negative = new BigDecimal("-1");
		Size negativeSize = new Size(negative);
		if (openPosition==null) {
			BigDecimal amBig = BigDecimal.ZERO;
			
			// Null quantities are stored as zero, as the getters do.
			if(buyQty==null)
				buyQty = Size.ZERO;
			
			if(sellQty==null)
				sellQty = Size.ZERO;
			
			buyQty.compareTo(sellQty);
			
			// settlPrice must be set before the first call.
			prc = this.settlPrice.getAmount();
			// Builds the net quantity as sell minus buy by multiplying buy by -1 and then adding
			// sell.
			Size pCQty = buyQty.multiply(negativeSize);
			pCQty = pCQty.add(sellQty);
			
			IProduct product = this.getProduct();
			if(product!=null){
				lastPriceBg = product.applyPriceScale(lastPriceBg);
				amBig = (product.applyPriceExtendedScale(prc).subtract(lastPriceBg)).multiply(pCQty.getQty());
				amBig = amBig.multiply( contMult ).multiply( priceConversionFactor ).multiply(mult);
				amBig = product.applyPriceExtendedScale(amBig);
			}
			openPosition = Formatter.format(amBig);
		}
		return openPosition;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	/**
	 * Method to allow sort by symbol	
	 */
	@Override
	public int compareTo(PositionData pd) {
		
		// Orders by symbol alone; both symbols must be non-null.
		return this.symbol.compareTo(pd.symbol);
	}
}
