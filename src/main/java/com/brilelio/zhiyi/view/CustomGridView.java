/*
 * A GridView that measures to the full height of all its rows, so every item shows inside a
 * scrolling parent.
 */
package com.brilelio.zhiyi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 嵌套在 ScrollView 中时显示全部内容的 GridView
 */
public class CustomGridView extends GridView {

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //高度按全部内容计算
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // MAX_VALUE >> 2 is the largest size that fits the 30 bits a MeasureSpec keeps for size,
        // and AT_MOST lets the grid take as much of it as its rows need.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
