/*
 * Hosts the app's four main screens as embedded activities inside a swipeable pager with a bottom
 * tab bar, and runs the services those screens depend on. On create it starts a one-shot location
 * fix and logs into the Hyphenate chat server with stored credentials. It also registers a message
 * listener that saves each incoming chat, fetches the sender's profile on a worker thread, posts a
 * notification and flags the message tab's unread badge. Global broadcasts ("NewChat",
 * "updateNewChat", "onResume") tell the embedded message screen to reload. Local "logout" and
 * "exit" broadcasts come back here to force a re-login or end the process.
 */
package com.dralenia.qwb.activity;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dralenia.qwb.R;
import com.dralenia.qwb.db.DataBaseDataManager;
import com.dralenia.qwb.utils.HttpDataManager;
import com.dralenia.qwb.utils.MyPreference;
import com.dralenia.qwb.utils.NotificationUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
    private ViewPager main_viewpager;

    private ImageView main_orderly_iv, main_list_iv, main_message_iv, main_mine_iv;// 切换图标
    private TextView main_orderly_tv, main_list_tv, main_message_tv, main_mine_tv;// 导航文字
    private RelativeLayout main_orderly_rl, main_list_rl, main_message_rl, main_mine_rl;
    private RelativeLayout main_add_order_rl;
    /**
     * Decor views of the four embedded activities in tab order 0 to 3; onClick and onPageSelected
     * rely on this index order.
     */
    private ArrayList<View> list = new ArrayList<View>();
    private MyPagerAdapter adapter;
    /**
     * Owns the embedded tab activities; it must receive dispatchCreate before startActivity is
     * called on it.
     */
    LocalActivityManager manager = null;
    private IntentFilter intentFilter;
    private MyBroadcastReciver broadcastReciver;
    private DataBaseDataManager dataBaseDataManager;
    private MyPreference myPreference;
    private EMMessageListener msgListener; // 全局消息监听器
    private HttpDataManager httpDataManager;
    /**
     * Red-dot badge on the message tab, shown while the stored has-new flag is true.
     */
    private View main_message_has_new;
    /**
     * Last fix from the location listener, kept static so it can be read without a reference to
     * this activity; null until the first fix arrives.
     */
    public static BDLocation mLocation;
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = new MyLocationListener();
    /**
     * Index of the page to show first, taken from the "tab" extra, 0 when absent.
     */
    private int tab = 0;
    /**
     * Order number from the "order_sn" extra; when non-empty, a detail screen is opened over the
     * tabs at the end of onCreate.
     */
    private String order_sn = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dataBaseDataManager = DataBaseDataManager.getInstance(this);
        myPreference = MyPreference.getInstance(this);
        httpDataManager = HttpDataManager.getInstance(this);
        initView();

        tab = getIntent().getIntExtra("tab",0);
        order_sn = getIntent().getStringExtra("order_sn");
        // 获取位置

        mLocationClient = new LocationClient(getApplicationContext());
        // Listener and options are set before start() so the first fix is delivered to
        // MyLocationListener with these options.
        mLocationClient.registerLocationListener(myListener);

        initLocation();
        mLocationClient.start();

        intentFilter = new IntentFilter();
        intentFilter.addAction("logout");
        intentFilter.addAction("exit");
        if (broadcastReciver == null) {
            broadcastReciver = new MyBroadcastReciver();
        }
        // Only this app's own components can send these two actions.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReciver, intentFilter);

        // Only logs the stored striker id, off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(">>>>>>>>main", "StrikerId: " + myPreference.getStrikerId());
            }
        }).start();

        // 登录环信聊天服务器
        EMClient.getInstance().login(myPreference.getHuanxinId(), myPreference.getHuanxinPass(), new EMCallBack() {
            @Override
            public void onSuccess() {
                // After login, groups and conversations are loaded from the SDK's local store for
                // the chat screens; a failed login is only logged and no retry happens here.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                Log.e(">>>>>>>>main", "登录聊天服务器成功！");
            }

            @Override
            public void onProgress(int i, String s) {
                Log.e(">>>>>>>>main", "登录中...");
            }

            @Override
            public void onError(int i, String s) {
                Log.e(">>>>>>>>main", "登录聊天服务器失败！" + s);
            }
        });
        // 设置全局未读消息监听
        msgListener = new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                // Each message in the batch is handled in full (stored, profiled, broadcast,
                // notified and badged), so a batch of three makes three notification calls.
                for (EMMessage message : messages) {
                    EMMessageBody emmessageBody = message.getBody();
                    Log.e(">>>>>>>>main", "收到消息" + message.getBody());
                    // The row is keyed by the logged-in striker id and the sender, with the body
                    // text and the send time as a string; avatar and nickname are filled in later
                    // by the worker thread below.
                    dataBaseDataManager.saveMsgList(myPreference.getStrikerId(), message.getFrom(),
                            emmessageBody.toString(),
                            "" + message.getMsgTime());
                    final String username = message.getFrom();
                    // 获取用户信息
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The sender name is split on underscores and its second segment is
                            // used as the user id, e.g. "user_42" queries id 42.
                            String result = httpDataManager.getUserDetail(username.split("_")[1]);
                            JSONObject userJson = JSONObject.parseObject(result);
                            if (userJson != null) {
                                // Only a response whose "starts" field is "success" updates the
                                // stored avatar and nickname; a null parse result or any other
                                // status leaves the row as saved above.
                                if ("success".equals(userJson.getString("starts"))) {
                                    JSONObject mJson = userJson.getJSONObject("respond");
                                    dataBaseDataManager.updateMsgList(myPreference.getStrikerId(), username,
                                            mJson.getString("head_img"), mJson.getString("username"));
                                    Intent intent = new Intent();
                                    intent.setAction("updateNewChat");
                                    // Sent after the profile update so the message list reloads
                                    // again with name and avatar; this thread runs concurrently
                                    // with the loop, so it can arrive after the "NewChat"
                                    // broadcast below.
                                    sendBroadcast(intent);
                                }
                            }
                        }
                    }).start();
                    Intent intent = new Intent();
                    intent.setAction("NewChat");
                    // Global broadcast so the embedded message screen, registered with
                    // registerReceiver, reloads right away from the row just saved.
                    sendBroadcast(intent);
                    String msg = emmessageBody.toString();
                    // Builds the notification preview from the body's text form by its leading
                    // word; each check needs the string longer than the word, so a bare "txt" gets
                    // the empty preview. For a string such as txt:"hi" the part between the first
                    // and last double quote, hi, is kept.
                    if (msg.length() > 3 && "txt".equals(msg.substring(0, 3))) {
                        msg = msg.substring(msg.indexOf("\"") + 1, msg.lastIndexOf("\""));
                    } else if (msg.length() > 5 && "image".equals(msg.substring(0, 5))) {
                        msg = "[图片]";
                    } else if (msg.length() > 5 && "voice".equals(msg.substring(0, 5))) {
                        msg = "[语音]";
                    } else if (msg.length() > 5 && "video".equals(msg.substring(0, 5))) {
                        msg = "[视频]";
                    } else if (msg.length() > 8 && "location".equals(msg.substring(0, 8))) {
                        msg = "[位置]";
                    } else if (msg.length() > 11 && "normal file".equals(msg.substring(0, 11))) {
                        msg = "[文件]";
                    } else {
                        // Any other body type gets an empty preview text.
                        msg = "";
                    }
                    NotificationUtil.sendMSG(MainActivity.this, "新消息", msg, 20001, "", 2);
                    // The flag is persisted so onResume can restore the badge later; it is cleared
                    // only when the message page is selected.
                    myPreference.putHasNew(true);
                    // The badge is updated through the handler, created on the main thread with
                    // this activity, so the view is touched there whatever thread delivers
                    // messages.
                    handler.sendEmptyMessage(20000);
                }
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> list) {
                Log.e(">>>>>>>>main", "收到透传消息" + list);
            }

            @Override
            public void onMessageReadAckReceived(List<EMMessage> list) {
                Log.e(">>>>>>>>main", "收到已读回执" + list);
            }

            @Override
            public void onMessageDeliveryAckReceived(List<EMMessage> list) {
                Log.e(">>>>>>>>main", "收到已送达回执" + list);
            }

            @Override
            public void onMessageChanged(EMMessage emMessage, Object o) {
                Log.e(">>>>>>>>main", "消息状态变动" + emMessage);
            }
        };
        // 注册消息通知
        EMClient.getInstance().chatManager().addMessageListener(msgListener);

        // Pages are real activities run inside this one; dispatchCreate passes the saved state on
        // before any of them is started.
        manager = new LocalActivityManager(this, true);
        manager.dispatchCreate(savedInstanceState);
        // Cleared before filling so the four pages sit at the indices 0 to 3 that the tab handlers
        // use.
        list.clear();
        Intent intent1 = new Intent(this, OrderlyActivity.class);
        list.add(getView("OrderlyActivity", intent1));
        Intent intent2 = new Intent(this, OrderlyListActivity.class);
        list.add(getView("OrderlyListActivity", intent2));
        Intent intent3 = new Intent(this, MessageActivity.class);
        list.add(getView("MessageActivity", intent3));
        Intent intent4 = new Intent(this, MineActivity.class);
        list.add(getView("MineActivity", intent4));
        adapter = new MyPagerAdapter(list);

        main_viewpager.setAdapter(adapter);// 设置ViewPager的Adapter

        main_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());// 监听是否切换页面
        main_viewpager.setCurrentItem(tab);// 设置初始显示的页面
        // A non-null, non-empty order number opens its detail screen on top of the tabs.
        if (order_sn != null&&!"".equals(order_sn)) {
            Intent intent = new Intent(MainActivity.this, DetailOrderActivity.class);
            intent.putExtra("order_sn", order_sn);
            startActivity(intent);
        }
    }

    /**
     * Configures a single high-accuracy fix in bd09ll coordinates with address and place
     * description; with scan span 0 and the stop() in the listener, each start() yields at most
     * one fix.
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
        option.setScanSpan(0);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
        option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
        option.setOpenGps(true);// 可选，默认false,设置是否使用gps
        option.setLocationNotify(false);// 可选，默认false，设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(false);// 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);// 可选，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程
        option.SetIgnoreCacheException(false);// 可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false);// 可选，默认false，设置是否需要过滤gps仿真结果，默认需要
        this.mLocationClient.setLocOption(option);
    }

    /**
     * Binds the tab bar views; each tab's whole row is the click target, handled by onClick.
     */
    private void initView() {
        main_viewpager = (ViewPager) findViewById(R.id.main_viewpager);

        main_orderly_iv = (ImageView) findViewById(R.id.main_orderly_iv);
        main_orderly_tv = (TextView) findViewById(R.id.main_orderly_tv);
        main_list_iv = (ImageView) findViewById(R.id.main_list_iv);
        main_list_tv = (TextView) findViewById(R.id.main_list_tv);
        main_message_iv = (ImageView) findViewById(R.id.main_message_iv);
        main_message_tv = (TextView) findViewById(R.id.main_message_tv);
        main_mine_iv = (ImageView) findViewById(R.id.main_mine_iv);
        main_mine_tv = (TextView) findViewById(R.id.main_mine_tv);

        main_mine_rl = (RelativeLayout) findViewById(R.id.main_mine_rl);
        main_orderly_rl = (RelativeLayout) findViewById(R.id.main_orderly_rl);
        main_list_rl = (RelativeLayout) findViewById(R.id.main_list_rl);
        main_message_rl = (RelativeLayout) findViewById(R.id.main_message_rl);
        main_add_order_rl = (RelativeLayout) findViewById(R.id.main_add_order_rl);
        main_message_has_new = findViewById(R.id.main_message_has_new);

        main_add_order_rl.setOnClickListener(this);
        main_mine_rl.setOnClickListener(this);
        main_orderly_rl.setOnClickListener(this);
        main_list_rl.setOnClickListener(this);
        main_message_rl.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarting here takes a fresh single fix each time the activity returns to the
        // foreground, since the listener stops the client after every fix.
        mLocationClient.start();
        Intent intent = new Intent();
        intent.setAction("onResume");
        // Global broadcast on which the embedded message screen reloads its list.
        sendBroadcast(intent);
        // Restores the badge from the stored flag, which the message listener may have set while
        // this screen was in the background.
        if (myPreference.getHasNew()) {
            main_message_has_new.setVisibility(View.VISIBLE);
        } else {
            main_message_has_new.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (broadcastReciver != null) {
            // Mirrors the local registration in onCreate; the chat listener is removed and the
            // location client stopped as well.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReciver);
        }
        // 注销消息通知
        EMClient.getInstance().chatManager().removeMessageListener(msgListener);
        mLocationClient.stop();
    }

    @Override
    public void onClick(View view) {
        // Tab rows switch the pager to their page index, which fires onPageSelected to restyle the
        // tab bar; the add-order row opens the order form instead.
        switch (view.getId()) {
            case R.id.main_add_order_rl:
                // 跳转发布订单界面
                Intent intent = new Intent(this, PlaceOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.main_orderly_rl:
                main_viewpager.setCurrentItem(0);
                break;
            case R.id.main_list_rl:
                main_viewpager.setCurrentItem(1);
                break;
            case R.id.main_message_rl:

                main_viewpager.setCurrentItem(2);
                break;
            case R.id.main_mine_rl:
                main_viewpager.setCurrentItem(3);
                break;
        }
    }

    /**
     * Starts the embedded activity under the given id and returns its window's decor view, which
     * becomes a pager page.
     */
    private View getView(String id, Intent intent) {
        return manager.startActivity(id, intent).getDecorView();
    }

    /**
     * Message 20000 refreshes the badge from the stored flag on the main thread; other message
     * codes are ignored.
     */
    private Handler handler = new Handler() {
        @SuppressLint("InlinedApi")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20000:
                    if (myPreference.getHasNew()) {
                        main_message_has_new.setVisibility(View.VISIBLE);
                    } else {
                        main_message_has_new.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Resets all four icons and labels to the off style, then highlights only the selected
         * page; selecting page 2 also hides the badge and clears the stored flag, marking messages
         * as seen.
         */
        public void onPageSelected(int arg0) {// 当切换页面时

            main_orderly_iv.setBackgroundResource(R.drawable.main_orderly_off);
            main_list_iv.setBackgroundResource(R.drawable.main_list_off);
            main_message_iv.setBackgroundResource(R.drawable.main_message_off);
            main_mine_iv.setBackgroundResource(R.drawable.main_mine_off);
            main_orderly_tv.setTextColor(getResources().getColor(R.color.gray_deep2));
            main_message_tv.setTextColor(getResources().getColor(R.color.gray_deep2));
            main_list_tv.setTextColor(getResources().getColor(R.color.gray_deep2));
            main_mine_tv.setTextColor(getResources().getColor(R.color.gray_deep2));
            switch (arg0) {
                case 0:
                    main_orderly_iv.setBackgroundResource(R.drawable.main_orderly_on);
                    main_orderly_tv.setTextColor(getResources().getColor(R.color.green));
                    break;
                case 1:
                    main_list_iv.setBackgroundResource(R.drawable.main_list_on);
                    main_list_tv.setTextColor(getResources().getColor(R.color.green));
                    break;
                case 2:
                    main_message_iv.setBackgroundResource(R.drawable.main_message_on);
                    main_message_tv.setTextColor(getResources().getColor(R.color.green));
                    main_message_has_new.setVisibility(View.GONE);
                    myPreference.putHasNew(false);
                    break;
                case 3:
                    main_mine_iv.setBackgroundResource(R.drawable.main_mine_on);
                    main_mine_tv.setTextColor(getResources().getColor(R.color.green));
                    break;
            }
        }
    }

    /**
     * Pages are the prebuilt decor views; each view is itself the page key, so isViewFromObject
     * compares identity.
     */
    public class MyPagerAdapter extends PagerAdapter {
        List<View> list = new ArrayList<View>();

        public MyPagerAdapter(ArrayList<View> list) {
            // Keeps the caller's list reference, not a copy, so changes to MainActivity's list
            // change the pages.
            this.list = list;
        }

        /**
         * Removes the view from the pager only; the embedded activity keeps running, and
         * instantiateItem adds the same view back later.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            ViewPager pViewPager = ((ViewPager) container);
            pViewPager.removeView(list.get(position));
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        public int getCount() {
            return list.size();
        }

        /**
         * Adds the stored view to the pager and returns it as the key for this position.
         */
        public Object instantiateItem(View arg0, int arg1) {
            ViewPager pViewPager = ((ViewPager) arg0);
            pViewPager.addView(list.get(arg1));
            return list.get(arg1);
        }

        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * No adapter state is saved, so restoreState has nothing to restore.
         */
        public Parcelable saveState() {
            return null;
        }

        public void startUpdate(View arg0) {
        }
    }

    private static Boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e(">>>onKeyDown", "onKeyDown");
        // The key is consumed by returning true, so the default back handling never runs; other
        // keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click(); // 返回键直接退出程序
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * 退出程序
     */
    private void exitBy2Click() {
        // System.exit(0) ends the process right after finish(), so lifecycle callbacks that
        // finish() would schedule may not run.
        this.finish();
        System.exit(0);
    }

    /**
     * 位置监听
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Stores coordinates as strings and the city name, then looks up the city's id in the
            // local database by that name; the stop() at the end makes this the only fix per
            // start().
            myPreference.putLat("" + location.getLatitude());
            myPreference.putLng("" + location.getLongitude());
            mLocation = location;
            myPreference.putCity(location.getCity());
            myPreference.putCityID(dataBaseDataManager.getCityId(location.getCity()));
            Log.e(">>>>>>LocationListener",
                    myPreference.getLat() + "  " + myPreference.getLng() + " " + location.getLocType() + " "
                            + location.getCity() + " " + myPreference.getCityID());
            mLocationClient.stop();
        }
    }

    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            // Shows a non-cancelable dialog; confirming clears the stored striker id and all local
            // data, logs out of chat and opens login in a fresh cleared task, so no earlier screen
            // stays on the back stack.
            if (action.equals("logout")) {
                // A local broadcast hands in the application context, which has no window for a dialog.
                new AlertDialog.Builder(MainActivity.this).setTitle("异地登录")
                        .setMessage("您的账号在异地登录，请注意账号安全，如非本人操作请及时修改密码")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                myPreference.putStrikerId("");
                                dataBaseDataManager.delAllData();
                                EMClient.getInstance().logout(true);
                                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        }).setCancelable(false).show();
            } else if (action.equals("exit")) {
                // Sent by the embedded message screen's back key, so pressing back on that page
                // also ends the process.
                exitBy2Click();
            }
        }
    }

}
