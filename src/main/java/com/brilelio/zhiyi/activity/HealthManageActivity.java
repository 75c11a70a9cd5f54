/*
 * Shows a health summary screen: the user's cached nickname, avatar and constitution label, plus a
 * grid of videos and a grid of food materials fetched from the "summary/health" endpoint.
 * onCreate, the reload button and the "corporeity_test_success" event all post the same request
 * with an empty parameter map and set mark to 0; onPostExecut then clears both lists, fills them
 * through parseHealth and swaps in new adapters. Three panels (scroll_view, ll_loading,
 * ll_load_failure) are toggled so that exactly one is visible for loading, loaded and failed
 * states. EventBus registration in onCreate is paired with unregistering in onDestroy, which also
 * cancels the request and nulls httpUtils.
 */
package com.brilelio.zhiyi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.adapter.FoodMaterialListAdapter;
import com.brilelio.zhiyi.adapter.VideoListGridViewAdapter;
import com.brilelio.zhiyi.application.MyApplication;
import com.brilelio.zhiyi.bean.FoodMaterial;
import com.brilelio.zhiyi.bean.Video;
import com.brilelio.zhiyi.oldsport.ContentMoreActivity;
import com.brilelio.zhiyi.util.DpAndPxUtil;
import com.brilelio.zhiyi.util.HttpUtils;
import com.brilelio.zhiyi.util.SharedPreferencesUtil;
import com.brilelio.zhiyi.util.StringAsyncTask;
import com.brilelio.zhiyi.view.CustomGridView;
import com.brilelio.zhiyi.view.CustomLoadingDialog;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthManageActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, StringAsyncTask,
        CustomLoadingDialog.OnDialogCancelListner{
    /**
     * Null after onDestroy; the delayed reload and onDialogCancel check for null before using it.
     */
    private HttpUtils httpUtils;
    /**
     * Shared request parameters, cleared before every post so the summary request always goes out
     * with no parameters.
     */
    private Map<String,String> map = new HashMap<>();
    private CustomLoadingDialog customLoadingDialog;
    /**
     * Selects which response handler runs in onPostExecut; every request in this class sets it to
     * 0, the summary request.
     */
    private int mark;
    private LinearLayout ll_loading;
    private LinearLayout ll_load_failure;
    private TextView tv_reload;
    /**
     * code and message are filled by parseHealth and reset to empty after each response, so a "1"
     * from an earlier success cannot make a later response that lacks "code" look successful.
     */
    private String code = "";
    private String message = "";
    /**
     * Filled from the response's "searchKey" and never reset, so it keeps the last value received;
     * it is shown as the hot keyword and passed to SearchActivity.
     */
    private String searchKey = "";
    private String healthStatus = "";
    private String title = "";
    private String more = "";
    private List<Video> listVideos = new ArrayList<>();
    private List<FoodMaterial> listFoodMaterials = new ArrayList<>();
    private boolean isFinishLoad;
    /**
     * Reused for every navigation; each click assigns a fresh Intent before starting it.
     */
    private Intent intent;
    private LinearLayout ll_search;
    private LinearLayout ll_add_my_scheme;//添加我的方案
    private LinearLayout ll_add_more;
    private LinearLayout ll_more_recommend;
    private LinearLayout ll_sport_plan;
    private RelativeLayout rl_add_health_problem;
    private TextView tv_corporeity;//体质
    private RelativeLayout rl_yin_xv_ti_zhi;//阴虚体质
    private RelativeLayout rl_tan_shi_ti_zhi;//痰湿体质
    private RelativeLayout rl_xue_yv_ti_zhi;//血瘀体质
    private RelativeLayout rl_qi_xv_ti_zhi;//气虚体质
    private RelativeLayout rl_yang_xv_ti_zhi;//阳虚体质
    private RelativeLayout rl_shi_re_ti_zhi;//湿热体质
    private RelativeLayout rl_qi_yv_ti_zhi;//气郁体质
    private RelativeLayout rl_te_bing_ti_zhi;//特禀体质
    private RoundedImageView iv_avatar;
    private TextView tv_nickname;
    private TextView tv_hot_keyword;
    private ScrollView scroll_view;
    private CustomGridView gv_video_list;
    private CustomGridView gv_food_material_list;
    private VideoListGridViewAdapter videoListGridViewAdapter;
    private FoodMaterialListAdapter foodMaterialListAdapter;
    private TextView tv_start_test;
    private ImageView iv_return;
    /**
     * Must run after setContentView, since it looks up every view and routes all clicks to onClick
     * and both grids' item clicks to onItemClick.
     */
    private void init() {
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        ll_add_my_scheme = (LinearLayout) findViewById(R.id.ll_add_my_scheme);
        ll_add_more = (LinearLayout) findViewById(R.id.ll_add_more);
        ll_more_recommend = (LinearLayout) findViewById(R.id.ll_more_recommend);
        ll_sport_plan = (LinearLayout) findViewById(R.id.ll_sport_plan);

        ll_loading=(LinearLayout)findViewById(R.id.ll_loading);
        ll_load_failure=(LinearLayout)findViewById(R.id.ll_load_failure);

        ll_search.setOnClickListener(this);
        ll_add_my_scheme.setOnClickListener(this);
        ll_add_more.setOnClickListener(this);
        ll_more_recommend.setOnClickListener(this);
        ll_sport_plan.setOnClickListener(this);

        rl_add_health_problem = (RelativeLayout) findViewById(R.id.rl_add_health_problem);
        rl_yin_xv_ti_zhi = (RelativeLayout) findViewById(R.id.rl_yin_xv_ti_zhi);
        rl_tan_shi_ti_zhi = (RelativeLayout) findViewById(R.id.rl_tan_shi_ti_zhi);
        rl_xue_yv_ti_zhi = (RelativeLayout) findViewById(R.id.rl_xue_yv_ti_zhi);
        rl_qi_xv_ti_zhi = (RelativeLayout) findViewById(R.id.rl_qi_xv_ti_zhi);
        rl_yang_xv_ti_zhi = (RelativeLayout) findViewById(R.id.rl_yang_xv_ti_zhi);
        rl_shi_re_ti_zhi = (RelativeLayout) findViewById(R.id.rl_shi_re_ti_zhi);
        rl_qi_yv_ti_zhi = (RelativeLayout) findViewById(R.id.rl_qi_yv_ti_zhi);
        rl_te_bing_ti_zhi = (RelativeLayout) findViewById(R.id.rl_te_bing_ti_zhi);

        rl_add_health_problem.setOnClickListener(this);
        rl_yin_xv_ti_zhi.setOnClickListener(this);
        rl_tan_shi_ti_zhi.setOnClickListener(this);
        rl_xue_yv_ti_zhi.setOnClickListener(this);
        rl_qi_xv_ti_zhi.setOnClickListener(this);
        rl_yang_xv_ti_zhi.setOnClickListener(this);
        rl_shi_re_ti_zhi.setOnClickListener(this);
        rl_qi_yv_ti_zhi.setOnClickListener(this);
        rl_te_bing_ti_zhi.setOnClickListener(this);

        tv_hot_keyword = (TextView) findViewById(R.id.tv_hot_keyword);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_corporeity = (TextView) findViewById(R.id.tv_corporeity);
        tv_start_test = (TextView) findViewById(R.id.tv_start_test);
        tv_reload = (TextView) findViewById(R.id.tv_reload);
        tv_reload.setOnClickListener(this);

        tv_start_test.setOnClickListener(this);
        iv_return = (ImageView) findViewById(R.id.iv_return);
        iv_return.setOnClickListener(this);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        gv_video_list = (CustomGridView) findViewById(R.id.gv_video_list);
        gv_food_material_list=(CustomGridView)findViewById(R.id.gv_food_material_list);
        gv_video_list.setOnItemClickListener(this);
        gv_food_material_list.setOnItemClickListener(this);
        iv_avatar = (RoundedImageView) findViewById(R.id.iv_avatar);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_manage);
        init();
        MyApplication.getInstance().addActivity(this);
        //注册事件
        EventBus.getDefault().register(this);
        // Created before any post below; the class simple name is passed along with the activity.
        httpUtils=new HttpUtils(this,getClass().getSimpleName());
        customLoadingDialog=new CustomLoadingDialog(this,null);
        tv_nickname.setText(SharedPreferencesUtil.getString(this, "user_info", "nickname"));
        // Maps the cached health_status code to a label, so a code outside "1" to "8" shows the
        // "not tested" text.
        tv_corporeity.setText(getHealthStatusName(SharedPreferencesUtil.getString(this, "user_info", "health_status")));
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getString(this, "user_info", "avatar"))){
            // Loads the cached avatar URL into a 70dp square, center-cropped; the default avatar
            // shows while loading and on failure, and also when no URL is cached.
            Picasso.with(this).load(SharedPreferencesUtil.getString(this, "user_info", "avatar"))
                    .resize(DpAndPxUtil.dp2px(this,70),DpAndPxUtil.dp2px(this,70))
                    .centerCrop()
                    .placeholder(R.drawable.p_avatar)
                    .error(R.drawable.p_avatar)
                    .into(iv_avatar);
        }else {
            iv_avatar.setImageResource(R.drawable.p_avatar);
        }//首次加载数据
        map.clear();
        // The request starts before the panels switch to the loading state; the result arrives
        // through onPostExecut or onError.
        httpUtils.post("summary/health",map,this);
        mark=0;
        //显示加载中
        scroll_view.setVisibility(View.GONE);
        ll_loading.setVisibility(View.VISIBLE);
        ll_load_failure.setVisibility(View.GONE);
    }
    /**
     * Runs on the main thread because it updates views. data[0] is the event name; for
     * "update_play_number", data[1] is a video id and data[2] the new popular value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] data) {
        switch (data[0]){
            case "corporeity_test_success":
                // After a new constitution test the label is refreshed from the cache and the
                // summary is refetched, since its lists can change with the new status.
                tv_corporeity.setText(getHealthStatusName(SharedPreferencesUtil.getString(this, "user_info", "health_status")));
                map.clear();
                httpUtils.post("summary/health", map, this);
                mark=0;
                break;
            case "update_play_number":
                for (int i=0;i<listVideos.size();i++){
                    // Only the first video with a matching id is updated before the loop stops; if
                    // no video matches, nothing changes.
                    if (data[1].equals(listVideos.get(i).getId())){
                        listVideos.get(i).setPopular(data[2]);
                        videoListGridViewAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_test:
                intent = new Intent(HealthManageActivity.this, CorporeityIdentifyActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_return:
                finish();
                break;

            case R.id.rl_add_health_problem:
                Toast.makeText(HealthManageActivity.this, "暂未实现", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_search:
                intent = new Intent(HealthManageActivity.this, SearchActivity.class);
                intent.putExtra("from_source",getClass().getSimpleName());
                intent.putExtra("keywords",searchKey);
                startActivity(intent);
                break;
            case R.id.ll_add_my_scheme:
                Toast.makeText(HealthManageActivity.this, "暂未实现", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_add_more:
                Toast.makeText(HealthManageActivity.this, "暂未实现", Toast.LENGTH_SHORT).show();
                break;
            // Closes this screen and then posts a "discover" event for another subscriber to
            // handle.
            case R.id.ll_more_recommend:
                finish();
                EventBus.getDefault().post(new String[]{"discover"});
                break;
            case R.id.ll_sport_plan:
                intent = new Intent(HealthManageActivity.this, ContentMoreActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_yin_xv_ti_zhi:
                intent = new Intent(HealthManageActivity.this, CorporeityTestResultActivity.class);
                // Each constitution tile passes the same code that getHealthStatusName maps to its
                // label, here "8" for 阴虚体质; the other tiles follow the same table.
                intent.putExtra("id","8");
                startActivity(intent);
                break;
            case R.id.rl_tan_shi_ti_zhi:
                intent = new Intent(HealthManageActivity.this, CorporeityTestResultActivity.class);
                intent.putExtra("id","4");
                startActivity(intent);
                break;
            case R.id.rl_xue_yv_ti_zhi:
                intent = new Intent(HealthManageActivity.this, CorporeityTestResultActivity.class);
                intent.putExtra("id","6");
                startActivity(intent);
                break;
            case R.id.rl_qi_xv_ti_zhi:
                intent = new Intent(HealthManageActivity.this, CorporeityTestResultActivity.class);
                intent.putExtra("id","2");
                startActivity(intent);
                break;
            case R.id.rl_yang_xv_ti_zhi:
                intent = new Intent(HealthManageActivity.this, CorporeityTestResultActivity.class);
                intent.putExtra("id","1");
                startActivity(intent);
                break;
            case R.id.rl_shi_re_ti_zhi:
                intent = new Intent(HealthManageActivity.this, CorporeityTestResultActivity.class);
                intent.putExtra("id","3");
                startActivity(intent);
                break;
            case R.id.rl_qi_yv_ti_zhi:
                intent = new Intent(HealthManageActivity.this, CorporeityTestResultActivity.class);
                intent.putExtra("id","5");
                startActivity(intent);
                break;
            case R.id.rl_te_bing_ti_zhi:
                intent = new Intent(HealthManageActivity.this, CorporeityTestResultActivity.class);
                intent.putExtra("id","7");
                startActivity(intent);
                break;
            case R.id.tv_reload:
                //延迟一秒后重新加载数据
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // onDestroy nulls httpUtils, so a reload that fires after the screen
                        // closes returns instead of posting through a cancelled helper.
                        if (httpUtils==null){//页面已销毁
                            return;
                        }
                        map.clear();
                        httpUtils.post("summary/health",map,HealthManageActivity.this);
                        mark=0;
                    }
                },1000);
                scroll_view.setVisibility(View.GONE);
                ll_loading.setVisibility(View.VISIBLE);
                ll_load_failure.setVisibility(View.GONE);
                break;
        }

    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()){
            case R.id.gv_video_list:
                intent=new Intent(this,VideoDetailActivity.class);
                intent.putExtra("id",listVideos.get(position).getId());
                startActivity(intent);
                break;
            case R.id.gv_food_material_list:
                intent=new Intent(this,MedicineDetailActivity.class);
                intent.putExtra("id",listFoodMaterials.get(position).getId());
                intent.putExtra("name",listFoodMaterials.get(position).getName());
                startActivity(intent);
                break;
        }
    }
    /**
     * Handles every successful HTTP response. Lists are cleared first so a reload replaces the
     * items instead of appending to them. A code other than "1", including the empty code left
     * when parsing fails, shows the message as a toast and the failure panel.
     */
    @Override
    public Object onPostExecut(String result) {
        if (mark==0){
            listVideos.clear();
            listFoodMaterials.clear();
            parseHealth(result);
            if ("1".equals(code)){
                tv_hot_keyword.setText(searchKey);
                // New adapters are built on each success; the play-count event later notifies the
                // video adapter created here.
                videoListGridViewAdapter = new VideoListGridViewAdapter(this,listVideos);
                gv_video_list.setAdapter(videoListGridViewAdapter);
                foodMaterialListAdapter = new FoodMaterialListAdapter(this,listFoodMaterials);
                gv_food_material_list.setAdapter(foodMaterialListAdapter);
                scroll_view.setVisibility(View.VISIBLE);
                ll_loading.setVisibility(View.GONE);
                ll_load_failure.setVisibility(View.GONE);
            }else {
                Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
                scroll_view.setVisibility(View.GONE);
                ll_loading.setVisibility(View.GONE);
                ll_load_failure.setVisibility(View.VISIBLE);
            }
            // Reset so the next response is judged only on its own fields.
            message="";
            code="";
        }
        return null;
    }
    @Override
    public void onError(VolleyError volleyError) {
        scroll_view.setVisibility(View.GONE);
        ll_loading.setVisibility(View.GONE);
        ll_load_failure.setVisibility(View.VISIBLE);
    }
    /**
     * Turns a status code into a display label; "0" and any unknown value both give the "not
     * tested" label.
     */
    private String getHealthStatusName(String healthStatus){
        switch (healthStatus){
            case "0":
                return "当前未测试体质";
            case "1":
                return "阳虚体质";
            case "2":
                return "气虚体质";
            case "3":
                return "湿热体质";
            case "4":
                return "痰湿体质";
            case "5":
                return "气郁体质";
            case "6":
                return "血瘀体质";
            case "7":
                return "特禀体质";
            case "8":
                return "阴虚体质";
            default:
                return "当前未测试体质";
        }
    }
    @Override
    public void onDialogCancel() {
        if (httpUtils!=null){
            httpUtils.cancelRequest();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //反注册事件
        EventBus.getDefault().unregister(this);
        // Cancelling prevents a late response from updating views of a destroyed activity, and
        // nulling makes the pending reload runnable stop.
        if (httpUtils!=null){
            httpUtils.cancelRequest();
            httpUtils=null;
        }
    }
    /**
     * Fills code, message, searchKey and both lists from the response; a key that is missing or
     * null leaves the earlier value of that field. On malformed JSON the stack trace is printed
     * and parsing stops, so items already added stay in the lists and code may still be empty.
     */
    private void parseHealth(String jsonString) {
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.has("code") && !jsonObject.isNull("code")){
                code = jsonObject.getString("code");
            }
            if (jsonObject.has("message") && !jsonObject.isNull("message")){
                message = jsonObject.getString("message");
            }
            if (jsonObject.has("searchKey") && !jsonObject.isNull("searchKey")){
                searchKey = jsonObject.getString("searchKey");
            }
            if (jsonObject.has("healthStatus") && !jsonObject.isNull("healthStatus")){
                healthStatus = jsonObject.getString("healthStatus");
            }
            if (jsonObject.has("cooks") && !jsonObject.isNull("cooks")){
                JSONObject jsonObject_cooks = jsonObject.getJSONObject("cooks");
                if (jsonObject_cooks.has("title") && !jsonObject_cooks.isNull("title")){
                    title = jsonObject_cooks.getString("title");
                }
                if (jsonObject_cooks.has("more") && !jsonObject_cooks.isNull("more")){
                    more = jsonObject_cooks.getString("more");
                }
                if (jsonObject_cooks.has("data") && !jsonObject_cooks.isNull("data")){
                    JSONArray jsonArray_data = jsonObject_cooks.getJSONArray("data");
                    for (int i=0;i<jsonArray_data.length();i++){
                        String id = "";
                        String image = "";
                        String title = "";// 标题
                        String description = "";// 描述
                        String popular = "";// 播放量
                        // A null array entry still adds a Video with all fields empty, so grid
                        // positions stay aligned with the array. For example,
                        // {"code":"1","cooks":{"data":[{"id":"9"},null]}} gives two videos: the
                        // first with id "9", the second fully empty.
                        if (!jsonArray_data.isNull(i)){
                            JSONObject jsonObject_data = jsonArray_data.getJSONObject(i);
                            if (jsonObject_data.has("id") && !jsonObject_data.isNull("id"))
                                id = jsonObject_data.getString("id");
                            if (jsonObject_data.has("image") && !jsonObject_data.isNull("image"))
                                image = jsonObject_data.getString("image");
                            if (jsonObject_data.has("title") && !jsonObject_data.isNull("title"))
                                title = jsonObject_data.getString("title");
                            if (jsonObject_data.has("description") && !jsonObject_data.isNull("description"))
                                description = jsonObject_data.getString("description");
                            if (jsonObject_data.has("popular") && !jsonObject_data.isNull("popular"))
                                popular = jsonObject_data.getString("popular");
                        }
                        Video video=new Video(id,image,title,description,popular);
                        listVideos.add(video);
                    }
                }
            }
            if (jsonObject.has("herb") && !jsonObject.isNull("herb")){
                JSONArray jsonArray_herb = jsonObject.getJSONArray("herb");
                for (int i=0;i<jsonArray_herb.length();i++){
                    String id = "";
                    String name = "";// 药膳名称
                    String icon = "";// 药膳图标
                    String effect = "";// 药膳功效
                    // As with videos, a null entry still becomes a FoodMaterial with empty fields,
                    // so onItemClick positions match the array.
                    if (!jsonArray_herb.isNull(i)){
                        JSONObject jsonObject_herb = jsonArray_herb.getJSONObject(i);
                        if (jsonObject_herb.has("id") && !jsonObject_herb.isNull("id"))
                            id = jsonObject_herb.getString("id");
                        if (jsonObject_herb.has("name") && !jsonObject_herb.isNull("name"))
                            name = jsonObject_herb.getString("name");
                        if (jsonObject_herb.has("icon") && !jsonObject_herb.isNull("icon"))
                            icon = jsonObject_herb.getString("icon");
                        if (jsonObject_herb.has("effect") && !jsonObject_herb.isNull("effect"))
                            effect = jsonObject_herb.getString("effect");
                    }
                    FoodMaterial foodMaterial=new FoodMaterial(id,name,icon,effect);
                    listFoodMaterials.add(foodMaterial);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
