/*
 * Stand-in for the Beem XMPP client's message listener (an AIDL interface in Beem).
 */
package com.beem.project.beem.service.aidl;

import com.beem.project.beem.service.Message;

public interface IMessageListener {

    void processMessage(IChat chat, Message message);
}
