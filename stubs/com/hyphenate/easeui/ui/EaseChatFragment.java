// Stand-in for EaseUI's chat screen: the messages with the "userId" argument, a text box and a send button.
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.List;

public class EaseChatFragment extends Fragment implements EMMessageListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String toId;
    private String nickname;
    private EMConversation conversation;
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        toId = getArguments().getString("userId");
        nickname = getArguments().getString("nickname", toId);
        conversation = EMClient.getInstance().chatManager().getConversation(toId);
        Context context = inflater.getContext();
        // Views are built in code here, and EaseUI's own chat layout, with avatars, bubbles and
        // voice or image input, is not used.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(context);
        final EditText input = new EditText(context);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (!text.isEmpty()) {
                    EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(text, toId));
                    input.setText("");
                    refresh();
                }
            }
        });
        bar.addView(send);
        root.addView(bar);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(this);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    /** Shows every message of the conversation; seen on screen, the received ones count as read. */
    private void refresh() {
        conversation.markAllMessagesAsRead();
        adapter.clear();
        for (EMMessage m : conversation.getAllMessages()) {
            // Each message is a plain line of the sender's name and the text, not a chat bubble as
            // in EaseUI.
            adapter.add((toId.equals(m.getFrom()) ? nickname : "我") + "：" + m.getBody().getMessage());
        }
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isResumed()) {
                    refresh();
                }
            }
        });
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageReadAckReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
    }
}
