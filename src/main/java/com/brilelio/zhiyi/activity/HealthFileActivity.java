/*
 * Shows a user's health-file screen. onCreate posts a "user/info" request through HttpUtils, and
 * the reply arrives in onPostExecut, which parses the JSON into fields with parseInfo and fills
 * the avatar, nickname, sex and age views. A delayed check opens a loading dialog only if no reply
 * has come within 500 ms. The isFinishLoad flag is shared by that check, the success and error
 * callbacks, and onDestroy. Three tab labels switch which of three panels and underline views are
 * visible, and cancelling the dialog or destroying the activity cancels the pending request.
 */
package com.brilelio.zhiyi.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.application.MyApplication;
import com.brilelio.zhiyi.util.DpAndPxUtil;
import com.brilelio.zhiyi.util.HttpUtils;
import com.brilelio.zhiyi.util.StringAsyncTask;
import com.brilelio.zhiyi.view.CustomLoadingDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康档案
 */

public class HealthFileActivity extends Activity implements View.OnClickListener, StringAsyncTask, CustomLoadingDialog.OnDialogCancelListner {

    private ImageView iv_return;                // 返回按钮
    private TextView tv_nickname;               // 昵称
    private TextView tv_sex;                    // 性别
    private TextView tv_age;                    // 年龄段
    private LinearLayout ll_personal_data;      // 个人资料
    private LinearLayout ll_living_habit;       // 生活习惯
    private LinearLayout ll_corporeity_test;    // 体质测试
    private TextView tv_personal_data;          // 个人资料
    private TextView tv_living_habit;           // 生活习惯
    private TextView tv_corporeity_test;        // 体质测试
    private View view_personal_data;            // 个人资料
    private View view_living_habit;             // 生活习惯
    private View view_corporeity_test;          // 体质测试
    private RoundedImageView iv_avatar;         // 头像

    private Intent intent;      // 跳转界面
    private Map<String, String> map = new HashMap<>();  // 请求参数
    private HttpUtils httpUtils;    // 网络请求
    private CustomLoadingDialog customLoadingDialog;    // 加载框
    /**
     * Set true by onPostExecut, onError and onDestroy, and read by the delayed runnable in
     * onCreate, so a dialog is never opened after the request has ended.
     */
    private boolean isFinishLoad;   // 是否已请求完成
    /**
     * onPostExecut handles a reply only while this is 0, the value onCreate sets for the user-info
     * request.
     */
    private int mark;   // 请求标记
    /**
     * The parsed fields persist across calls. parseInfo overwrites only keys that are present and
     * non-null, so a missing key keeps its previous value.
     */
    private String code;    // 结果码
    private String message; // 结果码描述
    private String nickName;   // 昵称
    private String avatar;  // 头像地址
    private String sex; // 性别
    private String ageRange;    // 年龄段

    /**
     * 初始化布局
     */
    private void init() {
        ll_personal_data = (LinearLayout) findViewById(R.id.ll_personal_data);
        ll_living_habit = (LinearLayout) findViewById(R.id.ll_living_habit);
        ll_corporeity_test = (LinearLayout) findViewById(R.id.ll_corporeity_test);
        ll_personal_data.setOnClickListener(this);
        ll_living_habit.setOnClickListener(this);
        ll_corporeity_test.setOnClickListener(this);

        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_personal_data = (TextView) findViewById(R.id.tv_personal_data);
        tv_living_habit = (TextView) findViewById(R.id.tv_living_habit);
        tv_corporeity_test = (TextView) findViewById(R.id.tv_corporeity_test);
        tv_personal_data.setOnClickListener(this);
        tv_living_habit.setOnClickListener(this);
        tv_corporeity_test.setOnClickListener(this);

        iv_return = (ImageView) findViewById(R.id.iv_return);
        iv_return.setOnClickListener(this);

        iv_avatar = (RoundedImageView) findViewById(R.id.iv_avatar);

        view_personal_data = findViewById(R.id.view_personal_data);
        view_living_habit = findViewById(R.id.view_living_habit);
        view_corporeity_test = findViewById(R.id.view_corporeity_test);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_file);
        init();
        // Registers this activity with the MyApplication instance.
        MyApplication.getInstance().addActivity(this);
        httpUtils = new HttpUtils(this, getClass().getSimpleName());
        customLoadingDialog = new CustomLoadingDialog(this, null);

        // Cleared so the user-info post carries no parameters.
        map.clear();
        httpUtils.post("user/info", map, this);
        mark = 0;
        isFinishLoad = false;
        // Waits 500 ms before showing the dialog so a fast reply shows none. For example, a reply
        // at 300 ms sets isFinishLoad, and the check at 500 ms then does nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishLoad) {
                    customLoadingDialog.startLoadingDialog(HealthFileActivity.this);
                }
            }
        }, 500);

        // Starts on the personal-data panel, matching the tab that is selected at first.
        ll_personal_data.setVisibility(View.VISIBLE);
        ll_living_habit.setVisibility(View.GONE);
        ll_corporeity_test.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:    // 返回按钮
                finish();
                break;
            // Tapping any of the three panels only shows a "not implemented" toast. Switching
            // panels is done by the tv_ tab labels below.
            case R.id.ll_personal_data:
                Toast.makeText(this, "暂未实现", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_living_habit:
                Toast.makeText(this, "暂未实现", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_corporeity_test:
                Toast.makeText(this, "暂未实现", Toast.LENGTH_SHORT).show();
                break;
            // Each tab case gives its own label #872518 and the other two #8b8b8b. It shows its
            // own underline and makes the others INVISIBLE, which keeps their space. It shows its
            // panel and sets the others GONE.
            case R.id.tv_personal_data: // 个人资料
                tv_personal_data.setTextColor(Color.parseColor("#872518"));
                tv_living_habit.setTextColor(Color.parseColor("#8b8b8b"));
                tv_corporeity_test.setTextColor(Color.parseColor("#8b8b8b"));

                view_personal_data.setVisibility(View.VISIBLE);
                view_living_habit.setVisibility(View.INVISIBLE);
                view_corporeity_test.setVisibility(View.INVISIBLE);

                ll_personal_data.setVisibility(View.VISIBLE);
                ll_living_habit.setVisibility(View.GONE);
                ll_corporeity_test.setVisibility(View.GONE);
                break;
            case R.id.tv_living_habit:  // 生活习惯
                tv_personal_data.setTextColor(Color.parseColor("#8b8b8b"));
                tv_living_habit.setTextColor(Color.parseColor("#872518"));
                tv_corporeity_test.setTextColor(Color.parseColor("#8b8b8b"));

                view_personal_data.setVisibility(View.INVISIBLE);
                view_living_habit.setVisibility(View.VISIBLE);
                view_corporeity_test.setVisibility(View.INVISIBLE);

                ll_personal_data.setVisibility(View.GONE);
                ll_living_habit.setVisibility(View.VISIBLE);
                ll_corporeity_test.setVisibility(View.GONE);
                break;
            case R.id.tv_corporeity_test:   // 体质测试
                tv_personal_data.setTextColor(Color.parseColor("#8b8b8b"));
                tv_living_habit.setTextColor(Color.parseColor("#8b8b8b"));
                tv_corporeity_test.setTextColor(Color.parseColor("#872518"));

                view_personal_data.setVisibility(View.INVISIBLE);
                view_living_habit.setVisibility(View.INVISIBLE);
                view_corporeity_test.setVisibility(View.VISIBLE);

                ll_personal_data.setVisibility(View.GONE);
                ll_living_habit.setVisibility(View.GONE);
                ll_corporeity_test.setVisibility(View.VISIBLE);
                break;
        }
    }

    // 用户基本信息获取
    @Override
    public Object onPostExecut(String result) {
        // Stops the dialog and sets the flag before parsing, so the delayed check cannot open the
        // dialog after this reply.
        if (mark == 0) {
            customLoadingDialog.stopLoadingDialog();
            isFinishLoad = true;
            parseInfo(result);
            // A code of "1" means success. Any other value, including one left over from a failed
            // parse, shows the server message instead.
            if ("1".equals(code)) {
                // The avatar URL is resized to dp2px(70) on both sides and center-cropped.
                // p_avatar is shown while it loads and if the load fails.
                if (!TextUtils.isEmpty(avatar)) {
                    Picasso.with(this)
                            .load(avatar)
                            .resize(DpAndPxUtil.dp2px(this, 70), DpAndPxUtil.dp2px(this, 70))
                            .centerCrop()
                            .placeholder(R.drawable.p_avatar)
                            .error(R.drawable.p_avatar)
                            .into(iv_avatar);
                } else {
                    // With no avatar URL, the default drawable is set directly rather than going
                    // through Picasso.
                    iv_avatar.setImageResource(R.drawable.p_avatar);
                }
                tv_nickname.setText(nickName);
                tv_sex.setText(sex);
                tv_age.setText(ageRange);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
            // code and message are reset so a later reply that lacks those keys cannot reuse this
            // reply's status. The profile fields are not reset.
            message = "";
            code = "";
        }
        // The return value carries nothing.
        return null;
    }

    // 网络请求失败
    @Override
    public void onError(VolleyError error) {
        // On failure, only the dialog is stopped and the flag set. No message is shown and the
        // views keep their current contents.
        customLoadingDialog.stopLoadingDialog();
        isFinishLoad = true;
    }

    // 解析信息
    private void parseInfo(String result) {
        try {
            // If the string is not valid JSON, the exception is printed and all fields keep their
            // earlier values. code then holds null at first, or "" after a reset, so onPostExecut
            // takes the error branch.
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("code") && !jsonObject.isNull("code")) {
                code = jsonObject.getString("code");
            }
            if (jsonObject.has("message") && !jsonObject.isNull("message")) {
                message = jsonObject.getString("message");
            }
            if (jsonObject.has("nickName") && !jsonObject.isNull("nickName")) {
                nickName = jsonObject.getString("nickName");
            }
            if (jsonObject.has("avatar") && !jsonObject.isNull("avatar")) {
                avatar = jsonObject.getString("avatar");
            }
            if (jsonObject.has("sex") && !jsonObject.isNull("sex")) {
                sex = jsonObject.getString("sex");
                // "male", "female" and "secret" are turned into the labels 男, 女 and 保密. Any other
                // value is shown as received.
                if ("male".equals(sex)) {
                    sex = "男";
                } else if ("female".equals(sex)) {
                    sex = "女";
                } else if ("secret".equals(sex)) {
                    sex = "保密";
                }
            }
            if (jsonObject.has("ageRange") && !jsonObject.isNull("ageRange")) {
                ageRange = jsonObject.getString("ageRange");
                // Codes "1" to "5" become age-bracket labels; for example, "3" becomes "28-35岁".
                // Any other value, such as "6", is shown raw.
                if ("1".equals(ageRange)) {
                    ageRange = "18岁以下";
                } else if ("2".equals(ageRange)) {
                    ageRange = "18-27岁";
                } else if ("3".equals(ageRange)) {
                    ageRange = "28-35岁";
                } else if ("4".equals(ageRange)) {
                    ageRange = "36-40岁";
                } else if ("5".equals(ageRange)) {
                    ageRange = "41-45岁";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 取消网络请求
    @Override
    public void onDialogCancel() {
        // Runs when the loading dialog is cancelled. The null check is needed because onDestroy
        // clears httpUtils.
        if (httpUtils != null) {
            httpUtils.cancelRequest();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending request and drops the helper, so a later onDialogCancel skips the
        // cancel.
        if (httpUtils != null) {
            httpUtils.cancelRequest();
            httpUtils = null;
        }
        //请求已取消，不再显示加载对话框
        isFinishLoad = true;
    }
}
