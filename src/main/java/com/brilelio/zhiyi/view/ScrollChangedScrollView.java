/*
 * A ScrollView that forwards every scroll change to a listener. It also reports when scrolling has
 * stopped and whether it stopped at the bottom. The stop is found by debouncing: each change
 * reposts the same delayed runnable, so the check runs only after changes pause for STOP_DELAY.
 */
package com.brilelio.zhiyi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可以监听滚动位置变化和滚动停止的 ScrollView
 */
public class ScrollChangedScrollView extends ScrollView {

    //滚动位置在这段时间内不再变化即认为滚动已停止（毫秒）
    private static final int STOP_DELAY = 100;

    private ScrollViewListener scrollViewListener;

    /**
     * One shared instance is posted and removed each time, which is what lets removeCallbacks
     * cancel the pending check.
     */
    private final Runnable scrollStopRunnable = new Runnable() {
        @Override
        public void run() {
            if (scrollViewListener != null) {
                scrollViewListener.onScrollStop(isScrollBottom());
            }
        }
    };

    public ScrollChangedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
        //每次滚动都重新计时，停下来之后才回调 onScrollStop
        removeCallbacks(scrollStopRunnable);
        postDelayed(scrollStopRunnable, STOP_DELAY);
    }

    //是否已经滚动到底部
    private boolean isScrollBottom() {
        if (getChildCount() == 0) {
            // With no child there is nothing to scroll, so this counts as the bottom.
            return true;
        }
        // For example, a 2000-tall child in an 800-tall view at scrollY 1200 gives 2000 >= 2000,
        // which is the bottom.
        return getScrollY() + getHeight() >= getChildAt(0).getMeasuredHeight();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending stop check so it cannot call the listener after the view has left the
        // window.
        removeCallbacks(scrollStopRunnable);
    }

    public interface ScrollViewListener {
        //滚动位置变化
        void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY);

        //滚动停止，scrollBottom 为是否停在底部
        void onScrollStop(boolean scrollBottom);
    }
}
