package com.norvidor.client.util;

import java.math.BigDecimal;

/**
 * Utilitarias matemáticas
 */
public class MathUtils {
	
	/**
	 * Método que devuelve la cantidad de decimales existentes de un
	 * float
	 * @param valor2
	 * @return
	 */
	public static int cantDecimales(float valor2){
		// Float.toString gives the shortest decimal text; e.g. 2.0f gives "2.0" (unscaled 20,
		// scale 1). Only one trailing zero is stripped here, so 2.0 ends with scale 0.
		int scale;
		
		BigDecimal bd = new BigDecimal(Float.toString(valor2));
		if(bd.unscaledValue().longValue() % 10 == 0 
				&& bd.unscaledValue().longValue() != 0){
			scale = bd.scale() - 1;
			bd = new BigDecimal(bd.unscaledValue().longValue() / 10);
			bd = bd.movePointLeft(scale);
		}
		
		return bd.scale();
		
	} 
	
	/**
	 * Determina la divisibilidad del primero que llega divido el segundo 
	 * @param pFloat
	 * @param qFloat
	 * @return
	 */
	public static boolean esDivisible (float pFloat, float qFloat) {
		// Zero divisor: not divisible.
		if (qFloat==0) {
			return false;
		}

		long decs = MathUtils.cantDecimales(qFloat);
		// If p has more decimals than q, the remainder cannot be zero. Otherwise both are scaled
		// to integers; e.g. 1.5 and 0.5 become 15 and 5, so 1.5 is divisible by 0.5.
		if (MathUtils.cantDecimales(pFloat) > decs) {
			return false;
		} else {
			// multiplica ambos por 10^decs para trabajar con enteros
			double p = (double)pFloat;
			double q = (double)qFloat;
			decs = (int) Math.pow(10,decs);
			long intP = Math.round(p*decs);
			long intQ = Math.round(q*decs);

			long coc = intP / intQ;
			if (coc * intQ != intP) {
				return false;
			}
		}
		return true;
		
	}
	
	/**
	 * Determina la divisibilidad del primero que llega divido el segundo 
	 * @param pFloat
	 * @param qFloat
	 * @param cantDecimales
	 * @return
	 */
	public static boolean esDivisible (float pFloat, float qFloat, long cantDecimales) {
		// Same test, but the decimal count comes from the caller instead of from q. p still must
		// not carry more decimals than that count.
		if (qFloat==0) {
			return false;
		}

		if (MathUtils.cantDecimales(pFloat) > cantDecimales) {
			return false;
		} else {
			// multiplica ambos por 10^cantDecimales para trabajar con enteros
			double p = (double)pFloat;
			double q = (double)qFloat;
			cantDecimales = (long) Math.pow(10,cantDecimales);
			long intP = Math.round(p*cantDecimales);
			long intQ = Math.round(q*cantDecimales);

			long rest = intP % intQ;
			if (rest != 0) {
				return false;
			}
		}
		return true;
		
	}
	
}
