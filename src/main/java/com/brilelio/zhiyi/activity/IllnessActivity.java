/*
 * Lets the user toggle any of twelve problem tags, joins the chosen ones into a comma-separated
 * string and posts it with the user's token to "user/update", then opens SymptomActivity when the
 * reply's code is "1". listIllness holds one slot per tag, and onClick reads and writes it by
 * fixed index, so onCreate must fill it before any click arrives. Replies come back through
 * onPostExecut or onError, which parse the reply, stop the loading dialog and set isFinishLoad.
 * isFinishLoad lets a delayed runnable skip the dialog when the reply is already in. An EventBus
 * string-array event can also close the screen.
 */
package com.brilelio.zhiyi.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.application.MyApplication;
import com.brilelio.zhiyi.util.HttpUtils;
import com.brilelio.zhiyi.util.StringAsyncTask;
import com.brilelio.zhiyi.view.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的病症界面
 */
public class IllnessActivity extends Activity implements View.OnClickListener, StringAsyncTask, CustomLoadingDialog.OnDialogCancelListner {

    /**
     * Tags which request a reply belongs to; onClick sets it to 0 before each update, and
     * onPostExecut only handles replies while it is 0.
     */
    private int mark;
    /**
     * False from sending the update until a reply, an error or onDestroy; the 500 ms delayed
     * runnable in onClick reads it to decide whether the loading dialog is still needed.
     */
    private boolean isFinishLoad;
    private TextView tv_illness_one, tv_illness_two, tv_illness_three, tv_illness_four, tv_illness_five, tv_illness_six,
            tv_illness_seven, tv_illness_eight, tv_illness_nine, tv_illness_ten, tv_illness_eleven,
            tv_illness_twelve;
    private TextView tv_continue;
    private Intent intent;
    private String token;
    private HttpUtils httpUtils;
    private CustomLoadingDialog customLoadingDialog;
    /**
     * Request parameters reused across submits; onClick clears it before each post, so only the
     * "problem" entry is sent.
     */
    private Map<String, String> map = new HashMap<>();
    /**
     * Filled by parseUpdate and reset to "" after each reply, so a later reply without these
     * fields reads as a failure rather than reusing an old "1".
     */
    private String message, code;//状态码信息、状态码
    /**
     * Comma-joined labels of the selected tags, rebuilt from scratch on each continue click.
     */
    private String illness = "";
    /**
     * Exactly twelve slots, one per tag in layout order; "" means unselected, otherwise the slot
     * holds that tag's label. onClick uses get/set by index 0 to 11, so the list must never grow
     * or shrink.
     */
    private List<String> listIllness = new ArrayList<>();

    /**
     * 初始化相关视图
     */
    private void init() {
        // The lookups need the activity_illness layout to be set first, which is why onCreate
        // calls init right after setContentView.
        tv_illness_one = (TextView) findViewById(R.id.tv_illness_one);
        tv_illness_two = (TextView) findViewById(R.id.tv_illness_two);
        tv_illness_three = (TextView) findViewById(R.id.tv_illness_three);
        tv_illness_four = (TextView) findViewById(R.id.tv_illness_four);
        tv_illness_five = (TextView) findViewById(R.id.tv_illness_five);
        tv_illness_six = (TextView) findViewById(R.id.tv_illness_six);
        tv_illness_seven = (TextView) findViewById(R.id.tv_illness_seven);
        tv_illness_eight = (TextView) findViewById(R.id.tv_illness_eight);
        tv_illness_nine = (TextView) findViewById(R.id.tv_illness_nine);
        tv_illness_ten = (TextView) findViewById(R.id.tv_illness_ten);
        tv_illness_eleven = (TextView) findViewById(R.id.tv_illness_eleven);
        tv_illness_twelve = (TextView) findViewById(R.id.tv_illness_twelve);
        tv_continue = (TextView) findViewById(R.id.tv_continue);
        // All twelve tags and the continue button share this activity as listener; onClick routes
        // them by view id.
        tv_illness_one.setOnClickListener(this);
        tv_illness_two.setOnClickListener(this);
        tv_illness_three.setOnClickListener(this);
        tv_illness_four.setOnClickListener(this);
        tv_illness_five.setOnClickListener(this);
        tv_illness_six.setOnClickListener(this);
        tv_illness_seven.setOnClickListener(this);
        tv_illness_eight.setOnClickListener(this);
        tv_illness_nine.setOnClickListener(this);
        tv_illness_ten.setOnClickListener(this);
        tv_illness_eleven.setOnClickListener(this);
        tv_illness_twelve.setOnClickListener(this);
        tv_continue.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illness);
        init();
        // Registers this activity with the application's single instance.
        MyApplication.getInstance().addActivity(IllnessActivity.this);
        // Needed for onEventMainThread to receive events; it is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        // The simple class name is passed as a tag; postHasToken later receives this activity,
        // which gets the reply through onPostExecut or onError.
        httpUtils = new HttpUtils(IllnessActivity.this, getClass().getSimpleName());
        customLoadingDialog = new CustomLoadingDialog(IllnessActivity.this, null);
        intent = getIntent();
        // May be null if the starting intent lacks the extra; it is passed on unchanged to the
        // request and to SymptomActivity.
        token = intent.getStringExtra("token");
        // Twelve empty slots, matching indexes 0 to 11 used by the tag cases in onClick; with
        // fewer, a tap would throw IndexOutOfBoundsException.
        for (int i = 0; i < 12; i++) {
            listIllness.add("");
        }
    }

    @Override
    public void onClick(View v) {
        // Each tag case toggles its slot: if empty, it shows the selected color and drawable and
        // stores the label; otherwise it restores the unselected look and clears the slot. For
        // example, tapping tv_illness_three twice leaves slot 2 as "" again.
        switch (v.getId()) {
            case R.id.tv_illness_one:
                if ("".equals(listIllness.get(0))) {
                    tv_illness_one.setTextColor(Color.parseColor("#69362a"));
                    tv_illness_one.setBackgroundResource(R.drawable.p_illness_selected);
                    listIllness.set(0, "月经不调");
                } else {
                    tv_illness_one.setTextColor(Color.parseColor("#2f2f2f"));
                    tv_illness_one.setBackgroundResource(R.drawable.p_illness_unselected);
                    listIllness.set(0, "");
                }
                break;
            case R.id.tv_illness_two:
                if ("".equals(listIllness.get(1))) {
                    tv_illness_two.setTextColor(Color.parseColor("#69362a"));
                    tv_illness_two.setBackgroundResource(R.drawable.p_illness_selected);
                    listIllness.set(1, "气血不足");
                } else {
                    tv_illness_two.setTextColor(Color.parseColor("#2f2f2f"));
                    tv_illness_two.setBackgroundResource(R.drawable.p_illness_unselected);
                    listIllness.set(1, "");
                }
                break;
            case R.id.tv_illness_three:
                if ("".equals(listIllness.get(2))) {
                    tv_illness_three.setTextColor(Color.parseColor("#69362a"));
                    tv_illness_three.setBackgroundResource(R.drawable.p_illness_selected);
                    listIllness.set(2, "难言之隐");
                } else {
                    tv_illness_three.setTextColor(Color.parseColor("#2f2f2f"));
                    tv_illness_three.setBackgroundResource(R.drawable.p_illness_unselected);
                    listIllness.set(2, "");
                }
                break;
            case R.id.tv_illness_four:
                if ("".equals(listIllness.get(3))) {
                    tv_illness_four.setTextColor(Color.parseColor("#69362a"));
                    tv_illness_four.setBackgroundResource(R.drawable.p_illness_selected);
                    listIllness.set(3, "便秘");
                } else {
                    tv_illness_four.setTextColor(Color.parseColor("#2f2f2f"));
                    tv_illness_four.setBackgroundResource(R.drawable.p_illness_unselected);
                    listIllness.set(3, "");
                }
                break;
            case R.id.tv_illness_five:
                if ("".equals(listIllness.get(4))) {
                    tv_illness_five.setTextColor(Color.parseColor("#69362a"));
                    tv_illness_five.setBackgroundResource(R.drawable.p_illness_selected);
                    listIllness.set(4, "三高");
                } else {
                    tv_illness_five.setTextColor(Color.parseColor("#2f2f2f"));
                    tv_illness_five.setBackgroundResource(R.drawable.p_illness_unselected);
                    listIllness.set(4, "");
                }
                break;
            case R.id.tv_illness_six:
                if ("".equals(listIllness.get(5))) {
                    tv_illness_six.setTextColor(Color.parseColor("#69362a"));
                    tv_illness_six.setBackgroundResource(R.drawable.p_illness_selected);
                    listIllness.set(5, "肠胃问题");
                } else {
                    tv_illness_six.setTextColor(Color.parseColor("#2f2f2f"));
                    tv_illness_six.setBackgroundResource(R.drawable.p_illness_unselected);
                    listIllness.set(5, "");
                }
                break;
            case R.id.tv_illness_seven:
                if ("".equals(listIllness.get(6))) {
                    tv_illness_seven.setTextColor(Color.parseColor("#69362a"));
                    tv_illness_seven.setBackgroundResource(R.drawable.p_illness_selected);
                    listIllness.set(6, "头痛");
                } else {
                    tv_illness_seven.setTextColor(Color.parseColor("#2f2f2f"));
                    tv_illness_seven.setBackgroundResource(R.drawable.p_illness_unselected);
                    listIllness.set(6, "");
                }
                break;
            case R.id.tv_illness_eight:
                if ("".equals(listIllness.get(7))) {
                    tv_illness_eight.setTextColor(Color.parseColor("#69362a"));
                    tv_illness_eight.setBackgroundResource(R.drawable.p_illness_selected);
                    listIllness.set(7, "关节风湿");
                } else {
                    tv_illness_eight.setTextColor(Color.parseColor("#2f2f2f"));
                    tv_illness_eight.setBackgroundResource(R.drawable.p_illness_unselected);
                    listIllness.set(7, "");
                }
                break;
            case R.id.tv_illness_nine:
                if ("".equals(listIllness.get(8))) {
                    tv_illness_nine.setTextColor(Color.parseColor("#69362a"));
                    tv_illness_nine.setBackgroundResource(R.drawable.p_illness_selected);
                    listIllness.set(8, "减肥瘦身");
                } else {
                    tv_illness_nine.setTextColor(Color.parseColor("#2f2f2f"));
                    tv_illness_nine.setBackgroundResource(R.drawable.p_illness_unselected);
                    listIllness.set(8, "");
                }
                break;
            case R.id.tv_illness_ten:
                if ("".equals(listIllness.get(9))) {
                    tv_illness_ten.setTextColor(Color.parseColor("#69362a"));
                    tv_illness_ten.setBackgroundResource(R.drawable.p_illness_selected);
                    listIllness.set(9, "美容养颜");
                } else {
                    tv_illness_ten.setTextColor(Color.parseColor("#2f2f2f"));
                    tv_illness_ten.setBackgroundResource(R.drawable.p_illness_unselected);
                    listIllness.set(9, "");
                }
                break;
            case R.id.tv_illness_eleven:
                if ("".equals(listIllness.get(10))) {
                    tv_illness_eleven.setTextColor(Color.parseColor("#69362a"));
                    tv_illness_eleven.setBackgroundResource(R.drawable.p_illness_selected);
                    listIllness.set(10, "失眠");
                } else {
                    tv_illness_eleven.setTextColor(Color.parseColor("#2f2f2f"));
                    tv_illness_eleven.setBackgroundResource(R.drawable.p_illness_unselected);
                    listIllness.set(10, "");
                }
                break;
            case R.id.tv_illness_twelve:
                if ("".equals(listIllness.get(11))) {
                    tv_illness_twelve.setTextColor(Color.parseColor("#69362a"));
                    tv_illness_twelve.setBackgroundResource(R.drawable.p_illness_selected);
                    listIllness.set(11, "养生");
                } else {
                    tv_illness_twelve.setTextColor(Color.parseColor("#2f2f2f"));
                    tv_illness_twelve.setBackgroundResource(R.drawable.p_illness_unselected);
                    listIllness.set(11, "");
                }
                break;
            case R.id.tv_continue:
                illness = "";
                // Walks the slots in index order, so the result follows tag order, not tap order.
                // For example, selecting tag five and then tag two gives "label2,label5," before
                // trimming.
                for (int i = 0; i < listIllness.size(); i++) {
                    if (!"".equals(listIllness.get(i))) {
                        illness += listIllness.get(i) + ",";
                    }
                }
                // With nothing selected, a toast is shown and no request is sent.
                if ("".equals(illness)) {
                    Toast.makeText(IllnessActivity.this, "请选择要改善的问题！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Drops the trailing comma. This can't fail here, because a non-empty illness
                // always ends with ",".
                illness = illness.substring(0, illness.length() - 1);
                map.clear();
                map.put("problem", illness);
                // The post is asynchronous; the result arrives later through onPostExecut or
                // onError.
                httpUtils.postHasToken("user/update", map, IllnessActivity.this, token);
                // Prepares the reply handling: mark 0 routes the reply into the update branch, and
                // isFinishLoad false lets the delayed check show the dialog.
                mark = 0;
                isFinishLoad = false;
                // The dialog only appears if no reply or error has set isFinishLoad within 500 ms.
                // A quick reply therefore never opens it.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!isFinishLoad) {
                            customLoadingDialog.startLoadingDialog(IllnessActivity.this);
                        }
                    }
                }, 500);
                break;
        }
    }

    @Override
    public void onDialogCancel() {
        // Cancels the pending request when the user dismisses the loading dialog. The null check
        // covers the case where onDestroy has already released httpUtils.
        if (httpUtils != null) {
            httpUtils.cancelRequest();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels any pending request and drops the helper so that later cancel calls become
        // no-ops.
        if (httpUtils != null) {
            httpUtils.cancelRequest();
            httpUtils = null;
        }
        //请求已取消，不再显示加载对话框
        isFinishLoad = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] event) {
        // Only event[0] is examined; "commit_personal_info_success" closes this screen, and any
        // other key is ignored.
        switch (event[0]) {
            case "commit_personal_info_success":
                finish();
                break;

        }
    }

    @Override
    public Object onPostExecut(String response) {
        // Replies are handled only for mark 0, the one request this screen sends.
        if (mark == 0) {
            // Setting isFinishLoad here also stops a delayed runnable that has not yet fired from
            // opening the dialog afterwards.
            customLoadingDialog.stopLoadingDialog();
            isFinishLoad = true;
            parseUpdate(response);
            // Code "1" opens SymptomActivity, passing this class's simple name as from_type plus
            // the token. Any other code, including one left empty by a failed parse, shows the
            // server's message instead.
            if ("1".equals(code)) {
                intent = new Intent(IllnessActivity.this, SymptomActivity.class);
                intent.putExtra("from_type", getClass().getSimpleName());
                intent.putExtra("token", token);
                startActivity(intent);
            } else {
                Toast.makeText(IllnessActivity.this, message, Toast.LENGTH_SHORT).show();
            }
            // Clears the parsed fields so they can't leak into the next reply's handling.
            message = "";
            code = "";
        }
        return null;
    }

    @Override
    public void onError(VolleyError error) {
        // Network failure: shows a toast, closes the dialog and sets the flag so the delayed
        // runnable won't reopen it.
        Toast.makeText(IllnessActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
        customLoadingDialog.stopLoadingDialog();
        isFinishLoad = true;
    }

    /**
     * 解析修改用户信息返回数据,获取code和message
     */
    private void parseUpdate(String response) {
        try {
            // Only present, non-null "code" and "message" fields overwrite the current values.
            // Missing fields or malformed JSON, which is only printed, leave the values from the
            // last reset, so onPostExecut treats the reply as a failure.
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("code") && !jsonObject.isNull("code")) {
                code = jsonObject.getString("code");
            }
            if (jsonObject.has("message") && !jsonObject.isNull("message")) {
                message = jsonObject.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
