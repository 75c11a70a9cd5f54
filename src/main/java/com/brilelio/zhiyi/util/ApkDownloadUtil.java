/*
 * Drives the app-update flow: it decides whether to prompt, shows a dialog that cannot be
 * dismissed, and downloads and installs the APK. isShowUpdateDialog always shows forced updates
 * and always shows in SetActivity. For optional updates in MainActivity it first checks a saved
 * reminder date. The positive button does not download or install by itself. It calls
 * PermissionUtil with a destination tag, and PermissionUtil posts that tag over EventBus once
 * storage access is granted. Button labels, the download request, its Cancelable and the progress
 * dialog are static fields, so they are shared across calls.
 */
package com.brilelio.zhiyi.util;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.brilelio.zhiyi.activity.MainActivity;
import com.brilelio.zhiyi.activity.SetActivity;
import com.brilelio.zhiyi.application.MyApplication;
import com.brilelio.zhiyi.view.AppUpdateProgressDialog;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ApkDownloadUtil {

    /**
     * Key under which PermissionUtil records whether the storage permission may still be
     * requested.
     */
    private static String permissionType = "read_write";
    private static RequestParams requestParams;
    private static Callback.Cancelable cancelable;
    /**
     * Created in onStarted and used by the later callbacks of the same download; starting another
     * download replaces it.
     */
    private static AppUpdateProgressDialog appUpdateProgressDialog;
    /**
     * Requested before both install and download, because the APK is kept at the external storage
     * root.
     */
    private static final String arrayPermissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Static, so the click listeners compare against the labels set by the most recent
     * showUpdateDialog call; the labels also decide which action runs.
     */
    private static String positiveButtonName, negativeButtonName;//弹窗button的名字

    public ApkDownloadUtil() {

    }

    //根据是否是强制更新做不同的处理（是否显示弹窗）
    public static void isShowUpdateDialog(final Context context, final Fragment fragment, String newVersionName, String versionDesc, String downloadUrl, String isForceUpdate) {
        // Only the exact string "true" counts as forced. Anything else, including null, takes the
        // optional path.
        if ("true".equals(isForceUpdate)) {//如果是强制更新，则直接弹出dialog
            showUpdateDialog(context, fragment, newVersionName, versionDesc, downloadUrl, isForceUpdate);
        } else {
            //如果是可选择更新，则判断是在MainActivity弹出还是在SetActivity弹出
            if (context instanceof MainActivity) {//在mainActivity弹出
                // Written when the user picks "明天提醒我" and cleared again once the prompt is shown
                // anew.
                String notify_update_date = SharedPreferencesUtil.getString(context, "user_info", "notify_update_version_date");
                if (!TextUtils.isEmpty(notify_update_date)) {//如果当前已经保存了当前时间
                    // When DateUtil reports a difference of at least one day, the dialog shows and
                    // the saved date is cleared, so the next check takes the empty branch and
                    // shows it again.
                    int day = DateUtil.getDiffDays(notify_update_date, DateUtil.getCurrentDate());
                    if (day >= 1) {//如果大于1天才弹出更新提示框
                        showUpdateDialog(context, fragment, newVersionName, versionDesc, downloadUrl, isForceUpdate);
                        SharedPreferencesUtil.putString(context, "user_info", "notify_update_version_date", "");
                    }
                } else {//如果没有保存提醒时间
                    showUpdateDialog(context, fragment, newVersionName, versionDesc, downloadUrl, isForceUpdate);
                }
            } else if (context instanceof SetActivity) {//在SetActivity中弹出
                showUpdateDialog(context, fragment, newVersionName, versionDesc, downloadUrl, isForceUpdate);
            }
        }
    }


    //有新版本更新，提示更新
    public static void showUpdateDialog(final Context context, final Fragment fragment, String newVersionName, String versionDesc, String downloadUrl, String isForceUpdate) {
        //根据更新链接截取到保存的apk的文件名
        String fileNameApk = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        //判断当前手机有没有下载新的apk
        File fileApk = new File(Environment.getExternalStorageDirectory().toString() + "/" + fileNameApk);
        // The file name is everything after the last '/', e.g. ".../app-2.0.apk" gives
        // "app-2.0.apk", the same name downloadApk saves under. The mere existence of that file
        // picks the install label.
        if (fileApk.exists()) {//如果当前手机已经下载了新的apk
            positiveButtonName = "立即安装";
        } else {//如果当前手机还没下载新的apk
            positiveButtonName = "立即下载";
        }

        // If isForceUpdate is neither "true" nor "false", negativeButtonName keeps the value from
        // an earlier call, or null on the first call.
        if ("true".equals(isForceUpdate)) {//强制更新
            negativeButtonName = "退出";
        } else if ("false".equals(isForceUpdate)) {//可选择更新
            negativeButtonName = "明天提醒我";
        }

        // versionDesc is rendered through Html.fromHtml, so server text can carry HTML formatting.
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle("检测到新版本" + newVersionName)
                .setMessage(Html.fromHtml(versionDesc))//加上html解析
                .setPositiveButton(positiveButtonName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The action is chosen by comparing label text, so these strings must stay
                        // identical to the ones assigned above.
                        if ("立即安装".equals(positiveButtonName)) {//立即安装
                            if (context instanceof MainActivity) {
                                // The destination tag tells EventBus subscribers which screen and
                                // action to run after permission is granted; other contexts send
                                // no request at all.
                                PermissionUtil.setPermission(context, fragment, "install_apk_main_activity", permissionType, arrayPermissions);
                            } else if (context instanceof SetActivity) {
                                PermissionUtil.setPermission(context, fragment, "install_apk_set_activity", permissionType, arrayPermissions);
                            }
                        } else if ("立即下载".equals(positiveButtonName)) {//立即下载
                            if (context instanceof MainActivity) {
                                PermissionUtil.setPermission(context, fragment, "download_apk_main_activity", permissionType, arrayPermissions);
                            } else if (context instanceof SetActivity) {
                                PermissionUtil.setPermission(context, fragment, "download_apk_set_activity", permissionType, arrayPermissions);
                            }
                        }
                    }
                })
                .setNegativeButton(negativeButtonName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ("退出".equals(negativeButtonName)) {//点击退出按钮，退出应用
                            // With a forced update, leaving the app is the only alternative to
                            // updating.
                            MyApplication.finishActivity();
                        } else if ("明天提醒我".equals(negativeButtonName)) {//明天提醒我
                            // Saves today's date, so MainActivity suppresses the optional prompt
                            // until DateUtil reports at least one day since.
                            SharedPreferencesUtil.putString(context, "user_info", "notify_update_version_date", DateUtil.getCurrentDate());
                        }
                    }
                })
                .create();
        // Together with setCancelable(false), this keeps the dialog open until a button is
        // pressed, so a forced update cannot be dismissed.
        alertDialog.setCanceledOnTouchOutside(false);//用户不可取消
        alertDialog.setCancelable(false);//手机自带按钮返回键不可点击
        alertDialog.show();
    }

    //下载apk的方法，传的参数是上下文和下载的链接
    public static void downloadApk(final Context context, String downloadUrl) {
        //使用https协议下载
        if (downloadUrl.startsWith("http://")) {
            downloadUrl = "https://" + downloadUrl.substring("http://".length());
        }
        String fileNameApk = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        requestParams = new RequestParams(downloadUrl);//设置下载地址
        //设置保存路径
        requestParams.setSaveFilePath(Environment.getExternalStorageDirectory().toString() + "/" + fileNameApk);
        // The save path is the external storage root plus the file name, the same path
        // showUpdateDialog checks.
        requestParams.setAutoRename(true);//设置自定重命名下载文件

        // The Cancelable is kept so the progress dialog can cancel this request; a second download
        // overwrites it.
        cancelable = x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {//网络请求之前回调
            }

            @Override
            public void onStarted() {//网络请求开始的时候回调
                //显示进度弹窗，传入cancelable，用户点击弹窗上的取消按钮时可取消当前请求
                appUpdateProgressDialog = new AppUpdateProgressDialog(context, cancelable);
                // The dialog receives the cancelable handle so its cancel control can stop this
                // request.
                appUpdateProgressDialog.show();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {//网络请求中，更新进度条
                // Percent of bytes received, e.g. 2,500,000 of 10,000,000 gives 25.0, shown as 25.
                // If total is 0, the division yields Infinity or NaN, which the int cast turns
                // into Integer.MAX_VALUE or 0.
                double percent = current * 1.0 / total * 100;
                appUpdateProgressDialog.setProgress((int) percent);//设置进度条的进度
            }

            @Override
            public void onSuccess(File result) {//下载成功
                // The progress dialog is closed before the installer screen opens.
                appUpdateProgressDialog.dismiss();//隐藏弹窗
                //安装下载好的apk
                installApk(context, result);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {//取消网络请求时回调

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {//网络请求异常时回调
                appUpdateProgressDialog.dismiss();//隐藏弹窗
                // The user sees the exception's toString text in a long toast.
                Toast.makeText(context, ex.toString(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinished() {//网络请求完成后（不管成功或者失败）回调
            }
        });
    }

    //安装apk
    public static void installApk(Context context, File apk) {
        Intent installApk = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //对目标应用临时授权该Uri所代表的文件
            installApk.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //参数1 上下文，参数2 清单文件中fileprovider的authority，参数3 共享的文件
            Uri apkUri = FileProvider.getUriForFile(context, "com.brilelio.zhiyi.fileprovider", apk);
            // The authority must match a provider declared in the manifest, and the file must lie
            // under a path configured for it, or getUriForFile throws.
            installApk.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            installApk.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an activity
            // on this branch.
            installApk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(installApk);
    }
}
