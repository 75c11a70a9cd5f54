/*
 * Second sign-up step: the user taps one of two images to pick a sex, and the continue button
 * posts that choice to "user/update" with the token handed over by the previous screen. The reply
 * comes back through onPostExecut, which on code "1" opens AgeActivity with the same token and
 * otherwise shows the server's message. A loading dialog appears only if the request takes longer
 * than 500 ms, and cancelling that dialog cancels the request.
 */
package com.brilelio.zhiyi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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

public class SexActivity extends Activity implements View.OnClickListener, StringAsyncTask, CustomLoadingDialog.OnDialogCancelListner{

    private ImageView iv_man,iv_woman;
    /**
     * Null until an image is tapped, then "2" or "3" as the value sent to the server; the continue
     * button refuses to send while it is empty.
     */
    private String sexType;
    private TextView tv_continue;
    private HttpUtils httpUtils;
    private Intent intent;
    private CustomLoadingDialog customLoadingDialog;
    private int mark;//0 提交个人信息
    private boolean isFinishLoad;
    /**
     * Request body reused for each submit and cleared before each one.
     */
    private Map<String, String> map = new HashMap<>();
    private String token;
    /**
     * Filled by parseUpdate and reset to empty after each reply, so a later reply missing these
     * keys doesn't reuse the earlier values.
     */
    private String code;
    private String message;

    private void init(){
        tv_continue = (TextView)findViewById(R.id.tv_continue);
        tv_continue.setOnClickListener(this);
        iv_man = (ImageView)findViewById(R.id.iv_man);
        iv_woman = (ImageView)findViewById(R.id.iv_woman);
        iv_man.setOnClickListener(this);
        iv_woman.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sex);
        init();
        MyApplication.getInstance().addActivity(this);
        EventBus.getDefault().register(this);

        httpUtils = new HttpUtils(this, getClass().getSimpleName());
        customLoadingDialog = new CustomLoadingDialog(this, null);

        intent = getIntent();
        token = intent.getStringExtra("token");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_man:
                //男
                sexType = "2";
                //选择男图片，取消选择女图片
                iv_man.setImageResource(R.drawable.p_man_selected);
                iv_woman.setImageResource(R.drawable.p_woman_unselected);
                break;

            case R.id.iv_woman:
                //女
                sexType = "3";
                // Mirrors the man case: only the woman image gets its selected drawable.
                iv_man.setImageResource(R.drawable.p_man_unselected);
                iv_woman.setImageResource(R.drawable.p_woman_selected);
                break;

            case R.id.tv_continue:
                if(TextUtils.isEmpty(sexType)){
                    Toast.makeText(this, "请选择性别！", Toast.LENGTH_SHORT).show();
                }else{
                    map.clear();
                    map.put("sex", sexType);
                    // mark = 0 is the only case onPostExecut handles here; the token is the intent
                    // extra set by the previous screen.
                    httpUtils.postHasToken("user/update", map, this, token);
                    mark = 0;
                    isFinishLoad = false;
                    // Show the loading dialog only if no reply or error has arrived within 500 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!isFinishLoad){
                                customLoadingDialog.startLoadingDialog(SexActivity.this);
                            }
                        }
                    }, 500);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] event){
        // Finishes on the same "commit_personal_info_success" flag as
        // SetAvatarAndNicknameActivity, so one post closes both screens if they are still open.
        String flag = event[0];
        switch (flag){
            case "commit_personal_info_success" :
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public Object onPostExecut(String result) {
        switch (mark){
            case 0:
                customLoadingDialog.stopLoadingDialog();
                isFinishLoad = true;
                parseUpdate(result);
                // Success moves on to AgeActivity; this screen stays on the back stack until the
                // commit event finishes it.
                if("1".equals(code)){
                    intent = new Intent(this, AgeActivity.class);
                    intent.putExtra("token", token);
                    startActivity(intent);
                }else{
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
                message = "";
                code = "";
                break;
        }
        return null;
    }

    @Override
    public void onError(VolleyError error) {
        Toast.makeText(this, "请检查网络！", Toast.LENGTH_SHORT).show();
        customLoadingDialog.stopLoadingDialog();
        isFinishLoad = true;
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
        // Unregister and cancel so no event or reply reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        if(httpUtils != null){
            httpUtils.cancelRequest();
            httpUtils = null;
        }
        //请求已取消，不再显示加载对话框
        isFinishLoad = true;
    }

    /**
     * 解析提交个人信息
     * @param result
     */
    private void parseUpdate(String result) {
        // Absent or null keys leave code and message unchanged; a JSON error is only printed.
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            if(jsonObject.has("code") && !jsonObject.isNull("code")){
                code = jsonObject.getString("code");
            }
            if(jsonObject.has("message") && !jsonObject.isNull("message")){
                message = jsonObject.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
