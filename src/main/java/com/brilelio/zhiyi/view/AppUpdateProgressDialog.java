/*
 * Shows download progress for an update package and ties the dialog's cancel to the download. The
 * cancel button and the back key both go through Dialog.cancel. That fires the cancel listener,
 * which stops the transfer through the Cancelable handle passed in.
 */
package com.brilelio.zhiyi.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilelio.zhiyi.R;

import org.xutils.common.Callback;

/**
 * 下载新版本安装包时显示的进度对话框，取消（取消按钮或返回键）时取消下载
 */
public class AppUpdateProgressDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView tvProgress;

    public AppUpdateProgressDialog(Context context, final Callback.Cancelable cancelable) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_update_progress_dialog);
        progressBar = (ProgressBar) findViewById(R.id.app_update_progress_dialog_progress_bar);
        tvProgress = (TextView) findViewById(R.id.app_update_progress_dialog_progress);
        // Touches outside are ignored, so the download can only be stopped on purpose.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //取消下载
                cancelable.cancel();
            }
        });
        findViewById(R.id.app_update_progress_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so the cancel listener runs and the download is
                // stopped as well.
                cancel();
            }
        });
        // Starts the bar and the label at 0%.
        setProgress(0);
    }

    //设置下载进度（0~100）
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        // Callers pass a whole percentage. For example, 42 moves the bar to 42 and shows "42%".
        tvProgress.setText(progress + "%");
    }
}
