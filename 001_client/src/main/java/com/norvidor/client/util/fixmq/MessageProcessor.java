/*
 * Callback that a queue worker invokes once for each extracted message.
 */
package com.norvidor.client.util.fixmq;

import quickfix.Message;

public interface MessageProcessor {

    void processMessage(Message message);
}
