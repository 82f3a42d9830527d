/*
 * Shows the logged-in striker's chat conversations, read from the local database through a
 * MessageAdapter, and opens a chat screen for a tapped row. The list is reloaded on create, on
 * pull-to-refresh, on every resume, and on the global "NewChat", "updateNewChat" and "onResume"
 * broadcasts that MainActivity sends when messages arrive or when it resumes. The back key does
 * not finish this screen; it sends a local "exit" broadcast that MainActivity handles.
 */
package com.dralenia.qwb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralenia.qwb.R;
import com.dralenia.qwb.adapter.MessageAdapter;
import com.dralenia.qwb.db.DataBaseDataManager;
import com.dralenia.qwb.utils.MyPreference;
import com.dralenia.qwb.utils.xlistview.XListView;

import java.util.Timer;
import java.util.TimerTask;

public class MessageActivity extends FragmentActivity {
    private XListView activity_message_xlistview;
    private MyPreference myPreference;
    private DataBaseDataManager dataBaseDataManager;
    private MessageAdapter messageAdapter;
    private MyBroadcastReciver broadcastReciver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // Registered with registerReceiver, not the local manager, because MainActivity sends
        // these three actions with sendBroadcast.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NewChat");
        intentFilter.addAction("updateNewChat");
        intentFilter.addAction("onResume");
        if (broadcastReciver == null) {
            broadcastReciver = new MyBroadcastReciver();
        }
        registerReceiver(broadcastReciver, intentFilter);
        myPreference = MyPreference.getInstance(this);
        dataBaseDataManager = DataBaseDataManager.getInstance(this);
        activity_message_xlistview = (XListView) findViewById(R.id.activity_message_xlistview);
        activity_message_xlistview.setPullRefreshEnable(true);
        // Only pull-to-refresh is used; the list has no paging.
        activity_message_xlistview.setPullLoadEnable(false);
        activity_message_xlistview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        activity_message_xlistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The query runs synchronously, so the refresh indicator is stopped right after
                // the reload.
                getData();
                activity_message_xlistview.stopRefresh();
            }

            @Override
            public void onLoadMore() {
            }
        });
        // The adapter starts with a cursor for the current striker id; getData hands it a new
        // cursor each time.
        messageAdapter = new MessageAdapter(this, dataBaseDataManager.getMsgList(myPreference.getStrikerId()));
        activity_message_xlistview.setAdapter(messageAdapter);
        activity_message_xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Sender id, nickname and avatar url are read back from the row's own text views
                // rather than the data set, so those views must stay in the item layout.
                String from = ((TextView) view.findViewById(R.id.item_message_from_id_tv)).getText().toString();
                String nickname = ((TextView) view.findViewById(R.id.item_message_from_tv)).getText().toString();
                String url = ((TextView) view.findViewById(R.id.item_message_url_tv)).getText().toString();
                Intent intent = new Intent(MessageActivity.this, NewChatActivity.class);
                intent.putExtra("username", from);
                intent.putExtra("nickname", nickname);
                intent.putExtra("tourl", url);
                startActivity(intent);
            }
        });
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the foreground, including the first one after onCreate, so
        // rows saved in the meantime appear.
        getData();
    }

    @Override
    public void onDestroy() {
        if (broadcastReciver != null) {
            // Unregistered before super.onDestroy, mirroring the registration in onCreate.
            unregisterReceiver(broadcastReciver);
        }
        super.onDestroy();
    }

    private void getData() {
        // Re-queries every row for the stored striker id and passes the new cursor to the adapter.
        messageAdapter.changeCursor(dataBaseDataManager.getMsgList(myPreference.getStrikerId()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e(">>>onKeyDown", "onKeyDown");
        // MainActivity's receiver ends the process on "exit", so the key is consumed here instead
        // of finishing only this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setAction("exit");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private static Boolean isExit = false;

    /**
     * 双击退出函数
     */
    private void exitBy2Click() {
        Timer tExit;
        if (!isExit) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有再次按下返回键，则取消退出
        } else {
            finish();
            System.exit(0);
        }
    }

    private class MyBroadcastReciver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // All three actions trigger the same full reload; any other action is ignored.
            if (action.equals("NewChat")) {
                getData();
            } else if (action.equals("onResume")) {
                getData();
            } else if (action.equals("updateNewChat")) {
                getData();
            }
        }
    }
}
