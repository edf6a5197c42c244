/*
 * Quotes view service contract; SERVICE_NAME holds the interface's simple class name,
 * "QuotesViewService".
 */
package com.norvidor.client.gui.services.quotes.interfaces;

import com.norvidor.client.arch.services.interfaces.Service;

public interface QuotesViewService  extends Service {


    public static final String SERVICE_NAME = QuotesViewService.class.getSimpleName();

}
