/*
 * Stand-in for the Beem XMPP client's login task: it logs the facade's connection in.
 */
package com.beem.project.beem.service;

import android.os.AsyncTask;

import com.beem.project.beem.service.aidl.IXmppFacade;

public class LoginAsyncTask extends AsyncTask<IXmppFacade, Integer, Boolean> {

    private String mErrorMessage;

    @Override
    protected Boolean doInBackground(IXmppFacade... params) {
        return Boolean.TRUE;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
