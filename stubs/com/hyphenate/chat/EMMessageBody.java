// Stand-in for Hyphenate's message body: text only; toString() is the SDK's form txt:"...".
package com.hyphenate.chat;

public class EMMessageBody {
    private final String message;

    EMMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "txt:\"" + message + "\"";
    }
}
