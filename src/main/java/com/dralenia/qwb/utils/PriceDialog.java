/*
 * Shows a number-picker dialog for choosing a price, with optional positive and negative buttons.
 * builder must run first: it inflates the layout, sets the picker range from 0 to maxNum with a
 * starting value of 30, creates the Dialog and sizes it to the full screen width.
 * setPositiveButton and setNegativeButton record which buttons were configured. show calls
 * setLayout to make those buttons visible, falling back to a single dismiss-only button when
 * neither was set. Callers read the chosen value through getPricePicker.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dralenia.qwb.R;

@SuppressLint("InflateParams")
public class PriceDialog {
    /**
     * The context this instance was constructed with.
     */
    private Context context;
    private Dialog dialog = null;

    private LinearLayout lLayout_bg;
    private MyNumberPicker price_picker;
    private TextView btn_neg;
    private TextView btn_pos;
    private Display display;
    /**
     * These flags are read only by setLayout, so button visibility is decided when show runs, not
     * when the setters run.
     */
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    public PriceDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public PriceDialog builder(int maxNum) {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_price, null);

        // 获取自定义Dialog布局中的控件
        lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        price_picker = (MyNumberPicker) view.findViewById(R.id.price_picker);
        btn_neg = (TextView) view.findViewById(R.id.btn_neg);
        btn_pos = (TextView) view.findViewById(R.id.btn_pos);

        // 定义Dialog布局和参数
        price_picker.setMaxValue(maxNum);
        price_picker.setMinValue(0);
        price_picker.setValue(30);
        price_picker.setNumberPickerDividerColor(price_picker);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // The background width set below is the whole display width (a 1080 px display stays
        // 1080), unlike the 80% used by the other dialogs.
        dialog.setContentView(view);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                (display.getWidth()), ViewGroup.LayoutParams.WRAP_CONTENT));

        return this;
    }

    /**
     * Returned as the platform NumberPicker type; callers read getValue() inside a button listener
     * to get the selection.
     */
    public NumberPicker getPricePicker() {
        return price_picker;
    }

    public PriceDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public PriceDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public PriceDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPosBtn = true;
        // Only the exact empty string falls back to the default label; a null text is passed
        // straight to setText.
        if ("".equals(text)) {
            btn_pos.setText("确定");
        } else {
            btn_pos.setText(text);
        }
        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before dismiss, so it can still read the picker; if
                // the listener throws, the dialog stays open.
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public PriceDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNegBtn = true;
        if ("".equals(text)) {
            btn_neg.setText("取消");
        } else {
            btn_neg.setText(text);
        }
        btn_neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    private void setLayout() {
        // With no button configured, show still gives a labelled positive button whose only action
        // is to close the dialog.
        if (!showPosBtn && !showNegBtn) {
            btn_pos.setText("确定");
            btn_pos.setVisibility(View.VISIBLE);
            btn_pos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        if (showPosBtn && showNegBtn) {
            btn_pos.setVisibility(View.VISIBLE);
            btn_neg.setVisibility(View.VISIBLE);
        }

        if (showPosBtn && !showNegBtn) {
            btn_pos.setVisibility(View.VISIBLE);
        }

        if (!showPosBtn && showNegBtn) {
            btn_neg.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        setLayout();
        dialog.show();
    }
}
