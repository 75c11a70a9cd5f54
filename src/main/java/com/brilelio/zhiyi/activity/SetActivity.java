/*
 * Shows the settings screen and handles four tap actions: an update check posted to the server, an
 * about row that reveals the install channel after repeated taps, a customer-service chat that
 * registers or logs in to the chat client before opening it, and a logout that blanks the stored
 * user fields. The update check passes its state through fields. onClick sets mark and
 * isFinishLoad, onPostExecut parses the JSON reply into code, message, name, downloadUrl and the
 * related fields, and the EventBus handler and permission callback later reuse downloadUrl to find
 * the APK file in external storage. The EventBus registration made in onCreate is undone in
 * onDestroy.
 */
package com.brilelio.zhiyi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.application.MyApplication;
import com.brilelio.zhiyi.util.ApkDownloadUtil;
import com.brilelio.zhiyi.util.HttpUtils;
import com.brilelio.zhiyi.util.PermissionUtil;
import com.brilelio.zhiyi.util.SharedPreferencesUtil;
import com.brilelio.zhiyi.util.StringAsyncTask;
import com.brilelio.zhiyi.view.CustomLoadingDialog;
import com.brilelio.zhiyi.view.TitleView;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description：设置界面
 */
public class SetActivity extends Activity implements View.OnClickListener,StringAsyncTask,CustomLoadingDialog.OnDialogCancelListner {

    private RelativeLayout rl_logout;
    private TitleView title_view;
    private View tv_check_update,ll_ke_fu,ll_about;
    private TextView tv_version;

    /**
     * A short-lived delayed task resets this to 0; only taps inside that window accumulate toward
     * the channel dialog.
     */
    private int aboutClickCount;//通过标示获取是否连续点击当前按钮的参数
    /**
     * Stays false while an update check is pending; the delayed loading dialog checks it and shows
     * only if it is still false after 500 ms.
     */
    private boolean isFinishLoad;//判断请求是否完成，true表示已经响应完成

    private Intent intent;
    private HttpUtils httpUtils;
    private Map<String, String> map = new HashMap<>();

    private CustomLoadingDialog customLoadingDialog;

    private String code = "";//提示信息代码
    private String message = "";//提示信息

    private String name = "";//安装包版本号
    private String description = "";//更新内容
    private String downloadUrl = "";//下载地址
    private String force = "";//是否强制安装
    private String needUpdate = "";//是否需要更新

    /**
     * onPostExecut handles a response only when this is 0, and the update check is the only place
     * that sets it.
     */
    private int mark;// 0 表示检查更新操作

    /**
     * Passed to PermissionUtil with the message picked in onRequestPermissionsResult.
     */
    private String permissionType = "read_write";//权限类型
    private String permissionMessage = "";//提示信息
    private String arrayPermissions[] = new String[]{"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};//判断申请权限

    /**
     * If the package lookup throws, only the stack trace is printed and tv_version keeps whatever
     * text the layout gave it.
     */
    private void init() {
        rl_logout = (RelativeLayout) findViewById(R.id.rl_logout);
        rl_logout.setOnClickListener(this);
        title_view = (TitleView) findViewById(R.id.title_view);
        title_view.setTitleText("设置");
        title_view.showLeftBack();
        tv_check_update = findViewById(R.id.tv_check_update);
        ll_ke_fu = findViewById(R.id.ll_ke_fu);
        ll_about = findViewById(R.id.ll_about);
        tv_check_update.setOnClickListener(this);
        ll_ke_fu.setOnClickListener(this);
        ll_about.setOnClickListener(this);
        tv_version = (TextView) findViewById(R.id.tv_version);
        PackageInfo info = null;
        try {
            info = getApplicationContext().getPackageManager()
                    .getPackageInfo(getPackageName(), 0);
            tv_version.setText("当前版本" + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        init();
        // Registering with the application lets the logout path close this screen through
        // MyApplication.finishActivity().
        MyApplication.getInstance().addActivity(this);
        EventBus.getDefault().register(this);
        // The class name is passed as the request tag, and cancelRequest() is called on both
        // dialog cancel and destroy.
        httpUtils = new HttpUtils(this, getClass().getSimpleName());
        customLoadingDialog = new CustomLoadingDialog(this, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String str[]) {
        // The first array element selects the action. Both cases depend on downloadUrl, which was
        // filled by the last update-check reply.
        switch (str[0]) {
            case "download_apk_set_activity":
                ApkDownloadUtil.downloadApk(SetActivity.this, downloadUrl);
                break;
            case "install_apk_set_activity":
                // The file name is the text after the last '/', so a URL ending in
                // "/files/app-2.apk" resolves to app-2.apk in the external storage root, the same
                // path the permission callback checks.
                String apkName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                ApkDownloadUtil.installApk(SetActivity.this, new File(Environment.getExternalStorageDirectory().toString() + "/" + apkName));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_check_update://检查更新
                // If the lookup fails, version stays 0 and the server receives "0".
                int version = 0;
                try {
                    PackageManager pm = getApplicationContext().getPackageManager();
                    PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
                    version = info.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The map is a shared field, so clearing it keeps keys from earlier requests out
                // of this post.
                map.clear();
                map.put("version", version + "");
                map.put("channel", MyApplication.getInstance().getChannel());
                httpUtils.post("update/check", map, this);
                mark = 0;
                // isFinishLoad is reset here and set true by onPostExecut or onError. Replies that
                // arrive within 500 ms therefore never show the loading dialog, so it does not
                // flash on fast responses.
                isFinishLoad = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishLoad) {
                            customLoadingDialog.startLoadingDialog(SetActivity.this);
                        }
                    }
                }, 500);
                break;
            case R.id.ll_about://关于人子知医
                // Only the first tap of a burst schedules the reset, 2000 ms later. The dialog
                // opens on exactly the eighth tap in that window, not the ninth or later, while
                // the toast shows on every tap.
                if (aboutClickCount == 0) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            aboutClickCount = 0;
                        }
                    }, 2000);
                }
                aboutClickCount++;
                if (aboutClickCount == 8) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SetActivity.this);
                    builder.setTitle("渠道信息")
                            .setMessage(MyApplication.getInstance().getChannel())
                            .setPositiveButton("确定", null);
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
                Toast.makeText(this, "人子知医会安卓客户端，" + tv_version.getText(), Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_ke_fu:
                startChat(this);
                break;
            case R.id.rl_logout:
                // Login is started before finishActivity() runs, so a screen exists when the
                // tracked activities close. The seven user_info keys are blanked rather than
                // removed.
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                MyApplication.getInstance().finishActivity();

                SharedPreferencesUtil.putString(this, "user_info", "token", "");
                SharedPreferencesUtil.putString(this, "user_info", "user_id", "");
                SharedPreferencesUtil.putString(this, "user_info", "is_vip", "");
                SharedPreferencesUtil.putString(this, "user_info", "avatar", "");
                SharedPreferencesUtil.putString(this, "user_info", "nickname", "");
                SharedPreferencesUtil.putString(this, "user_info", "health_status", "");
                SharedPreferencesUtil.putString(this, "user_info", "mobile", "");
                break;
        }
    }

    /**
     * If the chat client reports an earlier login, the chat opens at once. Otherwise the stored
     * mobile number is registered first, and both a successful registration and error 203 go on to
     * log in. Any other error is only logged, so the chat does not open.
     */
    public static void startChat(final Activity activity) {
        if (ChatClient.getInstance().isLoggedInBefore()) {
            startChatActivity(activity);
        } else {
            String mobile = SharedPreferencesUtil.getString(activity, "user_info", "mobile");
            ChatClient.getInstance().register(mobile, "CHAT_PASSWORD_PLACEHOLDER", new Callback() {
                @Override
                public void onSuccess() {
                    startChatLogin(activity);
                }

                @Override
                public void onError(int code, String error) {
                    // 203: 用户已注册，直接登录
                    if (code == 203) {
                        startChatLogin(activity);
                    } else {
                        Log.e("==============", error);
                    }
                }

                @Override
                public void onProgress(int progress, String status) {
                    Log.e("==============", status);
                }
            });
        }
    }

    /**
     * Builds the chat-screen intent for a fixed service IM number and starts it from the given
     * activity.
     */
    private static void startChatActivity(Activity activity) {
        activity.startActivity(new IntentBuilder(activity)
                .setServiceIMNumber("SERVICE_IM_NUMBER_PLACEHOLDER")
                .build());
    }

    /**
     * Logs in with the mobile number read from user_info again. Only a successful login opens the
     * chat; a failure is only logged.
     */
    private static void startChatLogin(final Activity activity) {
        String mobile = SharedPreferencesUtil.getString(activity, "user_info", "mobile");
        ChatClient.getInstance().login(mobile, "CHAT_PASSWORD_PLACEHOLDER", new Callback() {
            @Override
            public void onSuccess() {
                startChatActivity(activity);
            }

            @Override
            public void onError(int code, String error) {
                Log.e("==============", error);
            }

            @Override
            public void onProgress(int progress, String status) {
                Log.e("==============", status);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The message depends on whether the APK file is already present. An existing file means
        // the permission is needed to install it; a missing file means it is needed to download
        // it.
        String apkName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/" + apkName);
        if (file.exists()) {
            permissionMessage = "安装安装包需要访问“读写手机存储”权限，请授权！";
        } else {
            permissionMessage = "下载安装包需要访问“读写手机存储”权限，请授权！";
        }
        PermissionUtil.onRequestPermissionsResult(SetActivity.this, permissionType, permissionMessage, requestCode, permissions, grantResults);
    }

    @Override
    public Object onPostExecut(String response) {
        // Responses are ignored unless mark is 0. Stopping the dialog and setting isFinishLoad
        // also stops a still-pending delayed dialog from appearing.
        if (mark == 0) {
            customLoadingDialog.stopLoadingDialog();
            isFinishLoad = true;
            parseCheckUpdateVersion(response);
            // A code of "1" marks a successful reply, and only the string "true" for needUpdate
            // opens the update dialog. Any other code shows the server message in a toast.
            if ("1".equals(code)) {
                if ("true".equals(needUpdate)) {
                    ApkDownloadUtil.isShowUpdateDialog(SetActivity.this, null, name, description, downloadUrl, force);
                } else {
                    Toast.makeText(SetActivity.this, "已是最新版本，无需更新！", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(SetActivity.this, message, Toast.LENGTH_SHORT).show();
            }
            // Only message and code are reset after each reply. name, description, downloadUrl,
            // force and needUpdate keep their last values until a later reply overwrites them.
            message = "";
            code = "";
        }
        return null;
    }

    @Override
    public void onError(VolleyError error) {
        // Treats a failed request as finished so that the pending 500 ms task does not open a
        // loading dialog.
        customLoadingDialog.stopLoadingDialog();
        isFinishLoad = true;
    }

    @Override
    public void onDialogCancel() {
        // When the user cancels the loading dialog, the in-flight request is dropped. httpUtils
        // may already be null if the activity was destroyed.
        if (httpUtils != null) {
            httpUtils.cancelRequest();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here balances the register call in onCreate.
        super.onDestroy();
        EventBus.getDefault().unregister(SetActivity.this);
        if (httpUtils != null) {
            httpUtils.cancelRequest();
            httpUtils = null;
        }
        //请求已取消，不再显示加载对话框
        isFinishLoad = true;
    }

    //解析检查更新版本json
    private void parseCheckUpdateVersion(String result) {
        // Each field is overwritten only when its key is present and not JSON null, so absent keys
        // keep their earlier values. If the JSON cannot be parsed, nothing is assigned, code stays
        // "" from the last reset, and onPostExecut toasts an empty message.
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("code") && !object.isNull("code")) {
                code = object.getString("code");
            }
            if (object.has("message") && !object.isNull("message")) {
                message = object.getString("message");
            }
            if (object.has("name") && !object.isNull("name")) {
                name = object.getString("name");
            }
            if (object.has("description") && !object.isNull("description")) {
                description = object.getString("description");
            }
            if (object.has("downloadUrl") && !object.isNull("downloadUrl")) {
                downloadUrl = object.getString("downloadUrl");
            }
            if (object.has("needUpdate") && !object.isNull("needUpdate")) {
                needUpdate = object.getString("needUpdate");
            }
            if (object.has("force") && !object.isNull("force")) {
                force = object.getString("force");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
