/*
 * Stand-in for the Beem XMPP client's message: the receiver, the type and the body.
 */
package com.beem.project.beem.service;

public class Message {

    public static final int MSG_TYPE_CHAT = 200;

    private final String to;
    private final int type;
    private String body;

    public Message(String to, int type) {
        this.to = to;
        this.type = type;
    }

    public String getTo() {
        return to;
    }

    public int getType() {
        return type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
