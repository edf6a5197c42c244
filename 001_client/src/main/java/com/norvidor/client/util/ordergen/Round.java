/*
 * Holds the settings for a batch of test orders and builds that batch as random day limit orders.
 * Callers set the accounts, products, pair count, delay and maximum quantity, then call prime,
 * which checks them and fills the order list. OrderGun reads the list and the delay, and moves the
 * sent counter while it sends. For each pair, the code takes a product, a bid account and an offer
 * account, drawn at random from the lists when these are set, and otherwise the single product and
 * accounts. It then adds a buy order, a sell order, or both. Prices and sizes are random values
 * within the product's spread and size limits.
 */
package com.norvidor.client.util.ordergen;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.BuyAction;
import com.norvidor.client.arch.common.order.LimitOrder;
import com.norvidor.client.arch.common.order.OrderSource;
import com.norvidor.client.arch.common.order.SellAction;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.tifs.DAY_Tif;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.Ticks;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.config.register.OasisRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.services.orders.manager.OrderManager;
import com.norvidor.client.util.CoreServiceUtils;
import com.norvidor.client.util.PriceSizeUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Round {
	private static final Log log = LogFactory.getLog( Round.class );

	private Account buyAccount;
	private Account sellAccount;
	private IProduct product;
	private IProduct[] products;

	private List<Account> bidAccounts;
	private List<Account> offerAccounts;
	private int noPairs;
	private int delay = 0;

	private int maxQty = 100;
	private int sent;
	private List<TradeOrder> tradeOrders;
	private String initialId;

	/**
	 * Looked up once when the Round is created. It is null when the service is unavailable, and
	 * prime refuses to run in that case.
	 */
	private OrderManager orderManager = getOrderManager();

	private static OrderManager getOrderManager() {
		OrderManager orderManager = null;
		try {
			orderManager = ServiceManager.getInstance().getService(OrderManager.class);
		} catch (UnAvailableServiceException e) {
			log.error("",e);
		}

		return orderManager;
	}

	public List<Account> getBidAccounts() {
		return bidAccounts;
	}

	public void setBidAccounts( List<Account> bidAccounts ) {
		this.bidAccounts = bidAccounts;
	}

	public List<Account> getOfferAccounts() {
		return offerAccounts;
	}

	public void setOfferAccounts( List<Account> offerAccounts ) {
		this.offerAccounts = offerAccounts;
	}

	public Account getBuyAccount() {
		return buyAccount;
	}

	public void setBuyAccount( Account buyAccount ) {
		this.buyAccount = buyAccount;
	}

	public Account getSellAccount() {
		return sellAccount;
	}

	public void setSellAccount( Account sellAccount ) {
		this.sellAccount = sellAccount;
	}

	public List<TradeOrder> getTradeOrders() {
		return tradeOrders;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay( int delay ) {
		this.delay = delay;
	}

	public void setProduct( IProduct product ) {
		this.product = product;
	}

	public IProduct[] getProducts() {
		return products;
	}

	public void setProducts( IProduct[] products ) {
		this.products = products;
	}

	public int getNoPairs() {
		return noPairs;
	}

	public void setNoPairs( int noPairs ) {
		this.noPairs = noPairs;
	}

	public void setMaxQty( int maxQty ) {
		this.maxQty = maxQty;
	}

	/**
	 * At least one source of accounts must be set, either the single accounts or the lists, and at
	 * least one pair must be requested.
	 */
	private void checkData() throws OrderGenException {
		if ( buyAccount == null && sellAccount == null ) {
			if ( bidAccounts == null && offerAccounts == null ) {
				throw new OrderGenException( "at least one account is required." );
			}
		}
		if ( noPairs <= 0 ) {
			throw new OrderGenException( "noPairs is " + noPairs + ", must be strictly positive." );
		}
	}

	public String prime() throws OrderGenException {
		checkData();
		if ( orderManager == null ) {
			throw new OrderGenException( "order manager service is unavailable." );
		}
		log.info("Preparing order payload..");
		// A new list and a zeroed counter on each prime, so priming again drops the earlier batch.
		tradeOrders = new ArrayList<>();
		sent = 0;
		setInitialId();
		for ( int i = 0; i < noPairs; i++ ) {
			// A product array or account list, when set, takes precedence over the single product
			// or account.
			IProduct selectedProd = products != null ? pickProduct() : product;
			Account bidAcc = bidAccounts != null ? pick( bidAccounts ) : buyAccount;
			Account offerAcc = offerAccounts != null ? pick( offerAccounts ) : sellAccount;

			// A pair yields one order per side that has an account: for example, five pairs with
			// only a buy account give five buy orders.
			if ( bidAcc != null ) {
				tradeOrders.add(generateOrder(BuyAction.getInstance(), bidAcc, selectedProd, maxQty ) );
			}

			if ( offerAcc != null ) {
				tradeOrders.add(generateOrder(SellAction.getInstance(), offerAcc, selectedProd, maxQty ) );
			}
		}
		return "Prepared : " + tradeOrders.size() + " orders.\nbase ClOrdID : " + initialId; 
	}

	private Account pick( List<Account> accs ) {
		// The upper bound is exclusive, so every index is valid. An empty list makes nextInt throw
		// IllegalArgumentException.
		return accs.get( ThreadLocalRandom.current().nextInt( 0, accs.size()) );
	}

	private IProduct pickProduct() {
		int index = ThreadLocalRandom.current().nextInt( 0, products.length );
		return products[ index ];
	}

	private TradeOrder generateOrder(ActionType side, Account account, IProduct selectedProduct, int maxQty ) {
		Price price = getPrice( selectedProduct);
		Size size = size( selectedProduct, maxQty );
		// Each order takes its own client order ID from the order manager for its account.
		String clOrdID = orderManager.getNextOrderId( account );
		TradeOrder order = new LimitOrder( new DAY_Tif(), side, clOrdID, size, OasisRegistry.instance().exchangeId(), price, account, selectedProduct.getId(), true, false, false, null, false);
		order.setSource( OrderSource.AUTOMATIC_BY_EXCEL );
		order.setOriginatingUser( CoreServiceUtils.getLoggedUser() );
		return order;
	}

	public Price getPrice( IProduct product ) {
		BigDecimal min = product.getMinSpread();
		BigDecimal max = product.getMaxSpread(); 
		Ticks ticks = product.getPriceTicks();       	         
		return new Price( PriceSizeUtil.getRandom(min, max, ticks ) );
	}

	private Size size( IProduct product, int maxQty ) {
		Size minInstQty = product.getMinSize();
		BigDecimal maxQtyBD = new BigDecimal( maxQty );          
		// The upper size is the smaller of the product's maximum size and maxQty: for example, a
		// product maximum of 500 with maxQty 100 gives 100.
		Size maxInstQty = new Size ( product.getMaxSize().getQty().min( maxQtyBD ) );
		Ticks sizeTicks = product.getSizeTicks();
		return new Size ( PriceSizeUtil.getRandom(minInstQty.getQty(),maxInstQty.getQty(), sizeTicks ) );
	}

	private void setInitialId() {
		// The pattern is day of year followed by hour, minute and second. The value only appears
		// in the message returned by prime.
		SimpleDateFormat formatter = new SimpleDateFormat("DDD-HHmmss-" );
		initialId = formatter.format( new Date() );
	}

	public int getSent() {
		return sent;
	}

	public void incrementSent() {
		++sent;
	}

	/**
	 * Used after a bulk send, when every order went out in one call.
	 */
	public void allSent() {
		sent = tradeOrders.size();
	}
}
