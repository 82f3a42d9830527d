// Stand-in for Hyphenate's EMMessage: a text message between two chat ids.
package com.hyphenate.chat;

public class EMMessage {
    private final String from;
    private final String to;
    private final EMMessageBody body;
    private final long time;

    EMMessage(String from, String to, String text, long time) {
        this.from = from;
        this.to = to;
        this.body = new EMMessageBody(text);
        this.time = time;
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(EMClient.getInstance().getCurrentUser(), username, content, System.currentTimeMillis());
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public long getMsgTime() {
        return time;
    }
}
