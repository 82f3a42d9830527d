// Stand-in for shizhefei's ColorBar: a coloured bar along the bottom of the selected tab (either gravity).
package com.shizhefei.view.indicator.slidebar;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class ColorBar implements ScrollBar {
    private final View view;

    public ColorBar(Context context, int color, int height, Gravity gravity) {
        view = new View(context);
        view.setBackgroundColor(color);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height,
                android.view.Gravity.BOTTOM));
    }

    @Override
    public View getSlideView() {
        return view;
    }
}
