/*
 * NumberPicker that can recolour the selection divider of a given picker by writing the platform's
 * private mSelectionDivider field through reflection.
 */
package com.dralenia.qwb.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.dralenia.qwb.R;

import java.lang.reflect.Field;

public class MyNumberPicker extends NumberPicker {

    public MyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 分割线改为绿色 */
    public void setNumberPickerDividerColor(NumberPicker picker) {
        try {
            // Acts on the picker argument, which need not be this one. If the field is missing or
            // cannot be set, the exception is printed and the divider keeps its colour.
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            field.set(picker, new ColorDrawable(getResources().getColor(R.color.green)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
