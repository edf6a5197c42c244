/*
 * Forwards product property changes to Excel through DDE. On each event, the product id is
 * converted to its spreadsheet name, and only products the ExcelUpdater lists as contributed are
 * handled. For those, the product key is removed from the change set. Each remaining changed
 * property is mapped to a table property and then to an Excel data code. For every code found, an
 * item "code?product" is announced on topic "MyTopic".
 */
package com.norvidor.client.gui.services.excel.outside.handlers;

import com.norvidor.client.arch.common.product.ProductProperty;
import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.arch.common.product.TableProductProperties;
import com.norvidor.client.arch.eventing.GenericEventHandler;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.events.GenericEvent;
import com.norvidor.client.events.internal.ProductPropertiesEvent;
import com.norvidor.client.gui.services.excel.outside.helpers.ExcelDataBuilder;
import com.norvidor.client.gui.services.excel.outside.helpers.ProductNameConverter;
import com.norvidor.client.gui.services.excel.outside.manager.ExcelUpdater;
import com.norvidor.client.services.products.manager.ProductPropertiesChangeSet;

public class ProductPropertiesChangedHandler extends GenericEventHandler{
	
	private ExcelUpdater updater;
	
	public ProductPropertiesChangedHandler(ExcelUpdater updater){
		this.updater = updater;
	}
	
	public void processEvent(GenericEvent ev) throws Exception {
		ProductPropertiesEvent productPropsEv = (ProductPropertiesEvent) ev;
		ProductPropertiesChangeSet changeSet = productPropsEv.getChangeSet();
		ProductNameConverter prodNameConverter = SingletonRegistry.getSingleton(ProductNameConverter.class);
		String prodId = prodNameConverter.convertProductNameFromAppToExcel(changeSet.getPid());
		// A null converted name, or a product no Excel sheet contributes, ends the handling with
		// no update.
		if(prodId != null && updater.getContributedProducts().contains(prodId)){
			changeSet.remove(ProductProperty.PRODUCTKEY);
		
			for(ProductProperty productProp:changeSet.getChangedProperties()){
				TableProductProp tableProp = TableProductProperties.getTableProperty(productProp);
				String dataType = ExcelDataBuilder.toExcel(tableProp);
				// Properties without an Excel code come back as null and are skipped.
				if(dataType != null){
					// For example, code c and product P give the item "c?P".
					String element = dataType + "?" +prodId;
					updater.getDdeServer().update("MyTopic", element);
				}
			}
		}
		
	}

}
