/*
 * Shows a page with five age rows and sends the chosen age to the server before moving on. Tapping
 * a row stores a code from "1" to "5" in ageType and restyles all five rows, so only the tapped
 * one is enlarged, darkened and flanked by its two marker images. Tapping continue posts that code
 * as ageRange to "user/update", using the token received from the previous page, and arms a
 * delayed loading dialog. The reply comes back through onPostExecut or onError; those callbacks
 * and the delayed runnable share isFinishLoad, mark, code and message. A success code opens
 * IllnessActivity with the same token, and an EventBus action later closes this page.
 */
package com.brilelio.zhiyi.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.application.MyApplication;
import com.brilelio.zhiyi.util.HttpUtils;
import com.brilelio.zhiyi.util.StringAsyncTask;
import com.brilelio.zhiyi.view.CustomLoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity passes itself to HttpUtils as the reply callback and listens to EventBus. It is
 * registered with EventBus in onCreate and unregistered in onDestroy.
 */
public class AgeActivity extends Activity implements View.OnClickListener,StringAsyncTask, CustomLoadingDialog.OnDialogCancelListner{
    private LinearLayout ll_age_one,ll_age_two,ll_age_three,ll_age_four,ll_age_five;
    private TextView tv_age_one,tv_age_two,tv_age_three,tv_age_four,tv_age_five;
    private ImageView iv_left_one,iv_left_two,iv_left_three,iv_left_four,iv_left_five;
    private ImageView iv_right_one,iv_right_two,iv_right_three,iv_right_four,iv_right_five;
    private TextView tv_continue;
    private Intent intent;

    private HttpUtils httpUtils;//网络请求工具类
    private String message;
    private String code;
    private CustomLoadingDialog customLoadingDialog;//自定义圆圈进度条
    private String token;//token
    private String ageType;//年龄类型
    /**
     * Set to 0 just before the request is sent. onPostExecut only handles a reply when it is 0,
     * which is the only value assigned in this class.
     */
    private int mark;//不同的请求
    /**
     * Shared by the click handler, both network callbacks, the delayed runnable and onDestroy.
     * While it is false, the runnable may still open the dialog.
     */
    private boolean isFinishLoad;//是否加载完成
    /**
     * Reused for every request and cleared first, so each post carries only the ageRange entry.
     */
    private Map<String, String> map = new HashMap<>();

    private void init() {
        //初始化控件
        ll_age_one = (LinearLayout) findViewById(R.id.ll_age_one);
        // The five rows use the same click listener. onClick tells them apart by view id.
        ll_age_two = (LinearLayout) findViewById(R.id.ll_age_two);
        ll_age_three = (LinearLayout) findViewById(R.id.ll_age_three);
        ll_age_four = (LinearLayout) findViewById(R.id.ll_age_four);
        ll_age_five = (LinearLayout) findViewById(R.id.ll_age_five);
        ll_age_one.setOnClickListener(this);
        ll_age_two.setOnClickListener(this);
        ll_age_three.setOnClickListener(this);
        ll_age_four.setOnClickListener(this);
        ll_age_five.setOnClickListener(this);

        tv_age_one = (TextView) findViewById(R.id.tv_age_one);
        tv_age_two = (TextView) findViewById(R.id.tv_age_two);
        tv_age_three = (TextView) findViewById(R.id.tv_age_three);
        tv_age_four = (TextView) findViewById(R.id.tv_age_four);
        tv_age_five = (TextView) findViewById(R.id.tv_age_five);

        iv_left_one = (ImageView) findViewById(R.id.iv_left_one);
        iv_left_two = (ImageView) findViewById(R.id.iv_left_two);
        iv_left_three = (ImageView) findViewById(R.id.iv_left_three);
        iv_left_four = (ImageView) findViewById(R.id.iv_left_four);
        iv_left_five = (ImageView) findViewById(R.id.iv_left_five);

        iv_right_one = (ImageView) findViewById(R.id.iv_right_one);
        iv_right_two = (ImageView) findViewById(R.id.iv_right_two);
        iv_right_three = (ImageView) findViewById(R.id.iv_right_three);
        iv_right_four = (ImageView) findViewById(R.id.iv_right_four);
        iv_right_five = (ImageView) findViewById(R.id.iv_right_five);

        tv_continue = (TextView) findViewById(R.id.tv_continue);
        tv_continue.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_age);

        init();

        MyApplication.getInstance().addActivity(this);
        EventBus.getDefault().register(this);

        // Created after init() and before any click can send a request, so httpUtils is non-null
        // when continue is tapped.
        httpUtils = new HttpUtils(this, this.getClass().getSimpleName());
        //自定义圆圈进度条
        customLoadingDialog = new CustomLoadingDialog(this,null);

        //获取上一个页面传递来的token
        intent = getIntent();
        // getStringExtra returns null when the previous page put no "token" extra. The value is
        // passed unchanged to the request and to the next page.
        token = intent.getStringExtra("token");

        // The start state has no row selected: every row is 18sp with color #b9928a, and every
        // marker is hidden. onClick switches one row to 30sp with #69362a and both of its markers
        // visible.
        tv_age_one.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv_age_two.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv_age_three.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv_age_four.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv_age_five.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        tv_age_one.setTextColor(Color.parseColor("#b9928a"));
        tv_age_two.setTextColor(Color.parseColor("#b9928a"));
        tv_age_three.setTextColor(Color.parseColor("#b9928a"));
        tv_age_four.setTextColor(Color.parseColor("#b9928a"));
        tv_age_five.setTextColor(Color.parseColor("#b9928a"));

        // GONE, not INVISIBLE, so hidden markers take up no room in the row layout.
        iv_left_one.setVisibility(View.GONE);
        iv_left_two.setVisibility(View.GONE);
        iv_left_three.setVisibility(View.GONE);
        iv_left_four.setVisibility(View.GONE);
        iv_left_five.setVisibility(View.GONE);

        iv_right_one.setVisibility(View.GONE);
        iv_right_two.setVisibility(View.GONE);
        iv_right_three.setVisibility(View.GONE);
        iv_right_four.setVisibility(View.GONE);
        iv_right_five.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        //获取控件id
        int id = v.getId();
        // Each row case fully rewrites all five rows, so exactly one row looks selected
        // afterwards. Tapping the row that is already selected sets the same values again and does
        // not unselect it.
        switch (id){
            case R.id.tv_continue:
                // ageType stays null until a row is tapped, so tapping continue first only shows
                // the toast and sends nothing.
                if (TextUtils.isEmpty(ageType)){
                    Toast.makeText(AgeActivity.this, "请选择年龄！", Toast.LENGTH_SHORT).show();
                }else{
                    map.clear();
                    map.put("ageRange", ageType);
                    // The user/update request carries the token and this map, and its result comes
                    // back to this activity.
                    httpUtils.postHasToken("user/update", map, this, token);
                    //初始化不同的请求
                    mark = 0;
                    // Set back to false on every send, so the delay below applies again to the new
                    // request even after an earlier reply set it true.
                    isFinishLoad = false;
                    //延迟加载进度条
                    // The loading dialog appears only if no reply or error has arrived within 500
                    // ms. onPostExecut and onError both set isFinishLoad to true, so a fast reply
                    // never flashes the dialog.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The runnable is posted through a Handler made on the UI thread, so
                            // it runs there 500 ms later. By then onPostExecut, onError or
                            // onDestroy may have set the flag, and then nothing is shown.
                            if (!isFinishLoad){
                                customLoadingDialog.startLoadingDialog(AgeActivity.this);
                            }
                        }
                    },500);
                }
                break;
            case R.id.ll_age_one:
                // Example: tapping ll_age_one sets ageType to "1" and enlarges tv_age_one to 30sp.
                // The other four rows go back to 18sp with their markers hidden.
                ageType = "1";

                tv_age_one.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                tv_age_two.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv_age_three.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv_age_four.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv_age_five.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                tv_age_one.setTextColor(Color.parseColor("#69362a"));
                tv_age_two.setTextColor(Color.parseColor("#b9928a"));
                tv_age_three.setTextColor(Color.parseColor("#b9928a"));
                tv_age_four.setTextColor(Color.parseColor("#b9928a"));
                tv_age_five.setTextColor(Color.parseColor("#b9928a"));

                iv_left_one.setVisibility(View.VISIBLE);
                iv_left_two.setVisibility(View.GONE);
                iv_left_three.setVisibility(View.GONE);
                iv_left_four.setVisibility(View.GONE);
                iv_left_five.setVisibility(View.GONE);

                iv_right_one.setVisibility(View.VISIBLE);
                iv_right_two.setVisibility(View.GONE);
                iv_right_three.setVisibility(View.GONE);
                iv_right_four.setVisibility(View.GONE);
                iv_right_five.setVisibility(View.GONE);
                break;
            case R.id.ll_age_two:
                ageType = "2";

                tv_age_one.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv_age_two.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                tv_age_three.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv_age_four.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv_age_five.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                tv_age_one.setTextColor(Color.parseColor("#b9928a"));
                tv_age_two.setTextColor(Color.parseColor("#69362a"));
                tv_age_three.setTextColor(Color.parseColor("#b9928a"));
                tv_age_four.setTextColor(Color.parseColor("#b9928a"));
                tv_age_five.setTextColor(Color.parseColor("#b9928a"));

                iv_left_one.setVisibility(View.GONE);
                iv_left_two.setVisibility(View.VISIBLE);
                iv_left_three.setVisibility(View.GONE);
                iv_left_four.setVisibility(View.GONE);
                iv_left_five.setVisibility(View.GONE);

                iv_right_one.setVisibility(View.GONE);
                iv_right_two.setVisibility(View.VISIBLE);
                iv_right_three.setVisibility(View.GONE);
                iv_right_four.setVisibility(View.GONE);
                iv_right_five.setVisibility(View.GONE);
                break;
            case R.id.ll_age_three:
                ageType = "3";

                tv_age_one.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv_age_two.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv_age_three.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                tv_age_four.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv_age_five.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                tv_age_one.setTextColor(Color.parseColor("#b9928a"));
                tv_age_two.setTextColor(Color.parseColor("#b9928a"));
                tv_age_three.setTextColor(Color.parseColor("#69362a"));
                tv_age_four.setTextColor(Color.parseColor("#b9928a"));
                tv_age_five.setTextColor(Color.parseColor("#b9928a"));

                iv_left_one.setVisibility(View.GONE);
                iv_left_two.setVisibility(View.GONE);
                iv_left_three.setVisibility(View.VISIBLE);
                iv_left_four.setVisibility(View.GONE);
                iv_left_five.setVisibility(View.GONE);

                iv_right_one.setVisibility(View.GONE);
                iv_right_two.setVisibility(View.GONE);
                iv_right_three.setVisibility(View.VISIBLE);
                iv_right_four.setVisibility(View.GONE);
                iv_right_five.setVisibility(View.GONE);
                break;
            case R.id.ll_age_four:
                ageType = "4";

                tv_age_one.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv_age_two.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv_age_three.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv_age_four.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                tv_age_five.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

                tv_age_one.setTextColor(Color.parseColor("#b9928a"));
                tv_age_two.setTextColor(Color.parseColor("#b9928a"));
                tv_age_three.setTextColor(Color.parseColor("#b9928a"));
                tv_age_four.setTextColor(Color.parseColor("#69362a"));
                tv_age_five.setTextColor(Color.parseColor("#b9928a"));

                iv_left_one.setVisibility(View.GONE);
                iv_left_two.setVisibility(View.GONE);
                iv_left_three.setVisibility(View.GONE);
                iv_left_four.setVisibility(View.VISIBLE);
                iv_left_five.setVisibility(View.GONE);

                iv_right_one.setVisibility(View.GONE);
                iv_right_two.setVisibility(View.GONE);
                iv_right_three.setVisibility(View.GONE);
                iv_right_four.setVisibility(View.VISIBLE);
                iv_right_five.setVisibility(View.GONE);
                break;
            case R.id.ll_age_five:
                ageType = "5";

                tv_age_one.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv_age_two.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv_age_three.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv_age_four.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                tv_age_five.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);

                tv_age_one.setTextColor(Color.parseColor("#b9928a"));
                tv_age_two.setTextColor(Color.parseColor("#b9928a"));
                tv_age_three.setTextColor(Color.parseColor("#b9928a"));
                tv_age_four.setTextColor(Color.parseColor("#b9928a"));
                tv_age_five.setTextColor(Color.parseColor("#69362a"));

                iv_left_one.setVisibility(View.GONE);
                iv_left_two.setVisibility(View.GONE);
                iv_left_three.setVisibility(View.GONE);
                iv_left_four.setVisibility(View.GONE);
                iv_left_five.setVisibility(View.VISIBLE);

                iv_right_one.setVisibility(View.GONE);
                iv_right_two.setVisibility(View.GONE);
                iv_right_three.setVisibility(View.GONE);
                iv_right_four.setVisibility(View.GONE);
                iv_right_five.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * EventBus的注解
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] data) {
        // The action name is taken from data[0], so the array must have at least one element.
        // Other elements are ignored.
        String action = data[0];
        switch (action) {
            case "commit_personal_info_success":
                // This page stays open after starting IllnessActivity, so it closes here once the
                // later personal-info commit succeeds. Other actions are ignored.
                finish();
                break;
        }
    }

    @Override
    public Object onPostExecut(String result) {
        // Replies received while mark is not 0 fall through to return null untouched.
        if (mark == 0){
            //关闭对话框
            customLoadingDialog.stopLoadingDialog();
            //该页面轻量级加载进度条加载完成
            isFinishLoad = true;
            //解析json数据
            parseUpdate(result);
            //请求成功
            if ("1".equals(code)) {
                //请求成功跳转到下一个页面
                intent = new Intent(this, IllnessActivity.class);
                //向下一个页面传递上一个页面的数据
                intent.putExtra("token", token);
                // The token is forwarded so the next page can make authenticated requests as well.
                startActivity(intent);
            }
            //请求失败
            else {
                //弹出请求失败的原因
                Toast.makeText(AgeActivity.this, message, Toast.LENGTH_SHORT).show();
            }
            //还原默认值
            message = "";
            // Both fields are cleared because parseUpdate writes them only when the keys are
            // present. Without this, a later reply that lacks "code" could reuse an earlier "1"
            // and open the next page again.
            code = "";
        }
        // This callback always returns null.
        return null;
    }

    @Override
    public void onError(VolleyError error) {
        // Every Volley error gives the same network toast, whatever its cause.
        Toast.makeText(AgeActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
        //关闭对话框
        customLoadingDialog.stopLoadingDialog();
        //该页面轻量级加载进度条加载完成
        isFinishLoad = true;
    }

    /**
     * 更新用户资料
     */
    private void parseUpdate(String result) {

        //解析json
        try {
            //获取json对象
            JSONObject json = new JSONObject(result);
            //code
            if (json.has("code") && !json.isNull("code")) {
                // Only keys that are present and not JSON null overwrite the field. For example, a
                // reply of {"code":"0","message":"x"} sets code to "0" and message to "x", which
                // leads to the failure toast showing "x".
                code = json.getString("code");
            }
            //提示信息
            if (json.has("message") && !json.isNull("message")) {
                // This message is shown as the toast text when code is not "1".
                message = json.getString("message");
            }
        } catch (JSONException e) {
            // On malformed JSON, code and message keep their earlier values ("" after a handled
            // reply). "1".equals then fails, and the failure branch runs.
            e.printStackTrace();
        }
    }

    @Override
    public void onDialogCancel() {
        //停止网络请求
        if (httpUtils != null){
            // The check guards against a cancel that arrives after onDestroy has set httpUtils to
            // null. isFinishLoad is not changed here.
            httpUtils.cancelRequest();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering from EventBus stops events from reaching this activity after it has been
        // destroyed.
        super.onDestroy();
        //EventBus的取消注册
        EventBus.getDefault().unregister(this);
        //停止网络请求
        if (httpUtils != null){
            httpUtils.cancelRequest();
            // Setting httpUtils to null makes the null checks here and in onDialogCancel skip any
            // later cancel calls.
            httpUtils = null;
        }
        //请求已取消，不再显示加载对话框
        isFinishLoad = true;
    }
}
