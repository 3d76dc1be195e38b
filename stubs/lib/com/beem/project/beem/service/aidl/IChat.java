/*
 * Stand-in for the Beem XMPP client's chat (an AIDL interface in Beem).
 */
package com.beem.project.beem.service.aidl;

import android.os.RemoteException;

import com.beem.project.beem.service.Message;

public interface IChat {

    void sendMessage(Message message) throws RemoteException;
}
