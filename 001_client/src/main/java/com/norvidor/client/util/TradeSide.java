/*
 * Buy or sell side whose toString returns text localized by constant name through Lang.
 */
package com.norvidor.client.util;

import com.norvidor.client.i18n.Lang;

public enum TradeSide {
    
    SELL, 
    BUY;   
    
    @Override
    public String toString() {
      return Lang.instance().getLocalString(TradeSide.class, name());
    }  
}
