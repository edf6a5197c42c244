/*
 * Inbound side: received FIX messages go in through enqueueIncoming, while start and stop bracket
 * its running.
 */
package com.norvidor.client.communications.fix.translators;

import quickfix.Message;

public interface FixToClientInterface {

    public int enqueueIncoming(final Message message);
    public void start();
    public void stop();
    public void setQueueTracingEnabled(boolean queueTracingEnabled);
}
