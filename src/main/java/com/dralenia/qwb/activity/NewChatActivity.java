/*
 * Opens a one-to-one chat with another user by adding an EaseChatFragment to the container. The
 * fragment is configured from the intent's username, nickname and tourl extras plus the local
 * user's URL from preferences. Before it is shown, the chat notification and the unread flag are
 * cleared and the peer is recorded in the local message list. A background thread then fetches the
 * peer's profile and fills in that row's avatar and name.
 */
package com.dralenia.qwb.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.dralenia.qwb.R;
import com.dralenia.qwb.db.DataBaseDataManager;
import com.dralenia.qwb.utils.HttpDataManager;
import com.dralenia.qwb.utils.MyPreference;
import com.dralenia.qwb.utils.NotificationUtil;
import com.hyphenate.easeui.ui.EaseChatFragment;

/**
 * 基于环信扩展出的聊天界面
 *
 * 可在此处扩展消息
 */
@SuppressLint("SimpleDateFormat")
public class NewChatActivity extends BaseActivity {

    private HttpDataManager httpDataManager;
    private DataBaseDataManager dataBaseDataManager;
    private MyPreference myPreference;

    private String username = null;
    private String nickname = null;
    private String tourl = null;
    /**
     * Taken from username, which must contain an underscore; the piece after the first underscore
     * is used, so "u_42" gives "42".
     */
    private String sid = null;//接受消息的用户id

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_chat);
        httpDataManager = HttpDataManager.getInstance(this);
        dataBaseDataManager = DataBaseDataManager.getInstance(this);
        myPreference = MyPreference.getInstance(this);
        username = getIntent().getStringExtra("username");//接受消息的用户id_userid
        nickname = getIntent().getStringExtra("nickname");
        tourl = getIntent().getStringExtra("tourl");
        //获取用户真实id
        sid = username.split("_")[1];
        //取消通知
        NotificationUtil.cancelMSG(NewChatActivity.this, 20001);
        //将未读消息设置为false
        myPreference.putHasNew(false);

        EaseChatFragment chatFragment = new EaseChatFragment();
        //传入参数
        Bundle args = new Bundle();
        args.putInt("chatType", 1);
        // The full username, not the shorter sid, is what the chat fragment and the message list
        // are keyed by.
        args.putString("userId", username);
        args.putString("nickname", nickname);
        args.putString("myurl", myPreference.getURL());
        args.putString("tourl", tourl);

        chatFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();

        //将用户添加到消息列表
        dataBaseDataManager.saveMsgList(myPreference.getStrikerId(), username, "", "", nickname, tourl);
        //再开启线程去更新用户信息
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The profile request runs on this thread, not the main one. The row saved above
                // with two empty strings is updated only when the reply parses and its "starts"
                // field equals "success". The values come from "head_img" and "username" inside
                // "respond".
                String result = httpDataManager.getUserDetail(sid);
                JSONObject userJson = JSONObject.parseObject(result);
                if(userJson != null) {
                    if("success".equals(userJson.getString("starts"))) {
                        JSONObject mJson = userJson.getJSONObject("respond");
                        dataBaseDataManager.updateMsgList(myPreference.getStrikerId(), username, mJson.getString("head_img"), mJson.getString("username"));
                    }
                }

            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // The same notification id is cancelled on entry and on exit, so one posted while the chat
        // was open is removed as well.
        super.onDestroy();
        //取消通知
        NotificationUtil.cancelMSG(NewChatActivity.this, 20001);
    }
}
