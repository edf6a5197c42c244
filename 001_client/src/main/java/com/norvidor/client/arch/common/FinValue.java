/*
 * Gives financial values a BigDecimal view; isEmpty counts null or zero at any scale as empty.
 */
package com.norvidor.client.arch.common;

import java.math.BigDecimal;

public interface FinValue {

    BigDecimal getValue();

    static boolean isEmpty(FinValue finValue) {
        return finValue == null || finValue.getValue().compareTo(BigDecimal.ZERO) == 0;
    }
}
