/*
 * Shows a dialog with a title, a text input and two buttons, sized to 80% of the screen width.
 * builder inflates the layout and creates the Dialog, and it must run before any other method,
 * since they all use the views or dialog it sets. Each button setter labels its button and wraps
 * the caller's listener so that the dialog is dismissed after the listener runs. Callers read the
 * typed code through getEditText.
 */
package com.dralenia.qwb.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralenia.qwb.R;

@SuppressLint("InflateParams")
public class SMSCodeDialog {
    private Context context;
    private Dialog dialog;

    private LinearLayout lLayout_edit;
    private TextView txt_title;
    private Button positiveButton, negativeButton;
    private EditText editText;

    private Display display;
    private boolean showMsg = false;

    public SMSCodeDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public SMSCodeDialog builder() {
        // 获取Dialog布局
        View mView = LayoutInflater.from(context).inflate(
                R.layout.dialog_sms, null);

        // 获取自定义Dialog布局中的控件
        lLayout_edit = (LinearLayout) mView.findViewById(R.id.lLayout_edit);
        txt_title = (TextView) mView.findViewById(R.id.txt_title);
        editText = (EditText) mView.findViewById(R.id.edit_input);
        positiveButton = (Button) mView.findViewById(R.id.btn_pos);
        negativeButton = (Button) mView.findViewById(R.id.btn_neg);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(mView);

        // A 1080 px wide display gives (int)(1080 * 0.8) = 864 px, with the height wrapping the
        // content.
        lLayout_edit.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public SMSCodeDialog setTitle(String title) {
        txt_title.setText(title);
        return this;
    }

    /**
     * Returned as a plain View, so callers cast it to EditText to read the text.
     */
    public View getEditText() {
        return editText;
    }

    public SMSCodeDialog setOnPositiveListener(String text, final View.OnClickListener listener) {
        // Only "" selects the default label; null reaches setText unchanged.
        if ("".equals(text)) {
            positiveButton.setText("确定");
        } else {
            positiveButton.setText(text);
        }
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first, while the input still holds its text; if it throws,
                // dismiss is skipped and the dialog stays open.
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public SMSCodeDialog setOnNegativeListener(String text, final View.OnClickListener listener) {
        if ("".equals(text)) {
            negativeButton.setText("取消");
        } else {
            negativeButton.setText(text);
        }
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public SMSCodeDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public SMSCodeDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * A button whose setter was never called keeps whatever text and behaviour the layout gives
     * it; no fallback is applied here.
     */
    public void show() {
        dialog.show();
    }
}
