/*
 * Defines the position service registered under SERVICE_NAME. It offers a lookup of one position
 * by symbol and account, plus subscribe and unsubscribe calls in list and single-symbol forms.
 * Each of these calls comes with or without an account id, and each returns a String.
 */
package com.norvidor.client.services.position.interfaces;

import com.norvidor.client.arch.common.position.RealtimePositionData;
import com.norvidor.client.arch.services.interfaces.Service;

import java.util.List;

public interface PositionService extends Service
{
    public static final String SERVICE_NAME = "PositionService";

    public abstract RealtimePositionData getPositionFor(String symbol, String accountId);

    /**
     * Paired with the form below that takes no account id.
     */
    public abstract String subscribeToPositionFor(List<String> symbolNames, String accountId);

    public abstract String subscribeToPosition(List<String> symbolNames);

    public abstract String unsubscribeToPositionFor(List<String> symbolNames, String accId );

    public abstract String unsubscribeToPosition(List<String> symbolNames );

    public abstract String subscribeToPositionFor(String symbol, String accId);

    public abstract String unsubscribeToPositionFor(String symbol, String accId);

    public abstract String  subscribeToPosition(String symbol );

    public abstract String  unsubscribeToPosition(String symbol );
}
