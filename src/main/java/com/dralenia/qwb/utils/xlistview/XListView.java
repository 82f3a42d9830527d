/*
 * ListView whose header is pulled down to call onRefresh and whose footer is tapped to call
 * onLoadMore. The header starts at height 0. While the list is at its top, onTouchEvent grows the
 * header by half of each downward move. On release the header either locks at mThreshold and calls
 * onRefresh, or collapses. mRefreshing and mLoading block repeat triggers until the owner calls
 * stopRefresh or stopLoadMore, which also reset the bar texts.
 */
package com.dralenia.qwb.utils.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** 下拉刷新、点击底部加载更多的 ListView; 头部占列表位置 0 */
public class XListView extends ListView {
    private TextView mHeader;
    private TextView mFooter;
    private IXListViewListener mListener;
    private boolean mRefreshEnable = true;
    private boolean mLoadEnable = true;
    private boolean mRefreshing;
    private boolean mLoading;
    /**
     * -1 means no gesture is under way, so a MOVE that arrives without a DOWN adds no distance.
     */
    private float mLastY = -1;
    /**
     * The pull needed to refresh, which is also the height the header holds while refreshing:
     * 60dp, or 180px at density 3.
     */
    private int mThreshold;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
        mHeader = newBar(context, "下拉刷新");
        mFooter = newBar(context, "查看更多");
        // Both bars are added as non-selectable, so the list does not treat them as items to
        // select. The header bar starts hidden at height 0, and the footer at its natural height.
        addHeaderView(wrap(mHeader, 0), null, false);
        addFooterView(wrap(mFooter, ViewGroup.LayoutParams.WRAP_CONTENT), null, false);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while loading is disabled, already under way, or has no listener.
                // mLoading stays true until stopLoadMore.
                if (mLoadEnable && !mLoading && mListener != null) {
                    mLoading = true;
                    mFooter.setText("正在加载...");
                    mListener.onLoadMore();
                }
            }
        });
    }

    private static TextView newBar(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        return tv;
    }

    /** ListView measures a row of height 0 as unset, so each bar sits in a holder that keeps a 0 height. */
    private static View wrap(TextView bar, int height) {
        LinearLayout holder = new LinearLayout(bar.getContext());
        holder.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return holder;
    }

    /**
     * Sets the bar's own height inside its holder; requestLayout makes the list measure the row
     * again.
     */
    private static void setHeight(View v, int height) {
        v.getLayoutParams().height = height;
        v.requestLayout();
    }

    public void setPullRefreshEnable(boolean enable) {
        mRefreshEnable = enable;
        if (!enable) {
            // Disabling hides the header. Enabling does not show it, because it only appears while
            // being pulled.
            setHeight(mHeader, 0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mLoadEnable = enable;
        setHeight(mFooter, enable ? ViewGroup.LayoutParams.WRAP_CONTENT : 0);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * Called by the owner when its refresh ends. It releases the lock so a new pull can start, and
     * it closes the header.
     */
    public void stopRefresh() {
        mRefreshing = false;
        mHeader.setText("下拉刷新");
        setHeight(mHeader, 0);
    }

    /**
     * Only the lock and the label are reset; the footer's height is left as it is.
     */
    public void stopLoadMore() {
        mLoading = false;
        mFooter.setText("查看更多");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Read once before the switch, so MOVE and UP both work from the height that the previous
        // event left.
        int height = mHeader.getLayoutParams().height;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Distance since the last event in raw screen pixels; a positive value is
                // downward.
                float dy = mLastY < 0 ? 0 : ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The pull takes over only when the first row is visible and the finger moves down
                // or the header is already open. Pushing up therefore shrinks an open header
                // before the list scrolls.
                if (mRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0 && (dy > 0 || height > 0)) {
                    // Half the finger distance is applied, so 40px of movement adds 20px. From a
                    // closed header, just over 360px of pull is needed to pass a 180px threshold.
                    setHeight(mHeader, Math.max(0, height + (int) (dy / 2)));
                    // Keeps the list on its first row while the header grows. Returning true keeps
                    // ListView from scrolling on this move.
                    setSelection(0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // Only an open header is handled here. A plain tap leaves the height at 0 and
                // passes through to ListView unchanged.
                if (!mRefreshing && height > 0) {
                    // The height must be strictly greater than the threshold: with a 180px
                    // threshold, 180 collapses and 181 refreshes. Without a listener the header
                    // always collapses.
                    if (height > mThreshold && mListener != null) {
                        mRefreshing = true;
                        mHeader.setText("正在刷新...");
                        setHeight(mHeader, mThreshold);
                        mListener.onRefresh();
                    } else {
                        setHeight(mHeader, 0);
                    }
                    // 下拉不算点击
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        // The event, possibly turned into CANCEL, still reaches ListView so its own gesture state
        // ends.
        return super.onTouchEvent(ev);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
