// Stand-in for Hyphenate's EMClient: login takes any non-empty id and polls the chat relay for it until logout.
package com.hyphenate.chat;

import android.content.Context;
import android.util.Log;

import com.hyphenate.EMCallBack;

public class EMClient {
    private static final EMClient instance = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private volatile String user;
    private volatile Thread poller;

    public static EMClient getInstance() {
        return instance;
    }

    public void init(Context context, EMOptions options) {
    }

    public void setDebugMode(boolean debug) {
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public String getCurrentUser() {
        return user;
    }

    /**
     * The password is never checked, unlike Hyphenate, which checks it with its server; the
     * callback runs on the caller's thread.
     */
    public void login(final String id, String password, EMCallBack callback) {
        if (id == null || id.isEmpty()) {
            callback.onError(101, "invalid user name");
            return;
        }
        user = id;
        Thread t = new Thread() {
            @Override
            public void run() {
                while (poller == this) {
                    try {
                        // Messages come by polling every 300 ms, not over Hyphenate's long-lived
                        // connection.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        return;
                    }
                    try {
                        chatManager.poll(id);
                    } catch (Exception e) {
                        Log.w("EMClient", "poll failed: " + e);
                    }
                }
            }
        };
        t.setDaemon(true);
        poller = t;
        t.start();
        callback.onSuccess();
    }

    public void logout(boolean unbindToken) {
        Thread t = poller;
        poller = null;
        user = null;
        if (t != null) {
            t.interrupt();
        }
    }
}
