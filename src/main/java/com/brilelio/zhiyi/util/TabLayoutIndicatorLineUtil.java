/*
 * Narrows each TabLayout tab, and with it the indicator line, by reaching the private tab strip
 * through reflection and giving every tab an equal width with fixed side margins. Only the tabs
 * present when it runs are changed, so it must be called after the tabs are added.
 */
package com.brilelio.zhiyi.util;

import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

/**
 * 设置 TabLayout 下划线的宽度：每个 tab 左右各留出一段边距，下划线随 tab 变窄
 */
public class TabLayoutIndicatorLineUtil {

    //leftDip、rightDip：每个 tab 左右的边距（dp）
    public static void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        LinearLayout llTab;
        try {
            //support design 28.0.0 中装 tab 的 LinearLayout 字段名为 slidingTabIndicator
            Field tabStrip = TabLayout.class.getDeclaredField("slidingTabIndicator");
            tabStrip.setAccessible(true);
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return;
        }

        // Dip values are converted to pixels using the screen density. For example, 10dp at
        // density 3 gives 30px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, tabs.getResources().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, tabs.getResources().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 gives every tab an equal share of the strip, and the margins
            // then shrink each tab and its indicator from both sides.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
