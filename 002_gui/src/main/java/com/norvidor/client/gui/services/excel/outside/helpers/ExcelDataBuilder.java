/*
 * Turns a DDE item request, given as a short item code plus a vector of parameters, into the text
 * value sent back to the spreadsheet. buildData chooses the path from the parameter count: two
 * parameters read an account-scoped property through the ExcelUpdater, one parameter reads a
 * product property through the products service, and anything else yields the clock or last
 * message text. Two static maps, filled by every constructor call, translate item codes to
 * TableProductProp values and back. The static maps are shared by all instances; each construction
 * re-puts the same pairs, so the maps stay empty until the first instance exists.
 */
package com.norvidor.client.gui.services.excel.outside.helpers;

import com.norvidor.client.arch.common.Account;
import com.norvidor.client.arch.common.product.IProduct;
import com.norvidor.client.arch.common.product.ProductProperty;
import com.norvidor.client.arch.common.product.TableProductProp;
import com.norvidor.client.arch.common.product.TableProductProperties;
import com.norvidor.client.arch.exceptions.ApplicationException;
import com.norvidor.client.arch.exceptions.NoSuchAccountException;
import com.norvidor.client.arch.exceptions.NoSuchProductException;
import com.norvidor.client.arch.exceptions.ServiceException;
import com.norvidor.client.arch.exceptions.UnAvailableServiceException;
import com.norvidor.client.arch.services.config.register.SingletonRegistry;
import com.norvidor.client.arch.services.manager.ServiceManager;
import com.norvidor.client.gui.services.excel.outside.exceptions.UnformattableDataException;
import com.norvidor.client.gui.services.excel.outside.manager.ExcelUpdater;
import com.norvidor.client.services.products.interfaces.ProductsService;
import com.norvidor.client.services.products.manager.ProductManager;
import com.norvidor.client.services.useraccounts.manager.UserAccountsManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ExcelDataBuilder {
	/**
	 * MSG and TIME have no entry in the translation maps; buildData routes them to
	 * defaultDataBuild instead.
	 */
	public final static String MSG = "msg";
	public final static String TIME = "tim";
	public final static String EXCEL_PC = "rc";
	public final static String EXCEL_POS = "p";
	public final static String EXCEL_PPPC = "pppc";
	public final static String EXCEL_PPPV = "pppv";
	public final static String EXCEL_PA = "ra";
	public final static String EXCEL_TA = "ta";
	
	/**
	 * Product column codes; each one is paired with a TableProductProp in both directions in
	 * loadTranslationMap.
	 */
	public static final String EXCEL_VOL = "vol";
	public static final String EXCEL_VOL_E = "vole";
	public static final String EXCEL_VOL_N = "voln";
	public static final String EXCEL_CCY = "ccy";
	public static final String EXCEL_LTU = "ltu";
	public static final String EXCEL_IPN = "ipn";
	public static final String EXCEL_STTL = "sttl";
	public static final String EXCEL_OPN = "opn";
	public static final String EXCEL_CHG = "chg";
	public static final String EXCEL_CHG_PORC = "chgp";
	public static final String EXCEL_LOW = "low";
	public static final String EXCEL_HGH = "hgh";
	public static final String EXCEL_LST = "lst";
	public static final String EXCEL_LSZ = "lsz";
	
	public static final String EXCEL_OSI = "osi";
	public static final String EXCEL_BSI = "bsi";
	
	public static final String EXCEL_OPR = "opr";
	public static final String EXCEL_BPR = "bpr";
	public static final String EXCEL_NOM = "nom";
	public static final String EXCEL_RP = "rp";
	public static final String EXCEL_MKT = "mkt";
	public static final String EXCEL_BA = "ba";
	public static final String EXCEL_BID = "bid";
	public static final String EXCEL_OID = "oid";
	public static final String EXCEL_OA = "oa";
	public static final String EXCEL_CLO = "clo";
	public static final String EXCEL_CPX = "cpx";
	public static final String EXCEL_STK = "stk";
	public static final String EXCEL_TYP = "typ";
	public static final String EXCEL_OI = "oi";
	public static final String EXCEL_MS = "ms";
	public static final String EXCEL_LTD = "ltd";
	public static final String EXCEL_MD = "md";
	public static final String EXCEL_BR = "br";
	public static final String EXCEL_SR = "sr";
	public static final String EXCEL_LR = "lr";
	public static final String EXCEL_PPPI = "pppi"; //positions per product
	public static final String EXCEL_TNA_LP = "tna_lp";
	public static final String EXCEL_TNA_BP = "tna_bp";
	public static final String EXCEL_TNA_OP = "tna_op";
	public static final String EXCEL_LP_EQV = "lp_eqv";
	public static final String EXCEL_BP_EQV = "bp_eqv";
	public static final String EXCEL_OP_EQV = "op_eqv";
	public static final String EXCEL_SETTL_EQV = "settl_eqv";
	
	/**
	 * Source of the products map, current time, last message and account-scoped property values
	 * used by the build methods.
	 */
	private final ExcelUpdater excelUpdater;
	
	
	/**
	 * Both maps hold the same 49 pairs, one the inverse of the other, so a code and its property
	 * round-trip through toExcel and fromExcel.
	 */
	private static Map<TableProductProp, String> productToExcel = new HashMap<TableProductProp, String>();
	private static Map<String, TableProductProp> excelToProduct = new HashMap<String, TableProductProp>();
	
	
	/**
	 * Filling the maps here means static lookups such as toExcel return null until some instance
	 * has been built.
	 */
	public ExcelDataBuilder(ExcelUpdater excelUpdater){
		this.excelUpdater = excelUpdater;
		createMap();
	}
	
	/**
	 * crea los mapas necesarios para la conversion desde el excel hacia 
	 * el tableProp y viceversa
	 * 
	 * Observaciones: Si se agrega una nueva columna que tenga que ser
	 * visualizada en el Excel, hay que agregarla en la tabla de conversion
	 * que se define a continuacion.
	 */
	private static void createMap(){
		loadTranslationMap();
	}
	
	/**
	 * Returns null for a property with no code, for example one that is not a column shown in the
	 * spreadsheet.
	 */
	public static String toExcel (TableProductProp tableProp){
		return productToExcel.get(tableProp);
	}
	
	/**
	 * Returns null for an unknown code; buildAccountData passes that null on to the ExcelUpdater
	 * unchanged.
	 */
	private static TableProductProp fromExcel(String datatype){
		return excelToProduct.get(datatype);
	}
	
	/**
	 * A new spreadsheet column needs a put in both maps; a code added only to excelToProduct can
	 * be read but toExcel will return null for its property. Repeated calls overwrite identical
	 * pairs, so calling this again has no further effect.
	 */
	private static void loadTranslationMap(){
		excelToProduct.put(EXCEL_NOM, TableProductProp.PRODUCT);
		excelToProduct.put(EXCEL_BPR, TableProductProp.BIDPRICE);
		excelToProduct.put(EXCEL_OPR, TableProductProp.OFFERPRICE);
		excelToProduct.put(EXCEL_BSI, TableProductProp.BIDSIZE);
		excelToProduct.put(EXCEL_OSI, TableProductProp.OFFERSIZE);
		excelToProduct.put(EXCEL_LST, TableProductProp.LASTPRICE);
		excelToProduct.put(EXCEL_LSZ, TableProductProp.LASTSIZE);
		excelToProduct.put(EXCEL_HGH, TableProductProp.HIGHPRICE);
		excelToProduct.put(EXCEL_LOW, TableProductProp.LOWPRICE);
		excelToProduct.put(EXCEL_CHG, TableProductProp.CHANGEPRICE);
		excelToProduct.put(EXCEL_CHG_PORC, TableProductProp.CHANGEPRC);
		excelToProduct.put(EXCEL_OPN, TableProductProp.OPENPRICE);
		excelToProduct.put(EXCEL_STTL, TableProductProp.SETTLEMENTPRICE);
		excelToProduct.put(EXCEL_LTU, TableProductProp.LASTTIMETRADED);
		excelToProduct.put(EXCEL_VOL, TableProductProp.VOLUME);
		excelToProduct.put(EXCEL_VOL_E, TableProductProp.CASH_VOLUME);
		excelToProduct.put(EXCEL_VOL_N, TableProductProp.NOMINAL_VOLUME);
		excelToProduct.put(EXCEL_CCY, TableProductProp.CURRENCY);
		excelToProduct.put(EXCEL_RP, TableProductProp.REFERENCEPRICE);
		excelToProduct.put(EXCEL_TA, TableProductProp.OPEN_SIZE);
		excelToProduct.put(EXCEL_POS, TableProductProp.POSITION);
		excelToProduct.put(EXCEL_PPPC, TableProductProp.BUY_AVG_PX);
		excelToProduct.put(EXCEL_PPPV, TableProductProp.SELL_AVG_PX);
		excelToProduct.put(EXCEL_PA, TableProductProp.OPEN_POSITION);
		excelToProduct.put(EXCEL_PC, TableProductProp.CLOSE_POSITION);
		excelToProduct.put(EXCEL_MKT, TableProductProp.SOURCE);
		excelToProduct.put(EXCEL_MS, TableProductProp.SEGMENT);
		excelToProduct.put(EXCEL_BA, TableProductProp.BIDACCOUNT);
		excelToProduct.put(EXCEL_BID, TableProductProp.BIDIDENTITY);
		excelToProduct.put(EXCEL_OA, TableProductProp.OFFERACCOUNT);
		excelToProduct.put(EXCEL_OID, TableProductProp.OFFERIDENTITY);
		excelToProduct.put(EXCEL_CLO, TableProductProp.CLOSEPRICE);
		excelToProduct.put(EXCEL_CPX, TableProductProp.CPX);
		excelToProduct.put(EXCEL_STK, TableProductProp.STRIKE);
		excelToProduct.put(EXCEL_TYP, TableProductProp.PTYPE);
		excelToProduct.put(EXCEL_OI, TableProductProp.OPENINTEREST);
		excelToProduct.put(EXCEL_LTD, TableProductProp.LAST_TRADING_DAY);
		excelToProduct.put(EXCEL_MD, TableProductProp.MATURITY_DATE);
		excelToProduct.put(EXCEL_BR, TableProductProp.BUY_RATE);
		excelToProduct.put(EXCEL_SR, TableProductProp.SELL_RATE);
		excelToProduct.put(EXCEL_LR, TableProductProp.LAST_RATE);
		excelToProduct.put(EXCEL_PPPI, TableProductProp.POSITION_PER_PRODUCT);
		excelToProduct.put(EXCEL_TNA_LP, TableProductProp.TNA_LP);
		excelToProduct.put(EXCEL_TNA_BP, TableProductProp.TNA_BP);
		excelToProduct.put(EXCEL_TNA_OP, TableProductProp.TNA_OP);
		excelToProduct.put(EXCEL_LP_EQV, TableProductProp.LP_EQV);
		excelToProduct.put(EXCEL_BP_EQV, TableProductProp.BP_EQV);
		excelToProduct.put(EXCEL_OP_EQV, TableProductProp.OP_EQV);
		excelToProduct.put(EXCEL_SETTL_EQV, TableProductProp.SETTL_EQV);
		
		
		productToExcel.put(TableProductProp.PRODUCT, EXCEL_NOM);
		productToExcel.put(TableProductProp.BIDPRICE, EXCEL_BPR);
		productToExcel.put(TableProductProp.OFFERPRICE, EXCEL_OPR);
		productToExcel.put(TableProductProp.BIDSIZE, EXCEL_BSI);
		productToExcel.put(TableProductProp.OFFERSIZE, EXCEL_OSI);
		productToExcel.put(TableProductProp.LASTPRICE, EXCEL_LST);
		productToExcel.put(TableProductProp.LASTSIZE, EXCEL_LSZ);
		productToExcel.put(TableProductProp.HIGHPRICE, EXCEL_HGH);
		productToExcel.put(TableProductProp.LOWPRICE, EXCEL_LOW);
		productToExcel.put(TableProductProp.CHANGEPRICE, EXCEL_CHG);
		productToExcel.put(TableProductProp.CHANGEPRC, EXCEL_CHG_PORC);
		productToExcel.put(TableProductProp.OPENPRICE, EXCEL_OPN);
		productToExcel.put(TableProductProp.SETTLEMENTPRICE, EXCEL_STTL);
		productToExcel.put(TableProductProp.LASTTIMETRADED, EXCEL_LTU);
		productToExcel.put(TableProductProp.VOLUME, EXCEL_VOL);
		productToExcel.put(TableProductProp.NOMINAL_VOLUME, EXCEL_VOL_N);
		productToExcel.put(TableProductProp.CASH_VOLUME, EXCEL_VOL_E);
		productToExcel.put(TableProductProp.CURRENCY, EXCEL_CCY);
		productToExcel.put(TableProductProp.REFERENCEPRICE, EXCEL_RP);
		productToExcel.put(TableProductProp.OPEN_SIZE, EXCEL_TA);
		productToExcel.put(TableProductProp.OPEN_POSITION, EXCEL_PA);
		productToExcel.put(TableProductProp.CLOSE_POSITION, EXCEL_PC);
		productToExcel.put(TableProductProp.POSITION, EXCEL_POS);
		productToExcel.put(TableProductProp.BUY_AVG_PX, EXCEL_PPPC);
		productToExcel.put(TableProductProp.SELL_AVG_PX, EXCEL_PPPV);
		
		
		productToExcel.put(TableProductProp.SOURCE, EXCEL_MKT);
		productToExcel.put(TableProductProp.SEGMENT, EXCEL_MS);
		productToExcel.put(TableProductProp.BIDACCOUNT, EXCEL_BA);
		productToExcel.put(TableProductProp.OFFERACCOUNT, EXCEL_OA);
		productToExcel.put(TableProductProp.BIDIDENTITY, EXCEL_BID);
		productToExcel.put(TableProductProp.OFFERIDENTITY, EXCEL_OID);
		productToExcel.put(TableProductProp.CLOSEPRICE, EXCEL_CLO);
		productToExcel.put(TableProductProp.CPX, EXCEL_CPX);
		productToExcel.put(TableProductProp.STRIKE, EXCEL_STK);
		productToExcel.put(TableProductProp.PTYPE, EXCEL_TYP);
		productToExcel.put(TableProductProp.OPENINTEREST, EXCEL_OI);
		productToExcel.put(TableProductProp.LAST_TRADING_DAY, EXCEL_LTD);
		productToExcel.put(TableProductProp.MATURITY_DATE, EXCEL_MD);
		productToExcel.put(TableProductProp.BUY_RATE, EXCEL_BR);
		productToExcel.put(TableProductProp.SELL_RATE, EXCEL_SR);
		productToExcel.put(TableProductProp.LAST_RATE, EXCEL_LR);
		productToExcel.put(TableProductProp.POSITION_PER_PRODUCT, EXCEL_PPPI);
		productToExcel.put(TableProductProp.TNA_LP, EXCEL_TNA_LP);
		productToExcel.put(TableProductProp.TNA_BP, EXCEL_TNA_BP);
		productToExcel.put(TableProductProp.TNA_OP, EXCEL_TNA_OP);
		productToExcel.put(TableProductProp.LP_EQV, EXCEL_LP_EQV);
		productToExcel.put(TableProductProp.BP_EQV, EXCEL_BP_EQV);
		productToExcel.put(TableProductProp.OP_EQV, EXCEL_OP_EQV);
		productToExcel.put(TableProductProp.SETTL_EQV, EXCEL_SETTL_EQV);
		
	}

	/**
	 * Examples: ("lst", ["ggal"]) goes to buildProductData with "GGAL"; ("p", ["X", "Y"]) goes to
	 * buildAccountData whatever the code; ("tim", ["x"]), an empty vector or three parameters fall
	 * through to defaultDataBuild, which gives "" for any code other than tim or msg.
	 */
	public String buildData(String dataType, Vector<String> parametros) throws NoSuchAccountException, ApplicationException, NoSuchProductException{
		if (parametros.size()==2){
			return buildAccountData(dataType, parametros.get(0), parametros.get(1));
		}else if (parametros.size()==1 && !dataType.equals(TIME) && !dataType.equals(MSG)){
			// The product name is upper-cased because products map keys are looked up in upper
			// case; buildProductData upper-cases again, which is harmless.
			return buildProductData(dataType, parametros.get(0).toUpperCase());
		}
		return defaultDataBuild(dataType);
	}
	
	/**
	 * Returns the first parameter as given, not upper-cased, and "" when there are no parameters.
	 */
	public String getProductID(Vector<String> parametros){
		if (!parametros.isEmpty()) return parametros.get(0);
		else return "";
	}
	
	
	/**
	 * TIME and MSG are distinct codes, so at most one branch assigns data; any other code keeps
	 * the initial "".
	 */
	private String defaultDataBuild(String dataType){
		String data = "";
		
		if (dataType.equals(TIME))
			data = excelUpdater.getCurrentTime();
		    
		if (dataType.equals(MSG))
			data = excelUpdater.getLastMsg();
		
		return data;
	}
	
	/**
	 * Returns "" when the upper-cased name is not a key of the products map, and also when the
	 * service is unavailable, the product is unknown or the code has no mapping; those exceptions
	 * are printed and not rethrown.
	 */
	private String buildProductData(String dataType, String param){
		String data = "";
		if (excelUpdater.getProductsMap().containsKey(param.toUpperCase())){
			try {
				ProductsService prodService = ServiceManager.getInstance().getService(ProductManager.class);
				// The map value, not the spreadsheet name, is the identifier passed to getProduct.
				String  prod = excelUpdater.getProductsMap().get(param.toUpperCase());
				IProduct product = prodService.getProduct(prod);
				data = getProductData(product, dataType);
			} catch (UnAvailableServiceException e) {
				e.printStackTrace();
			} catch (NoSuchProductException e) {
				e.printStackTrace();
			} catch (UnformattableDataException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	
	/**
	 * dataType is declared as Object but callers pass the String code, so the map lookup matches
	 * by string equality.
	 */
	private String getProductData(IProduct product, Object dataType) throws UnformattableDataException{
		TableProductProp tableProp = excelToProduct.get(dataType);
		if (tableProp!=null){
			// The table column is first translated to its ProductProperty, and the product formats
			// that property for the spreadsheet.
			ProductProperty productProp = TableProductProperties.getProductProperty(tableProp);
			return 	product.getExcelFormattedProperty(productProp);
		} else {
			// Reached for codes such as "rc" with a product parameter only if unmapped; mapped
			// codes never get here.
			throw new UnformattableDataException();
		}
	}

	/**
	 * Both names go through ProductNameConverter before use; the converted account id is only used
	 * for the existence check, while getProperty receives the account string as it arrived
	 * together with the converted product name.
	 */
	private String buildAccountData(String dataType, String product, String account) throws NoSuchAccountException, ApplicationException, NoSuchProductException{
		
		ProductNameConverter prodNameConverter = SingletonRegistry.getSingleton(ProductNameConverter.class);
		
		String realAccountId = prodNameConverter.convertProductNameFromExcelToApp(account);
		product = prodNameConverter.convertProductNameFromExcelToApp(product);
		
		
		try {
			UserAccountsManager accountService = ServiceManager.getInstance().getService(UserAccountsManager.class);
			Account account2 = accountService.getAccountByID(realAccountId);
			
			// A null account aborts the request with NoSuchAccountException before any property is
			// read.
			if (account2==null) throw new NoSuchAccountException();
		
			// fromExcel gives null for an unmapped code, and that null is what getProperty
			// receives.
			return excelUpdater.getProperty(fromExcel(dataType), account, product);
		} catch (ServiceException e) {
			// A ServiceException from the service lookup or the account lookup is rethrown as
			// ApplicationException, keeping its message and appending error code 00001 with the
			// converted account id.
			throw new ApplicationException(e.getMessage() + " - Cod 00001: Cuenta " + realAccountId + " no encontrada");
		}
	}
	
}
