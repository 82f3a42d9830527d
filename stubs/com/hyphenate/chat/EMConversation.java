// Stand-in for Hyphenate's EMConversation: the messages with one chat id, kept in memory.
package com.hyphenate.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMConversation {
    private final List<EMMessage> messages = new CopyOnWriteArrayList<>();
    private int unread;

    synchronized void add(EMMessage message, boolean received) {
        messages.add(message);
        if (received) {
            unread++;
        }
    }

    public List<EMMessage> getAllMessages() {
        return messages;
    }

    public synchronized int getUnreadMsgCount() {
        return unread;
    }

    public synchronized void markAllMessagesAsRead() {
        unread = 0;
    }
}
