/*
 * Collects a new password twice, checks it, and sends it with the phone number and code from the
 * launching Intent to a reset or a register call on HttpDataManager. The Intent extra "type" picks
 * the mode twice: in onCreate it sets the title and label, and in onClick it picks the server
 * call. The request runs on a new thread, which touches no views and only posts message codes to
 * the main-thread handler. The handler shows or hides the progress dialog, toasts errorMsg, or
 * clears the task and opens LoginActivity.
 */
package com.dralenia.qwb.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.dralenia.qwb.R;
import com.dralenia.qwb.utils.HttpDataManager;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout activity_setpassword_back;
    private TextView activity_setpassword_back_tv;
    private EditText setpassword_password_et;
    private TextView setpassword_password_tv;
    private EditText setpassword_rpassword_et;
    private Button setpassword_next_btn;

    /**
     * Reused by both success branches in the handler; it holds only the most recent login Intent.
     */
    private Intent intent;

    private String password;
    private String rPassword;

    private HttpDataManager mHttpDataManager;
    /**
     * The worker thread writes this just before it posts 40000, and the handler toasts whatever it
     * holds when that message runs.
     */
    private String errorMsg;
    /**
     * phone and vCode are read once from the launching Intent and passed unchanged to the server
     * call.
     */
    private String phone;
    private String vCode;

    /**
     * Non-null only while a progress dialog is showing. The null checks in the handler stop a
     * repeated show code from stacking a second dialog and a repeated 10001 from dismissing twice.
     */
    private ProgressDialog mProgressDialog = null;

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpassword);
        mHttpDataManager = HttpDataManager.getInstance(this);
        phone = getIntent().getStringExtra("phone");
        vCode = getIntent().getStringExtra("vCode");
        // With no "type" extra the default 2 takes the register branch in onClick, because only 1
        // selects reset.
        type = getIntent().getIntExtra("type", 2);

        activity_setpassword_back = (LinearLayout) findViewById(R.id.activity_setpassword_back);
        setpassword_password_et = (EditText) findViewById(R.id.setpassword_password_et);
        setpassword_rpassword_et = (EditText) findViewById(R.id.setpassword_rpassword_et);
        setpassword_next_btn = (Button) findViewById(R.id.setpassword_next_btn);
        activity_setpassword_back_tv = (TextView)findViewById(R.id.activity_setpassword_back_tv);
        setpassword_password_tv = (TextView)findViewById(R.id.setpassword_password_tv);

        // Only the text changes here. onClick tests the same field again to choose between
        // doResetPassword and doRegister.
        if (type == 1) {
            activity_setpassword_back_tv.setText("重置密码");
            setpassword_password_tv.setText("新密码");
        } else {
            activity_setpassword_back_tv.setText("设置密码");
            setpassword_password_tv.setText("密码");
        }

        activity_setpassword_back.setOnClickListener(this);
        setpassword_next_btn.setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("InlinedApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20000:
                    Toast.makeText(SetPasswordActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    intent = new Intent(SetPasswordActivity.this, LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK removes every activity in the current task, so
                    // pressing back on the login screen cannot return to this form or to earlier
                    // screens in the task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    // Called right after startActivity so that this transition uses the left-push
                    // animation.
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    finish();
                    break;
                case 20001:
                    Toast.makeText(SetPasswordActivity.this, "密码重置成功", Toast.LENGTH_SHORT).show();
                    intent = new Intent(SetPasswordActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    finish();
                    break;
                case 40000:
                    Toast.makeText(SetPasswordActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    break;
                case 10000:
                    // The dialog is indeterminate and not cancelable, so the user cannot close it
                    // while the request is running; only 10001 removes it.
                    if (mProgressDialog == null) {
                        mProgressDialog = ProgressDialog.show(SetPasswordActivity.this, null, "注册中...", true, false);
                    }
                    break;
                case 10002:
                    if (mProgressDialog == null) {
                        mProgressDialog = ProgressDialog.show(SetPasswordActivity.this, null, "密码重置中...", true, false);
                    }
                    break;
                case 10001:
                    // Two quick taps start two workers; the second 10001 finds the dialog already
                    // closed.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_setpassword_back:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.setpassword_next_btn:
                // Both fields are refreshed on every tap. The worker threads read the password
                // field itself, not a local copy.
                password = setpassword_password_et.getText().toString();
                rPassword = setpassword_rpassword_et.getText().toString();
                // Checks run in order and stop at the first failure: empty password, then empty
                // confirmation, then mismatch. Each failure shakes the offending field and shows a
                // toast.
                if (password == null || "".equals(password)) {
                    Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                    setpassword_password_et.startAnimation(shake);
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else if (rPassword == null || "".equals(rPassword)) {
                    Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                    setpassword_rpassword_et.startAnimation(shake);
                    Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
                } else if (!rPassword.equals(password)) {
                    Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                    setpassword_password_et.startAnimation(shake);
                    setpassword_rpassword_et.startAnimation(shake);
                    Toast.makeText(this, "密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    // type 1 resets the password, anything else registers a new account
                    if (type == 1) {
                        // The server call blocks, so it runs off the main thread. 10002 is posted
                        // first so the dialog is queued before the request starts.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(10002);
                                String resetResult = mHttpDataManager.doResetPassword(phone, password, vCode);
                                JSONObject jsonObject = JSONObject.parseObject(resetResult);
                                // Only a "starts" value of "error" counts as failure. Any other
                                // value, including a missing key, is treated as success; no reply
                                // at all is a network error.
                                if (jsonObject == null) {
                                    errorMsg = "网络异常";
                                    handler.sendEmptyMessage(40000);
                                } else if ("error".equals(jsonObject.getString("starts"))) {
                                    errorMsg = jsonObject.getString("error_msg");
                                    handler.sendEmptyMessage(40000);
                                } else {
                                    handler.sendEmptyMessage(20001);
                                }
                                // Posted last in every branch, so the dialog closes whatever the
                                // outcome. Messages run in the order posted, so the result toast,
                                // or finish on success, happens before the dismiss.
                                handler.sendEmptyMessage(10001);
                            }
                        }).start();
                    } else {
                        // Mirrors the reset branch, using 10000, doRegister and 20000 instead.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(10000);
                                String registerResult = mHttpDataManager.doRegister(phone, password, vCode);
                                JSONObject jsonObject = JSONObject.parseObject(registerResult);
                                if (jsonObject == null) {
                                    errorMsg = "网络异常";
                                    handler.sendEmptyMessage(40000);
                                } else if ("error".equals(jsonObject.getString("starts"))) {
                                    errorMsg = jsonObject.getString("error_msg");
                                    handler.sendEmptyMessage(40000);
                                } else {
                                    handler.sendEmptyMessage(20000);
                                }
                                handler.sendEmptyMessage(10001);
                            }
                        }).start();
                    }
                }
                break;
        }
    }

}
