// Stand-in for Hyphenate's EMChatManager: sends and receives text through the chat relay at {qwb.server}/chat/.
package com.hyphenate.chat;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMMessageListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EMChatManager {
    private final OkHttpClient http = new OkHttpClient();
    private final Map<String, EMConversation> conversations = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    public synchronized EMConversation getConversation(String id) {
        EMConversation c = conversations.get(id);
        if (c == null) {
            c = new EMConversation();
            conversations.put(id, c);
        }
        return c;
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Conversations live in memory, so there is nothing to load. */
    public void loadAllConversations() {
    }

    /** Adds the message to its conversation and posts it to the relay in the background. */
    public void sendMessage(final EMMessage message) {
        getConversation(message.getTo()).add(message, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FormBody form = new FormBody.Builder().add("from", message.getFrom()).add("to", message.getTo())
                            .add("text", message.getBody().getMessage()).add("time", "" + message.getMsgTime()).build();
                    http.newCall(new Request.Builder().url(System.getProperty("qwb.server") + "/chat/send").post(form).build())
                            .execute().close();
                } catch (Exception e) {
                    // A failed send is only logged, and the message keeps no failed status, unlike
                    // Hyphenate, which reports it through the message's status callback.
                    Log.w("EMChatManager", "send failed: " + e);
                }
            }
        }).start();
    }

    /** Fetches the messages waiting for user, files them and hands them to the listeners. */
    void poll(String user) throws IOException {
        HttpUrl url = HttpUrl.get(System.getProperty("qwb.server") + "/chat/poll").newBuilder()
                .addQueryParameter("user", user).build();
        String body;
        try (Response response = http.newCall(new Request.Builder().url(url).build()).execute()) {
            body = response.body().string();
        }
        JSONArray got = JSONObject.parseObject(body).getJSONArray("respond");
        List<EMMessage> messages = new ArrayList<>();
        for (int i = 0; i < got.size(); i++) {
            JSONObject m = got.getJSONObject(i);
            EMMessage message = new EMMessage(m.getString("from"), m.getString("to"), m.getString("text"), m.getLongValue("time"));
            getConversation(message.getFrom()).add(message, true);
            messages.add(message);
        }
        if (!messages.isEmpty()) {
            for (EMMessageListener l : listeners) {
                l.onMessageReceived(messages);
            }
        }
    }
}
