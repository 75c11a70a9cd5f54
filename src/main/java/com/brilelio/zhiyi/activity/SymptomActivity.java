/*
 * Lets the user pick one of eight symptom tiles, sends the choice to the backend and then moves to
 * the next screen. onClick records the selected tile's code in symptomType and restyles all eight
 * tiles so only that one looks selected. The continue button posts the code with the caller's
 * token and starts a 500 ms timer that shows the loading dialog only if no reply has arrived.
 * onPostExecut or onError then hides the dialog and sets isFinishLoad. On success, the next
 * screen, the saved preference and the EventBus message all depend on the from_type extra read in
 * onCreate.
 */
package com.brilelio.zhiyi.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.application.MyApplication;
import com.brilelio.zhiyi.util.HttpUtils;
import com.brilelio.zhiyi.util.SharedPreferencesUtil;
import com.brilelio.zhiyi.util.StringAsyncTask;
import com.brilelio.zhiyi.view.CustomLoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own tiles, as the HTTP callback through StringAsyncTask, and
 * as the cancel listener for the loading dialog, so all three kinds of events come back into this
 * one object.
 */
public class SymptomActivity extends Activity implements View.OnClickListener , StringAsyncTask ,
        CustomLoadingDialog.OnDialogCancelListner{
    private Intent intent;
    /**
     * Only the values "IllnessActivity" and "CorporeityIdentifyActivity" lead anywhere after a
     * successful update; any other value, or null, leaves the user on this screen.
     */
    private String fromType;//从哪里进入的页面
    private TextView tv_symptom_one;
    private TextView tv_symptom_two;
    private TextView tv_symptom_three;
    private TextView tv_symptom_four;
    private TextView tv_symptom_five;
    private TextView tv_symptom_six;
    private TextView tv_symptom_seven;
    private TextView tv_symptom_eight;
    private TextView tv_continue;
    /**
     * Stays null until a tile is tapped, which is how the continue button knows nothing was
     * chosen; later taps overwrite it, so only the last choice is sent.
     */
    private String symptomType;

    /**
     * Reused for every request and cleared before each one, so it only ever carries the single
     * healthStatus entry.
     */
    private Map<String,String> map = new HashMap<>();
    private HttpUtils httpUtils;
    private String token;
    /**
     * Set to 0 just after the request is sent; onPostExecut handles a reply only while it is 0.
     */
    private int mark;
    /**
     * code and message are filled by parseUpdate and reset to "" after each reply, so a reply
     * without these keys cannot reuse the previous reply's values.
     */
    private String code;
    private String message;
    private CustomLoadingDialog customLoadingDialog;
    /**
     * Shared by the delayed runnable, both network callbacks and onDestroy; once true, the pending
     * timer will not open the loading dialog.
     */
    private boolean isFinishLoad;

    /**
     * Binds the eight tiles and the continue button and routes every click to onClick. It must run
     * after setContentView, because findViewById searches the layout that call installs.
     */
    private void init(){
        tv_symptom_one = (TextView) findViewById(R.id.tv_symptom_one);
        tv_symptom_two = (TextView) findViewById(R.id.tv_symptom_two);
        tv_symptom_three = (TextView) findViewById(R.id.tv_symptom_three);
        tv_symptom_four = (TextView) findViewById(R.id.tv_symptom_four);
        tv_symptom_five = (TextView) findViewById(R.id.tv_symptom_five);
        tv_symptom_six = (TextView) findViewById(R.id.tv_symptom_six);
        tv_symptom_seven = (TextView) findViewById(R.id.tv_symptom_seven);
        tv_symptom_eight = (TextView) findViewById(R.id.tv_symptom_eight);
        tv_continue = (TextView) findViewById(R.id.tv_continue);

        tv_symptom_one.setOnClickListener(this);
        tv_symptom_two.setOnClickListener(this);
        tv_symptom_three.setOnClickListener(this);
        tv_symptom_four.setOnClickListener(this);
        tv_symptom_five.setOnClickListener(this);
        tv_symptom_six.setOnClickListener(this);
        tv_symptom_seven.setOnClickListener(this);
        tv_symptom_eight.setOnClickListener(this);
        tv_continue.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_symptom);
        init();
        MyApplication.getInstance().addActivity(this);
        httpUtils = new HttpUtils(this,getClass().getSimpleName());
        customLoadingDialog = new CustomLoadingDialog(this,null);
        intent = getIntent();
        fromType = intent.getStringExtra("from_type");
        // The token is stored now so the update request can send it. On the IllnessActivity path
        // it is also written to preferences.
        token = intent.getStringExtra("token");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The codes do not follow layout order. For example, the first tile sends "7" and the
            // sixth sends "1", so read each case's own string rather than a tile's position.
            case R.id.tv_symptom_one:
                symptomType = "7";
                tv_symptom_one.setBackgroundResource(R.drawable.p_symptom_selected);
                tv_symptom_two.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_three.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_four.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_five.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_six.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_seven.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_eight.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_one.setTextColor(Color.parseColor("#69362a"));
                tv_symptom_two.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_three.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_four.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_five.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_six.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_seven.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_eight.setTextColor(Color.parseColor("#c44534"));
                break;
            case R.id.tv_symptom_two:
                symptomType = "5";
                tv_symptom_one.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_two.setBackgroundResource(R.drawable.p_symptom_selected);
                tv_symptom_three.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_four.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_five.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_six.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_seven.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_eight.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_one.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_two.setTextColor(Color.parseColor("#69362a"));
                tv_symptom_three.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_four.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_five.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_six.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_seven.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_eight.setTextColor(Color.parseColor("#c44534"));
                break;
            case R.id.tv_symptom_three:
                symptomType = "4";
                tv_symptom_one.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_two.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_three.setBackgroundResource(R.drawable.p_symptom_selected);
                tv_symptom_four.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_five.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_six.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_seven.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_eight.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_one.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_two.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_three.setTextColor(Color.parseColor("#69362a"));
                tv_symptom_four.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_five.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_six.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_seven.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_eight.setTextColor(Color.parseColor("#c44534"));
                break;
            case R.id.tv_symptom_four:
                symptomType = "6";
                tv_symptom_one.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_two.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_three.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_four.setBackgroundResource(R.drawable.p_symptom_selected);
                tv_symptom_five.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_six.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_seven.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_eight.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_one.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_two.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_three.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_four.setTextColor(Color.parseColor("#69362a"));
                tv_symptom_five.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_six.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_seven.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_eight.setTextColor(Color.parseColor("#c44534"));
                break;
            case R.id.tv_symptom_five:
                symptomType = "3";
                tv_symptom_one.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_two.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_three.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_four.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_five.setBackgroundResource(R.drawable.p_symptom_selected);
                tv_symptom_six.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_seven.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_eight.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_one.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_two.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_three.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_four.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_five.setTextColor(Color.parseColor("#69362a"));
                tv_symptom_six.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_seven.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_eight.setTextColor(Color.parseColor("#c44534"));
                break;
            case R.id.tv_symptom_six:
                symptomType = "1";
                tv_symptom_one.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_two.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_three.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_four.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_five.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_six.setBackgroundResource(R.drawable.p_symptom_selected);
                tv_symptom_seven.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_eight.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_one.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_two.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_three.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_four.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_five.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_six.setTextColor(Color.parseColor("#69362a"));
                tv_symptom_seven.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_eight.setTextColor(Color.parseColor("#c44534"));
                break;
            case R.id.tv_symptom_seven:
                symptomType = "8";
                tv_symptom_one.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_two.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_three.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_four.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_five.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_six.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_seven.setBackgroundResource(R.drawable.p_symptom_selected);
                tv_symptom_eight.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_one.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_two.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_three.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_four.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_five.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_six.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_seven.setTextColor(Color.parseColor("#69362a"));
                tv_symptom_eight.setTextColor(Color.parseColor("#c44534"));
                break;
            case R.id.tv_symptom_eight:
                symptomType = "2";
                tv_symptom_one.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_two.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_three.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_four.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_five.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_six.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_seven.setBackgroundResource(R.drawable.p_symptom_unselected);
                tv_symptom_eight.setBackgroundResource(R.drawable.p_symptom_selected);
                tv_symptom_one.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_two.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_three.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_four.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_five.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_six.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_seven.setTextColor(Color.parseColor("#c44534"));
                tv_symptom_eight.setTextColor(Color.parseColor("#69362a"));
                break;
            case R.id.tv_continue:
                // TextUtils.isEmpty covers both null (no tile tapped yet) and an empty string. In
                // either case a toast is shown and nothing is sent.
                if(TextUtils.isEmpty(symptomType)){
                    Toast.makeText(this,"请选择症状！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The map is cleared first so that no key left from an earlier request goes out
                // with this one.
                map.clear();
                map.put("healthStatus",symptomType);
                // Posts healthStatus to the user/update path with this activity as the callback,
                // so the reply comes back through onPostExecut or onError.
                httpUtils.postHasToken("user/update",map,this,token);
                mark = 0;
                // Reset on every press, so a second press after a failure starts a fresh wait.
                // Volley delivers replies on the main thread, so neither callback can run between
                // this line and the end of onClick.
                isFinishLoad = false;

                // Shows the loading dialog only if the request is still pending after 500 ms. For
                // example, a reply at 200 ms sets isFinishLoad first, so the runnable at 500 ms
                // does nothing and the dialog never flashes. The Handler is created on the main
                // thread, so the runnable runs there as well.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFinishLoad){
                            customLoadingDialog.startLoadingDialog(SymptomActivity.this);
                        }
                    }
                },500);

                break;
        }
    }

    //更新总后台信息
    @Override
    public Object onPostExecut(String json) {
        // The dialog is stopped and the flag set before parsing, so the screen is released even
        // when the reply turns out to be a failure.
        if(mark == 0){
            customLoadingDialog.stopLoadingDialog();
            isFinishLoad = true;
            parseUpdate(json);
            // Only the string "1" counts as success. A missing code, or JSON that fails to parse,
            // leaves code at its reset value and the error toast is shown instead.
            if("1".equals(code)){
                // On this path the token is saved under "user_info" and MainActivity opens. After
                // the activity finishes, the "commit_personal_info_success" event is posted for
                // subscribers elsewhere.
                if("IllnessActivity".equals(fromType)){
                    intent = new Intent(SymptomActivity.this,MainActivity.class);
                    startActivity(intent);
                    SharedPreferencesUtil.putString(this,"user_info","token",token);
                    finish();
                    EventBus.getDefault().post(new String[]{"commit_personal_info_success"});

                }else if("CorporeityIdentifyActivity".equals(fromType)){
                    intent = new Intent(SymptomActivity.this,CorporeityTestResultActivity.class);
                    intent.putExtra("id",symptomType);
                    startActivity(intent);
                    SharedPreferencesUtil.putString(this,"user_info","health_status",symptomType);
                    EventBus.getDefault().post(new String[]{"corporeity_test_success"});
                    finish();
                }
            }else{
                // Shows the server's own message. If the reply had no message key, this is the
                // value left from the previous reset.
                Toast.makeText(SymptomActivity.this, message, Toast.LENGTH_SHORT).show();
            }
            // Clearing both fields after every handled reply keeps a later reply from reusing this
            // one's code or message.
            message = "";
            code = "";
        }

        return null;
    }

    @Override
    public void onError(VolleyError error) {
        Toast.makeText(SymptomActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
        customLoadingDialog.stopLoadingDialog();
        isFinishLoad = true;
    }

    //解析从总后台更新信息返回的json
    private void parseUpdate(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject.has("code") && !jsonObject.isNull("code")) {
                code = jsonObject.getString("code");
            }
            if(jsonObject.has("message") && !jsonObject.isNull("message")){
                message = jsonObject.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDialogCancel() {
        if(httpUtils != null){
            httpUtils.cancelRequest();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(httpUtils != null){
            httpUtils.cancelRequest();
            httpUtils = null;
        }
        //请求已取消，不再显示加载对话框
        isFinishLoad = true;
        customLoadingDialog.stopLoadingDialog();
    }
}
