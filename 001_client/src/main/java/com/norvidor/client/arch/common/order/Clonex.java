/*
 * Demonstrates that Object.clone makes a shallow copy: renaming c1 afterwards leaves c2 logged as
 * "sample" while c1 shows "zorro".
 */
package com.norvidor.client.arch.common.order;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Clonex implements Cloneable{
	
	private static final Log log = LogFactory.getLog(Clonex.class);
	private String name ;
	public Clonex(String name) {		
		this.name = name ;
	}
	
	@Override
	public String toString() {
		return "Clonex [name=" + name + "]";
	}

	public static void main(String[] args) {
		Clonex c1 = new Clonex("sample");
		try {
			Clonex c2 = (Clonex) c1.clone();
			c1.name = "zorro";
			log.info("c1 : " + c1);
			log.info("c2 : " + c2);
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}
}
