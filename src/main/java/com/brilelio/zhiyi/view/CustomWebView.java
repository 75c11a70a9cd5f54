/*
 * A WebView that reports each scroll change to one optional listener as reaching the bottom, being
 * at the top, or somewhere in between.
 */
package com.brilelio.zhiyi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可以监听滚动的 WebView：滚动到顶部、滚动到底部、其他位置分别回调
 */
public class CustomWebView extends WebView {

    private OnScrollChangeListener onScrollChangeListener;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangeListener == null) {
            return;
        }
        //网页内容的高度
        float webContentHeight = getContentHeight() * getScale();
        //当前显示到的位置
        float webNowHeight = getHeight() + getScrollY();
        // getContentHeight is in CSS pixels, and multiplying by getScale gives screen pixels
        // comparable to height plus scrollY. For example, content 1000 at scale 2 is 2000; height
        // 800 at scrollY 1200 also reaches 2000, the difference is 0, so onPageEnd fires. Bottom
        // is tested first, so a page shorter than the view reports the end even at scrollY 0.
        if (webContentHeight - webNowHeight < 1) {
            //已经处于底端
            onScrollChangeListener.onPageEnd(l, t, oldl, oldt);
        } else if (getScrollY() == 0) {
            //处于顶端
            onScrollChangeListener.onPageTop(l, t, oldl, oldt);
        } else {
            onScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangeListener {
        void onPageEnd(int l, int t, int oldl, int oldt);

        void onPageTop(int l, int t, int oldl, int oldt);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
