/*
 * Keeps lookups between each ContractType, its localized singular and plural titles, and its CFI
 * code. One instance is built when the class loads, and its constructor fills four maps by walking
 * every enum value. The static methods read those maps, and reload rebuilds them so the titles are
 * fetched from Lang again. A null type stands for all types and gets the ALL_TYPES title, which is
 * how ContractTypeWrapper.ALL is labelled. Wrapper sets can be turned back into plain type sets.
 */
package com.norvidor.client.arch.common.contractTypes;

import ar.com.primary.model.enums.ContractType;
import ar.com.primary.utils.CFICodeTranslator;

import com.norvidor.client.i18n.Lang;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ContractTypeHelper {

	/**
	 * Must stay above INSTANCE: static fields initialise in textual order and load() logs, so
	 * moving this line below INSTANCE would leave log null while the class is still initialising.
	 */
	private static final Log log = LogFactory.getLog(ContractTypeHelper.class);

	public static final String ALL_NAME = "ALL_TYPES";
	private static final ContractTypeHelper INSTANCE = new ContractTypeHelper();
	private final CFICodeTranslator cfiCodeTranslator = new CFICodeTranslator();
	private HashMap<String, ContractType> enumByCfiCode;
	private HashMap<ContractType, String> cfiCodeByEnum;
	private HashMap<String, ContractType> enumByTitle;
	private HashMap<String, ContractType> enumByPluralTitle;
	private static final Set<ContractType> OPTIONS = EnumSet.of(ContractType.FUTURE_OPTION_PUT, ContractType.FUTURE_OPTION_CALL,
		ContractType.STOCK_OPTION_PUT, ContractType.STOCK_OPTION_CALL, ContractType.BOND_OPTION_PUT, ContractType.BOND_OPTION_CALL);
	
	private ContractTypeHelper() {
		load();
	}
	
	public static synchronized void reload() {
		INSTANCE.load();
		log.info("Reloaded contract type titles.");
	}
	
	/**
	 * Replaces all four maps with new ones and fills them in ContractType.values() order. If two
	 * types share a title or a CFI code, the later type overwrites the earlier one in the reverse
	 * map.
	 */
	private synchronized void load() {
		log.info("Loading contract type data..");
		enumByTitle = new HashMap<String, ContractType>();
		enumByPluralTitle = new HashMap<String, ContractType>();
		enumByCfiCode = new HashMap<String, ContractType>();
		cfiCodeByEnum = new HashMap<ContractType, String>();
		for (ContractType type : ContractType.values()) {
			enumByTitle.put(getTitle(type), type);
			enumByPluralTitle.put(getPluralTitle(type), type);
			String cfiCode = this.cfiCodeTranslator.getCFICodeByContractType(type);
			enumByCfiCode.put(cfiCode, type);
			cfiCodeByEnum.put(type, cfiCode);			
		}
		log.info(".. Loaded contract type data.");
	}

	public static String getTitle(ContractType type) {
		// A null type reads the ALL_TYPES key, so getTitle(null) gives the label for the all-types
		// choice.
		return type == null ? Lang.instance().getLocalString(ContractType.class, ALL_NAME) : Lang.instance().getLocalString(ContractType.class,
			type.name());
	}

	public static String getPluralTitle(ContractType type) {
		// The plural key is the singular key plus ".plural", for example "ALL_TYPES.plural" for
		// null.
		return type == null ? Lang.instance().getLocalString(ContractType.class, ALL_NAME + ".plural") : Lang.instance().getLocalString(
			ContractType.class, type.name() + ".plural");
	}
	
	public static boolean containsTitle(String title) {
		return INSTANCE.enumByTitle.containsKey(title);
	}
	
	public static boolean containsPluralTitle(String title) {
		return INSTANCE.enumByPluralTitle.containsKey(title);
	}
	
	public static boolean isOption(ContractType type) {
		// EnumSet.contains returns false for null, so isOption(null) is false.
		return OPTIONS.contains(type);
	}

	public static ContractType fromCFICode(String cfiCode) {
		// Returns null for a code that no type maps to.
		return INSTANCE.enumByCfiCode.get(cfiCode);
	}
	
	public static String getCFICode(ContractType type) {
		// Asks the translator each time rather than reading the cached cfiCodeByEnum map.
		return INSTANCE.cfiCodeTranslator.getCFICodeByContractType(type);
	}
	
	public static ContractTypeWrapper wrapperFromName(String name) {
		return ContractTypeWrapper.wrapperFromName(name); 
	}
		
	public static Set<ContractType> newContractTypeSet(Set<ContractTypeWrapper> wrapperSet) {
		Set<ContractType> typeSet = new HashSet<ContractType>();
		// The ALL wrapper adds a null element to the set, and wrappers of the same type collapse
		// into one entry.
		for(ContractTypeWrapper wrapper: wrapperSet) {
			typeSet.add(wrapper.getType());
		}
		return typeSet;
	}
}
