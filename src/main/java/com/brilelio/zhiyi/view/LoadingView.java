/*
 * An always-indeterminate spinner that setLoading shows or removes from the layout.
 */
package com.brilelio.zhiyi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 页面加载中显示的圆圈进度条：setLoading(true) 显示，setLoading(false) 隐藏
 */
public class LoadingView extends ProgressBar {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void setLoading(boolean loading) {
        // GONE rather than INVISIBLE, so the hidden spinner takes up no space.
        setVisibility(loading ? VISIBLE : GONE);
    }
}
