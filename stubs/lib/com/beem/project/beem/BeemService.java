/*
 * Stand-in for the Beem XMPP client's service. Bound, it hands out its facade; the login task
 * signs the account the game saved (default prefs account_username = <num_id>@<domain> and
 * account_password) in to the chat server at the account's domain. Each message of its chats goes
 * to that server, and every line the server sends back is broadcast as
 * com.heroiclegends.ixrelin.chatreceive with extra "body". The game's chat server speaks XMPP; its
 * stand-in (stubs/server/gameserver/ChatServer) speaks a plain line protocol on port 5222:
 * "LOGIN <jid> <password>", answered "OK" or "FAIL <reason>", then one message body per line.
 */
package com.beem.project.beem;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.beem.project.beem.service.aidl.IChatManager;
import com.beem.project.beem.service.aidl.IXmppFacade;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class BeemService extends Service {

    public static final int PORT = 5222;

    private Socket mSocket;
    private PrintWriter mOut;
    /** Messages wait in order here until the login is done. */
    private final ExecutorService mWriter = Executors.newSingleThreadExecutor();
    private final CountDownLatch mLoggedIn = new CountDownLatch(1);

    private final IChatManager mChatManager = (contact, listener) -> message -> {
        mWriter.execute(() -> {
            try {
                if (mLoggedIn.await(30, TimeUnit.SECONDS)) {
                    mOut.println(message.getBody());
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    };

    private final IXmppFacade.Stub mFacade = new IXmppFacade.Stub() {
        @Override
        public IChatManager getChatManager() {
            return mChatManager;
        }

        @Override
        public void connectSync() throws RemoteException {
            connect();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mFacade;
    }

    private synchronized void connect() throws RemoteException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String jid = prefs.getString("account_username", "");
        try {
            mSocket = new Socket(jid.substring(jid.indexOf('@') + 1), PORT);
            BufferedReader in = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
            mOut = new PrintWriter(mSocket.getOutputStream(), true, StandardCharsets.UTF_8);
            mOut.println("LOGIN " + jid + " " + prefs.getString("account_password", ""));
            String answer = in.readLine();
            if (!"OK".equals(answer)) {
                mSocket.close();
                throw new RemoteException(String.valueOf(answer));
            }
            mLoggedIn.countDown();
            new Thread(() -> receive(in), "beem-receive").start();
        } catch (IOException e) {
            throw new RemoteException(e.toString());
        }
    }

    private void receive(BufferedReader in) {
        try {
            for (String line; (line = in.readLine()) != null; ) {
                sendBroadcast(new Intent("com.heroiclegends.ixrelin.chatreceive").putExtra("body", line));
            }
        } catch (IOException e) {
            // the connection was closed
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWriter.shutdownNow();
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
