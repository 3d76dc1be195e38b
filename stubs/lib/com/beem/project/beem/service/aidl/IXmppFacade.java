/*
 * Stand-in for the Beem XMPP client's service facade (an AIDL interface in Beem).
 */
package com.beem.project.beem.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IXmppFacade extends IInterface {

    IChatManager getChatManager() throws RemoteException;

    /** Connects the saved account to its chat server and signs it in. */
    void connectSync() throws RemoteException;

    abstract class Stub extends Binder implements IXmppFacade {

        private static final String DESCRIPTOR = "com.beem.project.beem.service.aidl.IXmppFacade";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IXmppFacade asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IXmppFacade ? (IXmppFacade) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
