/*
 * Drives phone-number login and registration, plus a WeChat login branch, against a backend
 * reached through HttpUtils. Every request is built in one shared parameter map and answered
 * through onPostExecut. That method uses the mark field to pick the matching parse method and
 * follow-up. The parse methods write into shared fields such as code, message and token, which the
 * handler then reads. Pressing login first asks whether the number exists and then chains to a
 * login or register request, so mark is reassigned mid-flow. A loading dialog appears only when a
 * response takes longer than 500 ms.
 */
package com.brilelio.zhiyi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.application.MyApplication;
import com.brilelio.zhiyi.util.DeviceIdUtils;
import com.brilelio.zhiyi.util.HttpUtils;
import com.brilelio.zhiyi.util.SharedPreferencesUtil;
import com.brilelio.zhiyi.util.StringAsyncTask;
import com.brilelio.zhiyi.util.WeChatUtil;
import com.brilelio.zhiyi.view.CustomLoadingDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener, StringAsyncTask, CustomLoadingDialog.OnDialogCancelListner {

    /**
     * Reused for every request; each sender clears it before filling, so parameters from an
     * earlier call never leak into the next one.
     */
    private Map<String, String> map = new HashMap<>();
    private HttpUtils httpUtils;
    /**
     * Must be set whenever a request is sent, because onPostExecut has no other way to tell which
     * call a response belongs to; the WeChat code event also sets 2 so its reply goes through the
     * login branch.
     */
    private int mark; // 0为发送验证码，1为检查用户是否存在，2为账号登录，3为账号注册

    private Intent intent;//界面跳转
    /**
     * Filled by the parse methods and read by onPostExecut; code and message are reset to empty
     * after every handled response, so a later reply lacking those keys does not reuse old values.
     */
    private String code = "";
    private String message = "";
    /**
     * verifyCode, userId, token and needInfo are never reset, so each keeps the last parsed value
     * until a later response supplies that key.
     */
    private String verifyCode = "";
    private String result = "";
    private String userId = "";
    private String token = "";
    private String needInfo = "";

    private EditText et_phone_number;
    private EditText et_security_code;

    private Button btn_get_security_code;
    private Button btn_login;

    private Timer timer;
    /**
     * Countdown seconds for the resend button: it starts at 60, drops by one per timer tick and is
     * restored to 60 when it reaches zero.
     */
    private int time = 60;

    private String phoneNumber;
    private String securityCode;

    private ImageView iv_back;

    private CustomLoadingDialog customLoadingDialog;

    /**
     * False while a request is pending; the delayed dialog task checks it so the dialog opens only
     * if no response or error has arrived yet.
     */
    private boolean isFinishLoad;

    private ImageView iv_wx_login;

    private void init() {
        btn_get_security_code = (Button) findViewById(R.id.btn_get_security_code);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_get_security_code.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        et_security_code = (EditText) findViewById(R.id.et_security_code);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        iv_wx_login = (ImageView) findViewById(R.id.iv_wx_login);
        iv_wx_login.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
        EventBus.getDefault().register(this);

        httpUtils = new HttpUtils(this, getClass().getSimpleName());
        // Must exist before any click, since the click handlers schedule startLoadingDialog on it.
        customLoadingDialog = new CustomLoadingDialog(this,null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_security_code:// 点击获取验证码

                phoneNumber = et_phone_number.getText().toString().trim();
                // Only the trimmed length is checked: "138 0000 0000" keeps its inner spaces,
                // trims to 13 characters and is rejected, while any 11-character text passes.
                if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
                    Toast.makeText(this, "请输入11位手机号码！", Toast.LENGTH_SHORT).show();
                    return;
                }

                map.clear();
                map.put("mobile", phoneNumber);
                httpUtils.postNoToken("verify_code/sendsms", map, this);
                mark = 0;

                isFinishLoad = false;
                // Opens the loading dialog after 500 ms only if nothing has come back by then, so
                // fast replies never flash it; onPostExecut and onError set isFinishLoad to true.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFinishLoad){
                            customLoadingDialog.startLoadingDialog(LoginActivity.this);
                        }
                    }
                }, 500);

                break;
            case R.id.btn_login:// 登录或注册

                phoneNumber = et_phone_number.getText().toString().trim();
                securityCode = et_security_code.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
                    Toast.makeText(this, "请输入11位手机号码！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The code must be exactly 6 characters after trimming.
                if (TextUtils.isEmpty(securityCode) || securityCode.length() != 6) {
                    Toast.makeText(this, "请输入6位验证码！", Toast.LENGTH_SHORT).show();
                    return;
                }

                map.clear();
                map.put("mobile", phoneNumber);
                // Login starts with an existence check rather than login itself; case 1 of
                // onPostExecut then sends auth/login or auth/register based on the answer.
                httpUtils.postNoToken("auth/exist", map, this);
                mark = 1;

                isFinishLoad = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFinishLoad){
                            customLoadingDialog.startLoadingDialog(LoginActivity.this);
                        }
                    }
                }, 500);

                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_wx_login:
                WeChatUtil.getInstance().wxLogin(this);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] str) {
        switch (str[0]) {
            case "commit_personal_info_success":
                finish();
                break;

            case "weixin_login_code":
                // A code is sent only if the event carries it as the second element; a one-element
                // array does nothing.
                if (str.length > 1) {
                    String code = str[1];
                    map.clear();
                    map.put("oauth", "weixin");
                    map.put("code", code);
                    map.put("device", DeviceIdUtils.getDeviceName(this));
                    map.put("channel", MyApplication.getInstance().getChannel());
                    httpUtils.postNoToken("auth/oauthlogin", map, this);
                    // Mark 2 routes the reply through the same branch as a phone login; no loading
                    // dialog is scheduled on this path, though case 2 still calls
                    // stopLoadingDialog.
                    mark = 2;
                }

                break;
        }
    }

    @Override
    public Object onPostExecut(String result) {
        switch (mark) {
            case 0:// 获取验证码
                customLoadingDialog.stopLoadingDialog();
                isFinishLoad = true;
                // A body that is not JSON leaves code empty, so the else branch runs and toasts
                // whatever message holds.
                parseGetSecurityCode(result);
                if ("1".equals(code)) {
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                    // Puts the server's verifyCode into the input; if this reply lacked that key,
                    // the last parsed value is used.
                    et_security_code.setText(verifyCode);
                    btn_get_security_code.setText(time + "s");
                    btn_get_security_code.setClickable(false);

                    // Fires first after 1000 ms, then every 1000 ms. Starting from 60, the button
                    // reads 59s, 58s and so on. On the 60th tick time reaches 0, the button reads
                    // "重新获取" and becomes clickable, and the timer stops.
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on a background thread, so the counter change and
                            // button updates are moved to the UI thread.
                            LoginActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    time--;
                                    if (time != 0){
                                        btn_get_security_code.setText(time + "s");
                                    }else{
                                        btn_get_security_code.setText("重新获取");
                                        btn_get_security_code.setClickable(true);
                                        time = 60;
                                        timer.cancel();
                                    }
                                }
                            });
                        }
                    }, 1000, 1000);
                } else {
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                }

                message = "";
                code = "";

                break;

            case 1:// 检测用户是否存在
                parseCheckUserIsExist(result);
                if ("1".equals(code)){
                    // The loading dialog stays open on this path; the chained login or register
                    // reply closes it in case 2 or 3.
                    if ("true".equals(this.result)){// 如果用户已存在，直接登录
                        map.clear();
                        map.put("mobile", phoneNumber);
                        map.put("code", securityCode);
                        map.put("device", DeviceIdUtils.getDeviceName(this));
                        httpUtils.postNoToken("auth/login", map, this);
                        mark = 2;
                    }else if ("false".equals(this.result)){// 如果用户不存在，直接注册
                        map.clear();
                        map.put("mobile", phoneNumber);
                        map.put("code", securityCode);
                        map.put("device", DeviceIdUtils.getDeviceName(this));
                        map.put("channel", MyApplication.getInstance().getChannel());
                        httpUtils.postNoToken("auth/register", map, this);
                        mark = 3;
                    }
                }else{
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                    customLoadingDialog.stopLoadingDialog();
                    isFinishLoad = true;
                }
                // The field this.result, not the parameter of the same name, holds the existence
                // answer, so the field is what gets cleared.
                this.result = "";
                message = "";
                code = "";

                break;

            case 2:// 账号登录或微信登录
                customLoadingDialog.stopLoadingDialog();
                isFinishLoad = true;
                parseLogin(result);
                if ("1".equals(code)) {
                    // Only the exact string "true" leads to profile setup. The token goes there as
                    // an intent extra instead of being stored, and this screen stays open until a
                    // "commit_personal_info_success" event finishes it.
                    if ("true".equals(needInfo)){// 如果needInfo为true则需要用户设置头像和昵称
                        intent =new Intent(this,SetAvatarAndNicknameActivity.class);
                        intent.putExtra("from_type", getClass().getSimpleName());
                        intent.putExtra("token", token);
                        startActivity(intent);
                    }else{
                        intent = new Intent(this,MainActivity.class);
                        startActivity(intent);
                        // The token is persisted only on this path; the user id below is saved for
                        // both successful paths.
                        SharedPreferencesUtil.putString(LoginActivity.this, "user_info", "token", token);
                        finish();
                    }
                    SharedPreferencesUtil.putString(LoginActivity.this, "user_info", "user_id", userId);
                } else {
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                }

                message = "";
                code = "";

                break;

            case 3:// 注册
                customLoadingDialog.stopLoadingDialog();
                isFinishLoad = true;
                parseRegister(result);
                if ("1".equals(code)) {
                    // A successful registration always leads to profile setup with the token as an
                    // extra; as on the needInfo path, this screen stays until the commit event
                    // arrives.
                    intent = new Intent(this, SetAvatarAndNicknameActivity.class);
                    intent.putExtra("from_type", getClass().getSimpleName());
                    intent.putExtra("token", token);
                    startActivity(intent);
                    SharedPreferencesUtil.putString(LoginActivity.this, "user_info", "user_id", userId);
                } else {
                    Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                }

                message = "";
                code = "";

                break;
        }
        return null;
    }

    @Override
    public void onError(VolleyError error) {
        Toast.makeText(LoginActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
        customLoadingDialog.stopLoadingDialog();
        isFinishLoad = true;
    }

    @Override
    public void onDialogCancel() {
        if (httpUtils != null){
            httpUtils.cancelRequest();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        if (httpUtils != null){
            httpUtils.cancelRequest();
            httpUtils = null;
        }
        //请求已取消，不再显示加载对话框
        isFinishLoad = true;
        // Stops a running countdown so its ticks no longer touch views after destruction.
        if (timer != null){
            timer.cancel();
        }
    }

    /**
     * Each key is copied only when present and non-null, so a missing key keeps the field's
     * previous value; a body that is not valid JSON is logged and leaves every field unchanged.
     */
    private void parseLogin(String result){
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("code") && !json.isNull("code")){
                code = json.getString("code");
            }
            if (json.has("message") && !json.isNull("message")){
                message = json.getString("message");
            }
            if (json.has("userId") && !json.isNull("userId")){
                userId = json.getString("userId");
            }
            if (json.has("token") && !json.isNull("token")){
                token = json.getString("token");
            }
            if (json.has("needInfo") && !json.isNull("needInfo")){
                needInfo = json.getString("needInfo");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as parseLogin without needInfo, so needInfo from an earlier login stays as it
     * was.
     */
    private void parseRegister(String result){
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("code") && !json.isNull("code")){
                code = json.getString("code");
            }
            if (json.has("message") && !json.isNull("message")){
                message = json.getString("message");
            }
            if (json.has("userId") && !json.isNull("userId")){
                userId = json.getString("userId");
            }
            if (json.has("token") && !json.isNull("token")){
                token = json.getString("token");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes to the field this.result, which onPostExecut compares with the exact strings "true"
     * and "false".
     */
    private void parseCheckUserIsExist(String result){
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("code") && !json.isNull("code")){
                code = json.getString("code");
            }
            if (json.has("message") && !json.isNull("message")){
                message = json.getString("message");
            }
            if (json.has("result") && !json.isNull("result")){
                this.result = json.getString("result");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern; verifyCode is what onPostExecut places into the code input.
     */
    private void parseGetSecurityCode(String result){
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("code") && !json.isNull("code")){
                code = json.getString("code");
            }
            if (json.has("message") && !json.isNull("message")){
                message = json.getString("message");
            }
            if (json.has("verifyCode") && !json.isNull("verifyCode")){
                verifyCode = json.getString("verifyCode");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
