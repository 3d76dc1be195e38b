/*
 * Stand-in for the Beem XMPP client's contact: a JID.
 */
package com.beem.project.beem.service;

public class Contact {

    private final String jid;

    public Contact(String jid) {
        this.jid = jid;
    }

    public String getJID() {
        return jid;
    }
}
