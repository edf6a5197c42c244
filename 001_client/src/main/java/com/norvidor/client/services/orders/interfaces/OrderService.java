/*
 * Declares the order operations: cancelling single orders or batches, and looking orders up by
 * client or server ID, product, account or price. It also builds and sends limit, market, stop and
 * stop-limit orders, sends an order between a bid account and an offer account, replaces prices
 * and clears stored orders. Several queries share their names and parameter lists with
 * OrderStore's, such as hasCancellableOrdersBy and getCancellableOrdersForProductAndSide. Lookups
 * by ID declare NoSuchOrderException, and most send, cancel and replace methods declare
 * ApplicationException.
 */
package com.norvidor.client.services.orders.interfaces;

import ar.com.primary.model.enums.ContractType;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.Segment;
import com.norvidor.client.arch.common.Size;
import com.norvidor.client.arch.common.order.ActionType;
import com.norvidor.client.arch.common.order.LimitOrder;
import com.norvidor.client.arch.common.order.OrderType;
import com.norvidor.client.arch.common.order.TradeOrder;
import com.norvidor.client.arch.common.order.tifs.OrderTif;
import com.norvidor.client.arch.common.price.Price;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.NoSuchOrderException;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.services.interfaces.Service;
import com.norvidor.client.util.Side;

import java.util.Collection;
import java.util.List;

public interface OrderService extends Service{

	public static final String SERVICE_NAME = "OrderService";

	/**
	 * Takes a client order ID and declares both NoSuchOrderException and ApplicationException,
	 * while cancelOrdersByProduct declares no checked exception.
	 */
	public abstract void cancelOrder(String clOrdId) throws NoSuchOrderException, ApplicationException;

	public abstract void cancelOrdersByProduct(String productId, String actionType);

	public abstract TradeOrder getOrderByClOrdId(String clOrdId) throws NoSuchOrderException;

	/**
	 * Unlike the other lookups, this one matches on product, account and price together and
	 * returns a single order.
	 */
	public abstract TradeOrder getActiveOrderByProductAccountPrice(String prodId, String accountId, Price price) throws NoSuchOrderException ;

	public abstract TradeOrder getSrvOrderById(String srvOrderId) throws NoSuchOrderException ;

	/**
	 * Takes a server order ID and returns one order; the name and signature match OrderStore's
	 * scan, which also requires the status to canOut.
	 */
	public abstract TradeOrder getCancellableOrdersByServerOrderId(String serverOrderId) throws NoSuchOrderException ;

	public abstract Collection<TradeOrder> getAllOrders();

	public abstract int getNumOrders();

	/**
	 * Together with getServerOrderIds, returns ID strings where getAllOrders returns the orders
	 * themselves.
	 */
	public abstract Collection<String> getClientOrderIds();

	public abstract Collection<String> getServerOrderIds();

	public abstract List<TradeOrder> getAllOrdersForProduct(String productID);

	public abstract boolean hasCancellableOrdersBy(String productId, String actionType);

	public abstract List<TradeOrder> getCancellableOrdersForProductAndSide(String productID, String actionType);

	/**
	 * Unlike the other send methods, this one also declares NoSuchProductException. Price comes
	 * before account here, while the stop variants take it after symbol.
	 */
	public abstract String sendLimitPriceOrder(
			OrderTif orderTif,
			ActionType actionType,
			String market,
			Size quantity,
			Price price,
			Account account,
			String symbol,
			boolean putInBook,
			boolean cancelLastOrder,
			boolean iceberg,
			Size displayQuantity,
			boolean cpx) throws ApplicationException, NoSuchProductException;

	/**
	 * newPrice and stopPrice are both Price, so swapping them compiles without complaint; the same
	 * holds for the several boolean flags.
	 */
	public abstract void replacePriceOrder(
			OrderTif tif,
			ActionType act,
			String pid,
			Size newQuantity,
			Price newPrice,
			Price stopPrice,
			Account account,
			String oldOrderId,
			OrderType orderType,
			Price lmt,
			boolean book,
			boolean cancelLast,
			boolean iceberg,
			Size displayQuantity,
			boolean cpx) throws ApplicationException;

	/**
	 * Takes the same twelve parameters, in the same order, as sendLimitPriceOrder, but returns the
	 * LimitOrder object instead of a String and declares only ApplicationException.
	 */
	public abstract LimitOrder buildLimitPriceOrder(
		OrderTif orderTif,
		ActionType actionType,
		String market,
		Size quantity,
		Price price,
		Account account,
		String symbol,
		boolean putInBook,
		boolean cancelLastOrder,
		boolean iceberg,
		Size displayQuantity,
		boolean cpx) throws ApplicationException ;

	public abstract List<TradeOrder> getCancellableOrdersForProduct(String productID);

	public abstract void notifyNewLimitOrder(TradeOrder order);

	public abstract void putOrder(TradeOrder order);

	/**
	 * The List<Class> parameter is a raw type, so its element type is not checked at compile time;
	 * cleanOrders takes an untyped Object[].
	 */
	public abstract void cleanOrdersByStatus(List<Class> statuses);

	public abstract void cleanOrders(Object[] arr);

	/**
	 * One of three massiveCancelOrders overloads: this one takes no arguments, another takes a
	 * filter, and the third takes an explicit collection; all three declare ApplicationException.
	 */
	public abstract void massiveCancelOrdersById() throws ApplicationException;

	/**
	 * The filter parameters match hasCancellableOrdersBy(Segment, String, Side, ContractType)
	 * exactly, so that check can be made with identical arguments first.
	 */
	public abstract void massiveCancelOrders(Segment segment, String accountID, Side side, ContractType productType) throws ApplicationException;

	public abstract void massiveCancelOrders(Collection<TradeOrder> orderList) throws ApplicationException;

	/**
	 * Takes an Account object rather than an account ID, as
	 * OrderStore.getCancellableOrdersForAccount does.
	 */
	public abstract void cancelOrdersByAccount(Account customer) throws NoSuchOrderException, ApplicationException;

	/**
	 * Takes a client order ID and declares NoSuchOrderException, as
	 * getFakeOrderChainedToUpdateForReal does.
	 */
	public abstract TradeOrder getFakeOrderToUpdateForReal(String clOrdID) throws NoSuchOrderException;

	public abstract void cleanReplacedRejectedAndOutOrders();

	/**
	 * Takes the two accounts as ID strings rather than Account objects, unlike the other send
	 * methods, and returns nothing.
	 */
	public abstract void sendBTOrder(String marketId, Size quantity, Price price,
			String bidAccount, String offerAccount, String prodId) throws ApplicationException;

	/**
	 * sendMarketLimitOrder and sendMarketOrder share one parameter list with no price, and both
	 * return a String like the other send methods.
	 */
	public abstract String sendMarketLimitOrder(
			OrderTif orderTif, ActionType actionType, String market,
			Size quantity, Account account, String symbol,
			boolean putInBook, boolean cancelLastOrder, boolean iceberg,
			Size displayQuantity, boolean cpx) throws ApplicationException;

	public abstract String sendMarketOrder(
			OrderTif orderTif, ActionType actionType, String market,
			Size quantity, Account account, String symbol,
			boolean putInBook, boolean cancelLastOrder, boolean iceberg,
			Size displayQuantity, boolean cpx) throws ApplicationException;

	/**
	 * Takes a single Price placed after symbol, whereas sendLimitPriceOrder puts its price before
	 * account.
	 */
	public abstract String sendStopOrder(
			OrderTif orderTif,
			ActionType actionType,
			String market,
			Size quantity,
			Account account,
			String symbol,
			Price price,
			boolean putInBook, boolean cancelLastOrder, boolean iceberg,
			Size displayQuantity, boolean cpx)  throws ApplicationException;

	/**
	 * limitPrice comes before stopPrice; both are Price, so swapped arguments still compile.
	 */
	public abstract String sendStopLimitOrder(
			OrderTif orderTif,
			ActionType actionType,
			String market,
			Size quantity,
			Account account,
			String symbol,
			Price limitPrice,
			Price stopPrice,
			boolean putInBook, boolean cancelLastOrder, boolean iceberg,
			Size displayQuantity, boolean cpx)  throws ApplicationException;

	/**
	 * Parameter list is identical to sendStopLimitOrder, including the limitPrice-then-stopPrice order.
	 */
	public abstract String sendStopLimitMervalOrder(
			OrderTif orderTif,
			ActionType actionType,
			String market,
			Size quantity,
			Account account,
			String symbol,
			Price limitPrice,
			Price stopPrice,
			boolean putInBook, boolean cancelLastOrder, boolean iceberg,
			Size displayQuantity, boolean cpx)  throws ApplicationException;

	public abstract TradeOrder getFakeOrderChainedToUpdateForReal(String clOrdID) throws NoSuchOrderException;

	public abstract boolean hasCancellableOrdersBy(Segment segment, String accountID, Side side, ContractType productType);

	public abstract void confirmOnDemandAccount(String accountId);

	/**
	 * sendExcelOrders and sendTestOrders take a batch, with the same signature as the collection
	 * overload of massiveCancelOrders.
	 */
	public abstract void sendExcelOrders(Collection<TradeOrder> orderList) throws ApplicationException;

	public abstract void sendTestOrders(Collection<TradeOrder> orderList) throws ApplicationException;

	/**
	 * Takes an already built TradeOrder instead of separate fields, and returns a String as the
	 * field-based send methods do.
	 */
	public abstract String sendOrder(TradeOrder order) throws ApplicationException;

}
