/*
 * Blocking gate that a queue worker waits on before it starts extracting messages.
 */
package com.norvidor.client.util.fixmq;

public interface MessageLatch {

    void waitForCondition();
}
