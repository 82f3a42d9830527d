// Stand-in for shizhefei's ScrollIndicatorView: a scrolling row of tabs, the selected one coloured and barred.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

/**
 * Holds tabs in one horizontal row, each wrapped in its own cell; select recolours every tab
 * through the transition listener, moves the single bar view into the chosen cell, then centres
 * that cell with a smooth scroll once the next layout runs.
 */
public class ScrollIndicatorView extends HorizontalScrollView {
    final LinearLayout row;
    private ScrollBar scrollBar;
    private OnTransitionTextListener transition;
    private int pendingTab = -1;

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
    }

    public void setOnTransitionListener(OnTransitionTextListener transition) {
        this.transition = transition;
    }

    /** Each tab sits in a cell of its own, which takes the bar when selected. */
    void addTab(View tab) {
        FrameLayout cell = new FrameLayout(getContext());
        cell.addView(tab);
        row.addView(cell, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    void select(int position) {
        for (int i = 0; i < row.getChildCount(); i++) {
            if (transition != null) {
                transition.onTransition(((ViewGroup) row.getChildAt(i)).getChildAt(0), i, i == position ? 1 : 0);
            }
        }
        if (position >= row.getChildCount()) {
            return;
        }
        if (scrollBar != null) {
            ViewGroup cell = (ViewGroup) row.getChildAt(position);
            View bar = scrollBar.getSlideView();
            if (bar.getParent() != null) {
                ((ViewGroup) bar.getParent()).removeView(bar);
            }
            cell.addView(bar);
        }
        // The tab's place is known only after layout, so the scroll waits for it.
        pendingTab = position;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingTab >= 0) {
            View cell = row.getChildAt(pendingTab);
            smoothScrollTo(cell.getLeft() - (getWidth() - cell.getWidth()) / 2, 0);
        }
        pendingTab = -1;
    }
}
