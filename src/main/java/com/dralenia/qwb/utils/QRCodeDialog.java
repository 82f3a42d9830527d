/*
 * Displays a QR code generated from a given string inside a dialog 80% of the screen width wide.
 * builder must be called before the setters and show, because it creates the Dialog they use. It
 * renders the code with EncodingHandler and puts the resulting bitmap in the image view.
 */
package com.dralenia.qwb.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralenia.qwb.R;
import com.dralenia.qwb.utils.zxing.encoding.EncodingHandler;

@SuppressLint("InflateParams")
public class QRCodeDialog {
    /**
     * The context this instance was constructed with.
     */
    private Context context;
    /**
     * Null until builder runs; setCancelable, setCanceledOnTouchOutside and show throw
     * NullPointerException if called earlier.
     */
    private Dialog dialog = null;

    private LinearLayout lLayout_bg;
    private ImageView dialog_qccode_iv;
    private Display display;

    public QRCodeDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public QRCodeDialog builder(String code) {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_qrcode, null);

        lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        dialog_qccode_iv = (ImageView) view.findViewById(R.id.dialog_qccode_iv);

        try {
            // Any exception from encoding is only printed, so the dialog is still built and shown,
            // with the image view left as the layout defines it.
            Bitmap qrCodeBitmap = EncodingHandler.createQRCode(code, 350);
            dialog_qccode_iv.setImageBitmap(qrCodeBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));

        // Returns this for chaining, as in builder(code).setCanceledOnTouchOutside(true).show().
        return this;
    }

    public QRCodeDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public QRCodeDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }


    public void show() {
        dialog.show();
    }
}
