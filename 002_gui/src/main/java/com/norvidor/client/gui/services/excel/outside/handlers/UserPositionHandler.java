/*
 * Pushes real-time account positions to Excel over DDE. Each position event is tied to an account
 * looked up in UserAccountsManager, and events for unknown accounts are dropped. A non-empty
 * positions map updates each known product in it. Otherwise the event's single position data
 * updates one product, and if that is missing too, every known product is blanked for the account.
 * Each update stores six values in the ExcelUpdater, then announces six items of the form
 * "code?product?account" on topic "MyTopic".
 */
package com.norvidor.client.gui.services.excel.outside.handlers;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.position.RealtimePositionData;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.Product;
import com.norvidor.client.arch.common.product.ProductUtils;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.exceptions.NoSuchAccountException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.PositionReportRealTimeInternalEvent;
import com.norvidor.client.gui.services.excel.outside.helpers.ProductNameConverter;
import com.norvidor.client.gui.services.excel.outside.manager.ExcelUpdater;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class UserPositionHandler extends GenericEventHandler{
	
	private ExcelUpdater updater;
	
	public UserPositionHandler(ExcelUpdater updater){
		this.updater = updater;
	}

	/**
	 * Looks up the account first so its id can be converted. A NoSuchAccountException ends
	 * handling silently, while any other exception leaves the method.
	 */
	public void processEvent(GenericEvent ev) throws Exception {
		PositionReportRealTimeInternalEvent positionEvt = (PositionReportRealTimeInternalEvent) ev;
		String accID = positionEvt.getAccId();
		try {
			UserAccountsManager accSrv = ServiceManager.getInstance().getService(UserAccountsManager.class);
			Account account = accSrv.getAccountByID(accID);
			
			ProductNameConverter prodNameConverter = SingletonRegistry.getSingleton(ProductNameConverter.class);
			// The account id also goes through the product name converter, and this converted id
			// is used both in the updater keys and in the DDE items.
			String accountId = prodNameConverter.convertProductNameFromAppToExcel(account.getID());
			ConcurrentHashMap<String, RealtimePositionData> pos = positionEvt.getPositions();
			
			// A null map and an empty map both fall back to the single position data carried by
			// the event.
			if(pos == null || pos.isEmpty()){
				RealtimePositionData pData = positionEvt.getPositionData();
				doUpdateForPositionData(pData, accountId);	
			}else{
				updateWithPositions(accountId, pos);
			}
			
			
		} catch (NoSuchAccountException e) {
			// Unknown account: nothing to update
		}
		
	}


	/**
	 * With no position data at all, the account's values are cleared for every product rather than
	 * left as they were.
	 */
	private void doUpdateForPositionData(RealtimePositionData pData, String accountId) {
		if(pData != null){
			updateWithPositionData(accountId, pData);
		}else{
			updateWithProductData(accountId);
		}
	}


	private void updateWithPositions(String accountId,
			ConcurrentHashMap<String, RealtimePositionData> pos) {
		// Enumerating a ConcurrentHashMap's keys is weakly consistent: entries added or removed
		// during the loop may or may not be seen, and no ConcurrentModificationException is
		// thrown.
		Enumeration<String> prods = pos.keys();
		while (prods.hasMoreElements()) {
			String prodId = prods.nextElement();
			// Product ids the application does not know are skipped without any update.
			IProduct p = ProductUtils.getProductOrNull(prodId);
			if(p != null){
				ProductNameConverter prodNameConverter = SingletonRegistry.getSingleton(ProductNameConverter.class);
				String productID = prodNameConverter.convertProductNameFromAppToExcel(prodId);
				
				RealtimePositionData pData = pos.get(prodId);
				
				// Each missing figure becomes an empty string instead of calling toString on null.
				String openSize = pData.getOpenPositionSize()!=null? pData.getOpenPositionSize().toString() : "";
				String openPosition = pData.getUnrealizedPosition()!=null? pData.getUnrealizedPosition().toString() : "";
				String position = pData.getOpenPositionAVGPrice() != null? pData.getOpenPositionAVGPrice().toString() : "";
				String closePosition = pData.getRealizedPosition()!=null? pData.getRealizedPosition().toString() : "";
				String buyAvgPx = pData.getBuyAvgPrice()!=null? pData.getBuyAvgPrice().toString() : "";
				String sellAvgPx = pData.getSellAvgPrice()!=null? pData.getSellAvgPrice().toString() : "";
				
				// The stored values are keyed by the application product id prodId, whereas the
				// announced items carry the converted productID.
				updater.setTA(prodId, accountId, openSize);
				updater.setPos(prodId, accountId, position);
				updater.setPC(prodId, accountId, closePosition);
				updater.setPA(prodId, accountId, openPosition);
				updater.setPPPC(prodId, accountId, buyAvgPx);
				updater.setPPPV(prodId, accountId, sellAvgPx);

				// Example: productID "P1" and accountId "A1" give "?P1?A1", so the first item is
				// "ta?P1?A1".
				String data = "?"+ productID + "?"+accountId;
				updater.getDdeServer().update("MyTopic", "ta" + data);
				updater.getDdeServer().update("MyTopic", "p" + data);
				updater.getDdeServer().update("MyTopic", "ra" + data);
				updater.getDdeServer().update("MyTopic", "rc" + data);
				updater.getDdeServer().update("MyTopic", "pppc" + data);
				updater.getDdeServer().update("MyTopic", "pppv" + data);
				

			}
		}
	}


	private void updateWithProductData(String accountId) {
		List<IProduct> prods = ProductUtils.getProducts();
		// Iteration holds the list's own monitor, so code that also synchronizes on this list
		// cannot change it mid-loop.
		synchronized(prods){
			for (Iterator<IProduct> it = prods.iterator(); it.hasNext();) {
				// Every element is cast to Product, so any other IProduct type would throw
				// ClassCastException here.
				Product prod = (Product) it.next();
				String prodId = prod.getId();
				ProductNameConverter prodNameConverter = SingletonRegistry.getSingleton(ProductNameConverter.class);
				String productID = prodNameConverter.convertProductNameFromAppToExcel(prodId);
				
				// Empty strings clear all six values for this product and account.
				updater.setTA(prodId, accountId, "");
				updater.setPos(prodId, accountId, "");
				updater.setPC(prodId, accountId, "");
				updater.setPA(prodId, accountId, "");
				updater.setPPPC(prodId, accountId, "");
				updater.setPPPV(prodId, accountId, "");

		        String data = "?"+ productID + "?"+accountId;
				updater.getDdeServer().update("MyTopic", "ta" + data);
				updater.getDdeServer().update("MyTopic", "p" + data);
				updater.getDdeServer().update("MyTopic", "ra" + data);
				updater.getDdeServer().update("MyTopic", "rc" + data);
				updater.getDdeServer().update("MyTopic", "pppc" + data);
				updater.getDdeServer().update("MyTopic", "pppv" + data);
			}
		}
	}


	private void updateWithPositionData(String accountId, RealtimePositionData pData) {

		// Here the product id comes from the data's symbol and, unlike in updateWithPositions, is
		// not checked against known products.
		String prodId = pData.getSymbol();
		ProductNameConverter prodNameConverter = SingletonRegistry.getSingleton(ProductNameConverter.class);
		String productID = prodNameConverter.convertProductNameFromAppToExcel(prodId);

		
		String openSize = pData.getOpenPositionSize()!=null? pData.getOpenPositionSize().toString() : "";
		String openPosition = pData.getUnrealizedPosition()!=null? pData.getUnrealizedPosition().toString() : "";
		String position = pData.getOpenPositionAVGPrice() != null? pData.getOpenPositionAVGPrice().toString() : "";
		String closePosition = pData.getRealizedPosition()!=null? pData.getRealizedPosition().toString() : "";
		String buyAvgPx = pData.getBuyAvgPrice()!=null? pData.getBuyAvgPrice().toString() : "";
		String sellAvgPx = pData.getSellAvgPrice()!=null? pData.getSellAvgPrice().toString() : "";
		
		// Stores and announces the six values for one product, as updateWithPositions does for
		// each product.
		updater.setTA(prodId, accountId, openSize);
		updater.setPos(prodId, accountId, position);
		updater.setPC(prodId, accountId, closePosition);
		updater.setPA(prodId, accountId, openPosition);
		updater.setPPPC(prodId, accountId, buyAvgPx);
		updater.setPPPV(prodId, accountId, sellAvgPx);
		
        String data = "?"+ productID + "?"+accountId;
		updater.getDdeServer().update("MyTopic", "ta" + data);
		updater.getDdeServer().update("MyTopic", "p" + data);
		updater.getDdeServer().update("MyTopic", "ra" + data);
		updater.getDdeServer().update("MyTopic", "rc" + data);
		updater.getDdeServer().update("MyTopic", "pppc" + data);
		updater.getDdeServer().update("MyTopic", "pppv" + data);
	}

}
