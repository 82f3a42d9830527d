/*
 * Decides where the app goes after launch. onCreate registers for push, saving the returned client
 * id, and starts the push service. It then starts a worker that asks the server whether the
 * installed version code is current and, if a striker id is stored, whether the stored client id
 * still checks out for it. The worker records the answers in hasNew, isForcibly, downURL and
 * isLogin, then posts 10000 on both its normal and exception paths. The main-thread handler either
 * shows an update dialog or goes to MainActivity or LoginActivity. When the login check did not
 * succeed, it first clears the saved id, the local database and the chat session.
 */
package com.dralenia.qwb.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.dralenia.qwb.R;
import com.dralenia.qwb.db.DataBaseDataManager;
import com.dralenia.qwb.utils.HttpDataManager;
import com.dralenia.qwb.utils.MyPreference;
import com.hyphenate.chat.EMClient;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

public class SplashActivity extends BaseActivity {

    private MyPreference myPreference;
    private Intent intent;
    private HttpDataManager httpDataManager;

    /**
     * Becomes true only when the client-id check replies success. No stored id, a null reply or an
     * exception before the check all leave it false, which leads to the logout path.
     */
    private boolean isLogin = false;
    /**
     * hasNew and isForcibly are set only from the version reply. A null reply, or an exception
     * before it, leaves both false, so no update dialog is shown.
     */
    private boolean hasNew = false;
    private boolean isForcibly = false;
    /**
     * Fallback target for the update dialog. It is replaced by the reply's error_msg whenever the
     * version check does not return success.
     */
    private String downURL = "http://shouji.baidu.com/software/9984751.html";

    private DataBaseDataManager dataBaseDataManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        myPreference = MyPreference.getInstance(this);
        httpDataManager = HttpDataManager.getInstance(this);
        dataBaseDataManager = DataBaseDataManager.getInstance(this);
        Context context = getApplicationContext();
        // On success the callback saves the string form of the returned data as the client id,
        // which the worker later sends to checkClientId. onFail leaves the stored id unchanged.
        XGPushManager.registerPush(context,
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        Log.e(">>>XGPushManager(", data.toString());
                        myPreference.putClientId(data.toString());
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                    }
                });
        Intent service = new Intent(context, XGPushService.class);
        context.startService(service);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PackageManager packageManager = getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                    // The installed versionCode is sent as a string; for example, versionCode 12
                    // is sent as "12".
                    String versionResult = httpDataManager.getVersion("" + packageInfo.versionCode);
                    JSONObject result = JSONObject.parseObject(versionResult);
                    if (result != null) {
                        // Any reply whose starts is not "success" counts as an update, whatever
                        // error code it carries. Only code 24 makes the update mandatory.
                        if ("success".equals(result.getString("starts"))) {
                            hasNew = false;
                        } else {
                            // error code 24 marks a mandatory update; error_msg carries the download URL
                            if ("24".equals(result.getString("error_code"))) {
                                isForcibly = true;
                            }
                            downURL = result.getString("error_msg");
                            hasNew = true;
                        }
                    }
                    // An empty stored striker id skips the check entirely, so isLogin stays false.
                    if (!"".equals(myPreference.getStrikerId())) {
                        String checkClientIdResult = httpDataManager.checkClientId(myPreference.getClientId(), myPreference.getStrikerId());
                        JSONObject checkClientIdJson = JSONObject.parseObject(checkClientIdResult);
                        if (checkClientIdJson != null) {
                            if ("success".equals(checkClientIdJson.getString("starts"))) {
                                isLogin = true;
                            } else {
                                isLogin = false;
                            }
                        }
                    }
                    // The fields above are written on this thread before the post, and the handler
                    // reads them when the message arrives.
                    handler.sendEmptyMessage(10000);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Routes on what was learned before the failure, as a null reply does.
                    handler.sendEmptyMessage(10000);
                }
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("InlinedApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10000:
                    // Once the user has left the splash screen there is no window for a dialog.
                    if (isFinishing()) {
                        break;
                    }
                    if (hasNew) {
                        // A mandatory update gives a non-cancelable dialog with only a confirm
                        // button, so no path leads to login or main from here. Confirm opens
                        // downURL in whatever app handles the URI and closes the dialog, leaving
                        // this screen in place.
                        if (isForcibly) {
                            new AlertDialog.Builder(SplashActivity.this)
                                    .setTitle("版本更新")
                                    .setMessage("发现新版本，请更新新版本！")
                                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Uri uri = Uri.parse(downURL);
                                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivity(it);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        } else {
                            // An optional update offers cancel and confirm. Cancel continues with
                            // the same routing as the no-update case below, and confirm only opens
                            // downURL.
                            new AlertDialog.Builder(SplashActivity.this)
                                    .setTitle("版本更新")
                                    .setMessage("发现新版本，是否更新？")
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // Re-reads the stored striker id. If it is empty the
                                            // user is sent to login without the wipe done in the
                                            // failure branch.
                                            if (isLogin) {
                                                if ("".equals(myPreference.getStrikerId())) {
                                                    intent = new Intent(SplashActivity.this, LoginActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                } else {
                                                    intent = new Intent(SplashActivity.this, MainActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            } else {
                                                // The check failed or was skipped: the striker id is
                                                // cleared, all local database data is deleted and
                                                // the chat client is logged out before login opens.
                                                myPreference.putStrikerId("");
                                                dataBaseDataManager.delAllData();
                                                EMClient.getInstance().logout(true);
                                                intent = new Intent(SplashActivity.this, LoginActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }
                                    })
                                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Uri uri = Uri.parse(downURL);
                                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivity(it);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        }
                    } else {
                        // Same routing as the cancel button of the optional-update dialog, so a
                        // change to either should be made in both.
                        if (isLogin) {
                            if ("".equals(myPreference.getStrikerId())) {
                                intent = new Intent(SplashActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                intent = new Intent(SplashActivity.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            myPreference.putStrikerId("");
                            dataBaseDataManager.delAllData();
                            EMClient.getInstance().logout(true);
                            intent = new Intent(SplashActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                    break;
            }
        }
    };
}
