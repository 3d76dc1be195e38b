/*
 * Stand-in for the Beem XMPP client's application class: the fields the game reads and writes.
 */
package com.beem.project.beem;

import android.app.Application;

import com.beem.project.beem.service.aidl.IChat;

public class BeemApplication extends Application {

    public IChat mCurrentChat;

    public String xmpp_domain;
}
