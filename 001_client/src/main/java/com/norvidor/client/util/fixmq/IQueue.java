package com.norvidor.client.util.fixmq;

/**
 * Read-only statistics for a message queue, used to follow a reader's progress.
 */
public interface IQueue {

    /**
     *
     * @return
     *      The current depth of the queue
     */
    int getDepth();

    /**
     *
     * @return
     *      The number of read this queue instance has performed.
     */
    long getNumberRead();

    /**
     *
     * @return
     *      The msgSeqNum of the last read message. Can be the empty string.
     */
    String getLastMsgSeqNum();

    /**
     *
     * @return
     *      The msgType of the last read message. Can be the empty string.
     */
    String getLastMsgType();

}
