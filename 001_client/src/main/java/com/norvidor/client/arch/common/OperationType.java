/*
 * Operation kinds, each with a one-character code, a short label that toString returns and a long
 * label. getFromAppCharacter maps a code back through a static table filled at class load and
 * returns null for a code no constant has.
 */
package com.norvidor.client.arch.common;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

// Tipos de operaciones posibles a visualizar en la consulta, principalmente para el filtro.
public enum OperationType {

	OPERATION('O', "O", "Operaciones"),
	ALL('T', "T", "Todas"),
	ASSIGMENT('A', "A", "Asignaciones"),
	GIVE_UP('G', "G", "Give-Ups"),
	FLOOR_TRADE('P', "P", "Op. De Piso"), 	// Trade Piso
	BLOCK_TRADE('B', "BT", "Block Trades"), 	// Block Trades 
	QUOTED_TRADE('Q', "Q", "Trades RFQ"), 	// Quoted Trades
	/**
	 * Shares 'P' with FLOOR_TRADE; the table is filled in declaration order and the later put
	 * overwrites, so getFromAppCharacter('P') returns FLOOR_BLOCK_TRADE.
	 */
	FLOOR_BLOCK_TRADE('P', "P", "BT de Piso");				// Trade de Piso de Bloque

	private Character charCode;
	private String shortName;
	private String longName;
	private static Map<Character, OperationType> lookup = new HashMap<Character, OperationType>();
	static {
		for (OperationType o : EnumSet.allOf(OperationType.class))
			lookup.put(o.getCharCode(), o);
	}

	private OperationType(Character charCode, String shortName, String longName) {
		this.charCode = charCode;
		this.shortName = shortName;
		this.longName = longName;
	}

	public String getShortName() {
		return shortName;
	}

	public String getLongName() {
		return longName;
	}

	public Character getCharCode() {
		return charCode;
	}

	@Override
	public String toString() {
		return getShortName();
	}

	public static OperationType getFromAppCharacter(Character key) {
		return lookup.get(key);
	}

}
