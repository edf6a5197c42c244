/*
 * Pairs an id with a FIX message type; it has no setters, and it is the element type of the
 * expected-response list.
 */
package com.norvidor.client.communications.fix;

public class OMessage {

    private String id;
    private String msgType;

    public OMessage(String id, String msgType) {
        super();
        this.id = id;
        this.msgType = msgType;
    }

    public String getId() {
        return id;
    }

    public String getMsgType() {
        return msgType;
    }

}
