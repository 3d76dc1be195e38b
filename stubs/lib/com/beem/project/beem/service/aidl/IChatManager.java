/*
 * Stand-in for the Beem XMPP client's chat manager (an AIDL interface in Beem).
 */
package com.beem.project.beem.service.aidl;

import android.os.RemoteException;

import com.beem.project.beem.service.Contact;

public interface IChatManager {

    IChat createChat(Contact contact, IMessageListener listener) throws RemoteException;
}
