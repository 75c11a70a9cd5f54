/*
 * Loads the current user's info from user/info once on creation and shows the returned health
 * value in a text view. The request goes through HttpUtils with this activity as callback.
 * onPostExecut parses code, message and health into fields, then either shows the value or toasts
 * the message. A loading dialog appears only if the reply takes longer than 500 ms, gated by
 * isFinishLoad, which the reply, an error and onDestroy all set to true.
 */
package com.brilelio.zhiyi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MyHealthValueActivity extends Activity implements View.OnClickListener,StringAsyncTask,
        CustomLoadingDialog.OnDialogCancelListner{

    private Intent intent;
    private Map<String,String> map = new HashMap<>();

    /**
     * onPostExecut handles only value 0, the user-info request.
     */
    private int mark;//表示请求的类别
    private boolean isFinishLoad;//是否完成接口和执行框关闭
    //声明返回信息
    private String code,message,nickName,health,avatar,isVip,expire;

    private HttpUtils httpUtils;
    private CustomLoadingDialog customLoadingDialog;

    private ImageView iv_return;
    private LinearLayout ll;
    private TextView tv_health_value;

    private void init(){
        ll = (LinearLayout)findViewById(R.id.ll);
        ll.setOnClickListener(this);

        tv_health_value = (TextView)findViewById(R.id.tv_health_value);

        iv_return = (ImageView)findViewById(R.id.iv_return);
        iv_return.setOnClickListener(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_health_value);

        init();//控件初始化

        //加入Activity管理栈
        MyApplication.getInstance().addActivity(this);

        //初始化网络请求和加载框
        httpUtils = new HttpUtils(this,this.getClass().getSimpleName());
        customLoadingDialog = new CustomLoadingDialog(this,null);

        //请求显示用户信息
        map.clear();
        httpUtils.post("user/info",map,this);
        mark = 0;
        // Reset before scheduling the delayed dialog, so the runnable opens it only if no reply or
        // error has arrived within 500 ms.
        isFinishLoad = false;
        new Handler().postDelayed(new Runnable(){//延迟500毫秒出现
            @Override
            public void run() {
                if(!isFinishLoad) customLoadingDialog.startLoadingDialog(MyHealthValueActivity.this);
            }
        },500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_return:
                finish();
                break;
            case R.id.ll:
                Toast.makeText(this,"暂未实现",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public Object onPostExecut(String result) {
        switch (mark){
            case 0://显示用户信息
                customLoadingDialog.stopLoadingDialog();//关闭加载框
                isFinishLoad = true;

                parseInfo(result);//解析信息

                // The value is shown only when code is "1". If the reply lacked health, the field
                // keeps its previous value, which is null on the first load, and the text then
                // ends in null.
                if("1".equals(code)){
                    tv_health_value.setText("我的健康值："+health);
                }else{
                    Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
                }

                // Cleared after use so a later parse that lacks these keys does not reuse them.
                message = "";
                code = "";
                break;
        }
        return null;
    }

    @Override
    public void onError(VolleyError error) {
        // Only closes the dialog and sets the flag; the text view is left unchanged and no message
        // is shown.
        customLoadingDialog.stopLoadingDialog();//关闭加载框
        isFinishLoad = true;
    }

    @Override
    public void onDialogCancel() {
        //取消请求
        if(httpUtils!=null) httpUtils.cancelRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //取消请求
        if(httpUtils!=null){
            // Nulled so that onDialogCancel skips cancelling after destruction.
            httpUtils.cancelRequest();
            httpUtils = null;
        }
        //请求已取消，不再显示加载对话框
        isFinishLoad = true;
    }

    //解析信息
    private void parseInfo(String result){
        // Missing or null keys leave the fields untouched, and malformed JSON is only logged, so
        // onPostExecut then compares whatever code already held against "1".
        try {
            JSONObject jsonObject = new JSONObject(result);

            if(jsonObject.has("code")&&!jsonObject.isNull("code")){
                code = jsonObject.getString("code");
            }
            if(jsonObject.has("message")&&!jsonObject.isNull("message")){
                message = jsonObject.getString("message");
            }
            if(jsonObject.has("health")&&!jsonObject.isNull("health")){
                health = jsonObject.getString("health");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
