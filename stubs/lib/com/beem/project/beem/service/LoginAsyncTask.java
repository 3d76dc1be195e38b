/*
 * Stand-in for the Beem XMPP client's login task: it connects the facade's account and signs it in;
 * on failure the result is false and getErrorMessage() tells why.
 */
package com.beem.project.beem.service;

import android.os.AsyncTask;
import android.os.RemoteException;

import com.beem.project.beem.service.aidl.IXmppFacade;

public class LoginAsyncTask extends AsyncTask<IXmppFacade, Integer, Boolean> {

    private String mErrorMessage;

    @Override
    protected Boolean doInBackground(IXmppFacade... params) {
        try {
            params[0].connectSync();
            return Boolean.TRUE;
        } catch (RemoteException e) {
            mErrorMessage = e.getMessage();
            return Boolean.FALSE;
        }
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
