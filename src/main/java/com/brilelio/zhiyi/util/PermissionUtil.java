/*
 * Runs runtime permission requests tied to a destination tag. setPermission stores the tag, posts
 * it over EventBus at once if every permission is held, and otherwise requests them with code
 * 1000. The screen must forward its result to onRequestPermissionsResult, which posts the same
 * stored tag when everything is granted. A per-type "permission_is_ask_again" preference records a
 * first "don't ask again" refusal, and a later such refusal opens a dialog leading to the app's
 * settings.
 */
package com.brilelio.zhiyi.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

public class PermissionUtil {

    /**
     * Static, so only the most recent setPermission tag is posted when a result arrives.
     */
    public static String destination;

    public PermissionUtil() {
    }

    public static void setPermission(Context context, Fragment fragment, String destination, String permissionType, String[] permissions) {
        PermissionUtil.destination = destination;
        String isAskAgain = SharedPreferencesUtil.getString(context, "permission_is_ask_again", permissionType);//该权限是否还允许再次询问
        // Written only while the value is empty, so a "false" recorded later is never reset to
        // "true" here.
        if (TextUtils.isEmpty(isAskAgain)) {//只存第一次的（true），如果用户拒绝且不再询问，之后都为false
            SharedPreferencesUtil.putString(context, "permission_is_ask_again", permissionType, "true");//第一次请求权限时保存为true
        }
        if (checkPermissions(context, permissions)) {//已经申请到了该权限的操作
            EventBus.getDefault().post(new String[]{destination});
        } else {//还未申请到该权限的操作
            if (fragment == null) {//fragment为空时
                // Without a fragment the context must be an Activity for this cast, and the result
                // goes to the activity; with a fragment, the result goes to the fragment.
                ActivityCompat.requestPermissions((Activity) context, permissions, 1000);
            } else {//fragment不为空时
                fragment.requestPermissions(permissions, 1000);
            }
        }
    }

    //判断权限集合是否已经申请了
    private static boolean checkPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    //弹窗引导用户到应用设置页开启权限
    public static void showPermissionSettingsDialog(final Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton("授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The "package:" URI opens this app's own details page; NEW_TASK lets it start
                // from any context.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(intent);
            }
        });
        // A null listener just dismisses the dialog.
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    public static void onRequestPermissionsResult(Context context, String permissionType, String message, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 1000, the code setPermission uses, is handled; other codes are ignored.
        if (requestCode == 1000) {
            //判断申请权限是否已经全部允许（请求被中断时结果为空，不算允许）
            boolean isPassAll = grantResults.length > 0;

            // The loop stops at the first denial, e.g. READ granted and WRITE denied marks failure
            // and checks only WRITE.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    continue;
                } else {//请求权限未被全部允许
                    isPassAll = false;
                    // After a denial, a false result here means the system will not show the
                    // request dialog again.
                    boolean isSelect = ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissions[i]);//为false时表示用户勾选了不再询问
                    if (!isSelect) {
                        // The first such refusal only records "false"; the settings dialog appears
                        // on a later one.
                        if ("false".equals(SharedPreferencesUtil.getString(context, "permission_is_ask_again", permissionType))) {//之前已记录为不再询问，弹窗引导用户去设置中开启权限
                            showPermissionSettingsDialog(context, message);
                        } else {//第一次不再询问，记录下来
                            SharedPreferencesUtil.putString(context, "permission_is_ask_again", permissionType, "false");
                        }
                    }
                    break;//其中一个没有赋予该权限，则退出
                }
            }

            // An empty result, as from an interrupted request, leaves isPassAll false, so no event
            // is posted.
            if (isPassAll) {//所有请求权限已被全部允许
                EventBus.getDefault().post(new String[]{destination});
            }
        }
    }

}
