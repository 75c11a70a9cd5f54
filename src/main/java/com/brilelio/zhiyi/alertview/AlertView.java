/*
 * Builds a bottom-anchored choice dialog entirely in the constructor. It inflates a layout, hides
 * an empty title or message, adds one text row per button, and wires every row and the cancel text
 * to onItemClick. onItemClick passes the position to the listener and then dismisses, so callers
 * only construct the view and call show.
 */
package com.brilelio.zhiyi.alertview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilelio.zhiyi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 选择框：ActionSheet 从底部弹出。
 * 按钮依次为 destructive、others，点击时回调 OnItemClickListener 的位置从0开始，取消按钮为-1，回调后关闭
 */
public class AlertView {

    public enum Style {
        ActionSheet
    }

    //取消按钮的位置
    private static final int CANCELPOSITION = -1;

    private final Dialog dialog;
    private final OnItemClickListener onItemClickListener;

    /**
     * destructive and others may each be null, and a null array adds no rows.
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others, Context context,
                     Style style, OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(context).inflate(R.layout.alert_view_action_sheet, null);

        TextView tvTitle = (TextView) contentView.findViewById(R.id.alert_view_title);
        TextView tvMsg = (TextView) contentView.findViewById(R.id.alert_view_msg);
        LinearLayout llItems = (LinearLayout) contentView.findViewById(R.id.alert_view_items);
        TextView tvCancel = (TextView) contentView.findViewById(R.id.alert_view_cancel);

        // A null or empty title hides the row instead of showing a blank line; the visibility set
        // here also decides whether the first item gets a divider.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        if (TextUtils.isEmpty(msg)) {
            tvMsg.setVisibility(View.GONE);
        } else {
            tvMsg.setText(msg);
        }

        //destructive 在前（红色），others 在后
        List<String> items = new ArrayList<>();
        if (destructive != null) {
            items.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            items.addAll(Arrays.asList(others));
        }
        // Items below this index are destructive. Example: destructive {A} and others {B, C} give
        // rows A, B, C at positions 0, 1, 2, and only A gets the destructive color.
        int destructiveCount = destructive != null ? destructive.length : 0;
        // Converts 50dp to pixels for each row; at a density of 2.0 that is 100 px, and the cast
        // drops any fraction.
        int itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
        for (int i = 0; i < items.size(); i++) {
            // A 1px divider goes above every row except the first, which gets one only when a
            // title or message sits above it.
            if (i > 0 || tvTitle.getVisibility() == View.VISIBLE || tvMsg.getVisibility() == View.VISIBLE) {
                //分割线
                View divider = new View(context);
                divider.setBackgroundColor(Color.parseColor("#DDDDDD"));
                llItems.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView tvItem = new TextView(context);
            tvItem.setText(items.get(i));
            tvItem.setGravity(Gravity.CENTER);
            tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tvItem.setTextColor(i < destructiveCount ? Color.parseColor("#E53935") : Color.parseColor("#2E9E6B"));
            // Copied into a final local so each anonymous listener keeps its own index instead of
            // the loop counter.
            final int position = i;
            tvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(position);
                }
            });
            llItems.addView(tvItem, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        }

        // Without cancel text the bottom row is hidden and gets no listener, so position -1 is
        // reported only when cancel text was given.
        if (TextUtils.isEmpty(cancel)) {
            tvCancel.setVisibility(View.GONE);
        } else {
            tvCancel.setText(cancel);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(CANCELPOSITION);
                }
            });
        }

        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Full width plus bottom gravity pins the dialog to the lower edge of the screen;
        // setAttributes applies these changes to the window.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setWindowAnimations(R.style.popupwindow_anim_up_and_down);
        window.setAttributes(layoutParams);
        // Touching outside closes the dialog directly without going through onItemClick, so the
        // listener gets no callback in that case.
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * A null listener is allowed, and the dialog is still dismissed after the click.
     */
    private void onItemClick(int position) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(this, position);
        }
        dismiss();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
