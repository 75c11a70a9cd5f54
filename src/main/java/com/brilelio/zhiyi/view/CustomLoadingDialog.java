/*
 * Shows and hides one loading dialog per instance, building a fresh Dialog on each start and
 * dropping it on stop. When the user cancels with the back key, the cancel goes to the listener
 * given at construction. Without one, it goes to whichever context implements
 * OnDialogCancelListner. A second start while the dialog is showing does nothing, so starts and
 * stops should be paired.
 */
package com.brilelio.zhiyi.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.brilelio.zhiyi.R;

/**
 * 加载中对话框（圆圈进度条 + “加载中...”）。按返回键取消时回调 OnDialogCancelListner：
 * 构造时传入的监听为空时，使用本身实现了 OnDialogCancelListner 的 context（页面传 null 并自己实现监听）
 */
public class CustomLoadingDialog {

    /**
     * The fallback receiver of the cancel callback when no listener was given. Only the cancel
     * handler reads it.
     */
    private Context context;
    private OnDialogCancelListner onDialogCancelListner;
    private Dialog dialog;

    public CustomLoadingDialog(Context context, OnDialogCancelListner onDialogCancelListner) {
        this.context = context;
        this.onDialogCancelListner = onDialogCancelListner;
    }

    //显示加载对话框
    public void startLoadingDialog(final Context context) {
        // Keeps at most one dialog on screen, so a repeated start while showing returns without
        // creating another.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        //页面已经关闭时不再显示
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_loading_dialog);
        // The transparent window background leaves only the layout's own content visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        // Cancelable lets the back key cancel the dialog and reach the listener below, since
        // outside touches are turned off.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Priority: the constructor listener, then the start() context, then the
                // constructor context. If none applies, the cancel is silent.
                if (onDialogCancelListner != null) {
                    onDialogCancelListner.onDialogCancel();
                } else if (context instanceof OnDialogCancelListner) {
                    ((OnDialogCancelListner) context).onDialogCancel();
                } else if (CustomLoadingDialog.this.context instanceof OnDialogCancelListner) {
                    ((OnDialogCancelListner) CustomLoadingDialog.this.context).onDialogCancel();
                }
            }
        });
        dialog.show();
    }

    //关闭加载对话框，没有显示过时什么也不做
    public void stopLoadingDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when nothing was showing, so the next start always builds a new dialog.
        dialog = null;
    }

    //加载对话框被取消（返回键）
    public interface OnDialogCancelListner {
        void onDialogCancel();
    }
}
