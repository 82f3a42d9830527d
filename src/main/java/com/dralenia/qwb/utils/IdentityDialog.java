/*
 * Builds and shows a one-button dialog with a title and a message, sized to part of the screen
 * width. The constructor only captures the default display. builder must run next: it inflates the
 * layout, fills in the texts, creates the Dialog and wires the button, and setCancelable,
 * setCanceledOnTouchOutside and show all use that dialog. When the title equals the failure string
 * checked in builder, the button is relabelled and a click opens VerifiedActivity before
 * dismissing; any other title just dismisses.
 */
package com.dralenia.qwb.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.qwb.R;
import com.dralenia.qwb.activity.VerifiedActivity;

@SuppressLint("InflateParams")
public class IdentityDialog {
    /**
     * The context this instance was constructed with.
     */
    private Context context;
    /**
     * Null until builder runs, so calling the setters or show first throws NullPointerException.
     */
    private Dialog dialog = null;

    private LinearLayout lLayout_bg;
    private TextView dialog_identity_ok;
    private TextView dialog_identity_states_title_tv,dialog_identity_states_msg_tv;
    private Display display;

    public IdentityDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public IdentityDialog builder(final String title,final  String msg) {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_identity, null);

        lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        dialog_identity_ok = (TextView) view.findViewById(R.id.dialog_identity_ok);
        dialog_identity_states_title_tv=(TextView) view.findViewById(R.id.dialog_identity_states_title_tv);
        dialog_identity_states_msg_tv=(TextView)view.findViewById(R.id.dialog_identity_states_msg_tv);
        dialog_identity_states_title_tv.setText(title);
        dialog_identity_states_msg_tv.setText(msg);
        //如果如果是身份验证失败的页面，点击确定跳转到身份证上传界面
        if("·身份验证失败·".equals(title)){
            dialog_identity_ok.setText("重新验证");
        }

        dialog_identity_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果如果是身份验证失败的页面，点击确定跳转到身份证上传界面
                if("·身份验证失败·".equals(title)){
                    Intent intent=new Intent(context,VerifiedActivity.class);
                    context.startActivity(intent);
                }
                // The dialog field is assigned after this listener is built, but it is read only
                // on click, and builder has set it by then.
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // After this, the background is set to 80% of the display width with wrapped height; a
        // 1080 px wide display gives (int)(1080 * 0.8) = 864 px.
        dialog.setContentView(view);
        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public IdentityDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public IdentityDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }


    public void show() {
        dialog.show();
    }
}
