/*
 * Shows one herb's detail screen: it posts the id from the launching Intent to "herb/detail",
 * parses the JSON reply into fields and two lists, and binds them to a property list and a video
 * grid. The screen has three states: loading, content (scroll view) and failure. onCreate and the
 * reload button enter the loading state, and onPostExecut or onError leave it. The video list is
 * shared with an EventBus subscriber that patches play counts in place and refreshes the grid
 * adapter. onDestroy nulls httpUtils, and delayed or late callbacks check for that.
 */
package com.brilelio.zhiyi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.adapter.MedicinePropertyListAdapter;
import com.brilelio.zhiyi.adapter.VideoListGridViewAdapter;
import com.brilelio.zhiyi.application.MyApplication;
import com.brilelio.zhiyi.bean.MedicineProperty;
import com.brilelio.zhiyi.bean.Video;
import com.brilelio.zhiyi.util.DpAndPxUtil;
import com.brilelio.zhiyi.util.HttpUtils;
import com.brilelio.zhiyi.util.ScreenWidthAndHeightUtil;
import com.brilelio.zhiyi.util.StringAsyncTask;
import com.brilelio.zhiyi.view.CustomGridView;
import com.brilelio.zhiyi.view.CustomListView;
import com.brilelio.zhiyi.view.CustomLoadingDialog;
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

/*
 * 药材详情activity
 */

public class MedicineDetailActivity extends Activity implements View.OnClickListener
        , AdapterView.OnItemClickListener,
        StringAsyncTask, CustomLoadingDialog.OnDialogCancelListner {

    private ImageView iv_return;

    private ImageView iv_medicine;

    private TextView tv_title;
    private TextView tv_add_to_plan;

    private TextView tv_name;
    private TextView tv_spelling;

    private ScrollView scroll_view;
    private CustomListView lv_medicine_property_list;

    private TextView tv_video_title;
    private TextView tv_more;

    private CustomGridView gv_video_list;

    private LinearLayout ll_loading;
    private LinearLayout ll_load_failure;
    private CustomLoadingDialog customLoadingDialog;

    private TextView tv_reload;

    private VideoListGridViewAdapter videoListGridViewAdapter;
    private MedicinePropertyListAdapter medicinePropertyListAdapter;

    private HttpUtils httpUtils;
    /**
     * Request parameters, reused for every post and cleared before each so only the current id is
     * sent.
     */
    private Map<String,String> map=new HashMap<String,String>();
    /**
     * Holds the launching Intent at first, but onItemClick overwrites it with the outgoing video
     * Intent.
     */
    private Intent intent;

    /**
     * Tags which request the next response belongs to; onPostExecut handles a response only when
     * this is 0, and both places that post herb/detail set it to 0.
     */
    private int mark;
    /**
     * Status from the last parsed reply; "1" selects the success branch, and it is reset to ""
     * after each response so a later reply without a code cannot reuse an old success.
     */
    private String code="";
    private String message="";
    private String name="";
    private String effect="";
    private String icon="";
    private String pinyin="";
    private String cover="";
    private String title="";
    /**
     * The recommend block's "more" flag as text; only the exact strings "true" and "false" change
     * tv_more's visibility.
     */
    private String more="";

    /**
     * Filled by parseDetail and passed by reference to the adapters, so later edits to these lists
     * show after notifyDataSetChanged.
     */
    private List<MedicineProperty> listMedicinePropertys=new ArrayList<MedicineProperty>();
    private List<Video> listVideos=new ArrayList<Video>();

    private boolean isFinishLoad;

    /**
     * Looks up every view and wires the click listeners; it must run after setContentView, because
     * findViewById needs the inflated layout.
     */
    private void init(){
        ll_loading=(LinearLayout)findViewById(R.id.ll_loading);
        ll_load_failure=(LinearLayout)findViewById(R.id.ll_load_failure);

        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_add_to_plan=(TextView)findViewById(R.id.tv_add_to_plan);
        tv_name=(TextView)findViewById(R.id.tv_name);
        tv_spelling=(TextView)findViewById(R.id.tv_spelling);

        tv_video_title=(TextView)findViewById(R.id.tv_video_title);
        tv_more=(TextView)findViewById(R.id.tv_more);

        tv_reload=(TextView)findViewById(R.id.tv_reload);
        tv_reload.setOnClickListener(this);

        tv_add_to_plan.setOnClickListener(this);
        tv_more.setOnClickListener(this);

        iv_return=(ImageView)findViewById(R.id.iv_return);
        iv_medicine=(ImageView)findViewById(R.id.iv_medicine);
        iv_return.setOnClickListener(this);

        scroll_view=(ScrollView)findViewById(R.id.scroll_view);
        lv_medicine_property_list=(CustomListView) findViewById(R.id.lv_medicine_property_list);
        gv_video_list=(CustomGridView)findViewById(R.id.gv_video_list);
        gv_video_list.setOnItemClickListener(this);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_detail);

        init();
        MyApplication.getInstance().addActivity(this);
        // Registration is paired with the unregister in onDestroy; without that the bus would keep
        // delivering events to a finished activity.
        EventBus.getDefault().register(this);

        httpUtils=new HttpUtils(this,MedicineDetailActivity.this.getClass().getSimpleName());
        customLoadingDialog=new CustomLoadingDialog(this,null);

        intent=getIntent();
        String id=intent.getStringExtra("id");
        // The name from the Intent fills the header and name label at once, before any network
        // reply arrives.
        String name=intent.getStringExtra("name");

        tv_title.setText(name);
        tv_name.setText(name);

        map.clear();
        map.put("id",id);
        httpUtils.post("herb/detail",map,MedicineDetailActivity.this);

        // Enter the loading state: only ll_loading is visible until a reply or an error arrives.
        mark=0;
        scroll_view.setVisibility(View.GONE);
        ll_loading.setVisibility(View.VISIBLE);
        ll_load_failure.setVisibility(View.GONE);

        // Runs from the view's message queue, so the size is applied after onCreate returns. Width
        // is the screen minus 30dp and height keeps a 660:420 ratio. For example, a 1080 px screen
        // at density 3 gives 1080-90=990 wide and 990*420/660=630 high; the multiply comes before
        // the integer divide to keep precision.
        iv_medicine.post(new Runnable() {
            @Override
            public void run() {
                //屏幕宽度减去padding
                LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(
                        ScreenWidthAndHeightUtil.getScreenWidth(MedicineDetailActivity.this)-
                                DpAndPxUtil.dp2px(MedicineDetailActivity.this,30),
                        (ScreenWidthAndHeightUtil.getScreenWidth(MedicineDetailActivity.this)-
                                DpAndPxUtil.dp2px(MedicineDetailActivity.this,30))*420/660);
                layoutParams.gravity=Gravity.CENTER_HORIZONTAL;
                layoutParams.topMargin=DpAndPxUtil.dp2px(MedicineDetailActivity.this,15);
                iv_medicine.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * EventBus接收方法。相当于广播，当其它页面post（发送）出此对象后，这里接收到该对象
     *
     * @param args
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] args){
        // args[0] names the event; for "update_play_number", args[1] is a video id and args[2] the
        // new popular value.
        switch (args[0]) {
            case "update_play_number":
                //刷新播放次数
                for (int i = 0; i < listVideos.size(); i++) {
                    // Only the first video with a matching id is updated, then the loop stops.
                    if (args[1].equals(listVideos.get(i).getId())) {
                        listVideos.get(i).setPopular(args[2]);
                        videoListGridViewAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_return:
                finish();
                break;
            case R.id.tv_add_to_plan:
                Toast.makeText(this,"添加到计划",Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_reload:
                // The loading view shows at once, but the retry posts after 1000 ms. If onDestroy
                // ran during the wait, httpUtils is null and the retry is dropped.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(httpUtils==null){//页面已销毁
                            return;
                        }
                        map.clear();
                        // Reads the id from getIntent() and not from the intent field, because
                        // onItemClick may have replaced that field with a VideoDetailActivity
                        // Intent.
                        map.put("id",getIntent().getStringExtra("id"));
                        httpUtils.post("herb/detail",map,MedicineDetailActivity.this);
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
        }

    }

    @Override
    public Object onPostExecut(String result) {
        // Replies for any other mark value fall through and only return null.
        if(mark==0){
            parseDetail(result);
            if("1".equals(code)){
                tv_spelling.setText("["+pinyin+"]");
                if(!TextUtils.isEmpty(cover)){
                    // The decode size equals the layout size set in onCreate, so centerCrop fills
                    // the 660:420 box. The placeholder is shown while loading and again on a load
                    // error; an empty cover uses the same drawable directly.
                    Picasso.with(this).load(cover).resize(ScreenWidthAndHeightUtil.getScreenWidth(this)-
                            DpAndPxUtil.dp2px(this,30),
                            (ScreenWidthAndHeightUtil.getScreenWidth(this)-
                                    DpAndPxUtil.dp2px(this,30))*420/660)
                            .centerCrop()
                            .placeholder(R.drawable.p_loading_logo_660_420)
                            .error(R.drawable.p_loading_logo_660_420)
                            .into(iv_medicine);
                }else{
                    iv_medicine.setImageResource(R.drawable.p_loading_logo_660_420);
                }


                // New adapters are built over the shared lists on every successful reply, instead
                // of reusing the ones from an earlier reply.
                medicinePropertyListAdapter=new MedicinePropertyListAdapter(this,listMedicinePropertys);
                lv_medicine_property_list.setAdapter(medicinePropertyListAdapter);

                tv_video_title.setText(title);
                // Any other value, including an empty one, leaves tv_more as it was.
                if("true".equals(more)){
                    tv_more.setVisibility(View.VISIBLE);
                }else if("false".equals(more)){
                    tv_more.setVisibility(View.INVISIBLE);
                }
                videoListGridViewAdapter=new VideoListGridViewAdapter(this,listVideos);
                gv_video_list.setAdapter(videoListGridViewAdapter);

                scroll_view.setVisibility(View.VISIBLE);
                ll_loading.setVisibility(View.GONE);
                ll_load_failure.setVisibility(View.GONE);
            }else{
                // On a non-"1" code the server message is toasted and the failure view offers
                // tv_reload.
                Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
                scroll_view.setVisibility(View.GONE);
                ll_loading.setVisibility(View.GONE);
                ll_load_failure.setVisibility(View.VISIBLE);
            }
            // Cleared after both branches so the next reply is judged only by its own fields.
            code="";
            message="";

        }
        return null;
    }

    @Override
    public void onError(VolleyError volleyError) {
        // A transport error shows the failure view without a toast and leaves the parsed fields as
        // they are.
        scroll_view.setVisibility(View.GONE);
        ll_loading.setVisibility(View.GONE);
        ll_load_failure.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDialogCancel() {
        //取消请求
        if(httpUtils!=null) httpUtils.cancelRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //反注册EventBus
        EventBus.getDefault().unregister(this);
        if(httpUtils!=null){
            // Cancels any in-flight request before the reference is dropped. The null value is
            // what the delayed reload and onDialogCancel test for.
            httpUtils.cancelRequest();
            httpUtils=null;
        }
    }

    /**
     * Each key is read only when present and not JSON null; otherwise the field keeps its earlier
     * value. A JSONException is printed and stops parsing: values already set stay, and if "code"
     * was not read yet it stays "", so onPostExecut takes the failure branch.
     */
    private void parseDetail(String result){
        try {
            JSONObject jsonObject=new JSONObject(result);
            if(jsonObject.has("code")&&!jsonObject.isNull("code")){
                code=jsonObject.getString("code");
            }
            if(jsonObject.has("message")&&!jsonObject.isNull("message")){
                message=jsonObject.getString("message");
            }
            if(jsonObject.has("name")&&!jsonObject.isNull("name")){
                name=jsonObject.getString("name");
            }
            if(jsonObject.has("effect")&&!jsonObject.isNull("effect")){
                effect=jsonObject.getString("effect");
            }
            if(jsonObject.has("pinyin")&&!jsonObject.isNull("pinyin")){
                pinyin=jsonObject.getString("pinyin");
            }
            if(jsonObject.has("icon")&&!jsonObject.isNull("icon")){
                icon=jsonObject.getString("icon");
            }
            if(jsonObject.has("cover")&&!jsonObject.isNull("cover")){
                cover=jsonObject.getString("cover");
            }
            if(jsonObject.has("attrs")&&!jsonObject.isNull("attrs")){
                JSONArray jsonArray=jsonObject.getJSONArray("attrs");
                for(int i=0;i<jsonArray.length();i++){
                    String key="";
                    String value="";
                    // A null array slot still adds an entry, with an empty key and value, so the
                    // list length equals the array length.
                    if(!jsonArray.isNull(i)){
                        JSONObject attrJson=jsonArray.getJSONObject(i);
                        if(attrJson.has("key")&&!attrJson.isNull("key")){
                            key=attrJson.getString("key");
                        }
                        if(attrJson.has("value")&&!attrJson.isNull("value")){
                            value=attrJson.getString("value");
                        }
                    }
                    MedicineProperty medicineProperty=new MedicineProperty(key,value);
                    listMedicinePropertys.add(medicineProperty);
                }

            }
            if(jsonObject.has("recommend")&&!jsonObject.isNull("recommend")){
                // "recommend" must be an object with an optional title, an optional more flag and
                // a "data" array of videos.
                JSONObject recommend=jsonObject.getJSONObject("recommend");
                if(recommend.has("title")&&!recommend.isNull("title")){
                    title=recommend.getString("title");
                }
                if(recommend.has("more")&&!recommend.isNull("more")){
                    more=recommend.getString("more");
                }
                if(recommend.has("data")&&!recommend.isNull("data")){
                    JSONArray jsonArray=recommend.getJSONArray("data");
                    for(int i=0;i<jsonArray.length();i++){
                        String id="";
                        String image="";
                        // This local shadows the title field; inside the loop "title" means the
                        // video's title, while the field keeps the recommend block's title.
                        String title="";
                        String description="";
                        String popular="";
                        if(!jsonArray.isNull(i)){
                            JSONObject videoJson=jsonArray.getJSONObject(i);
                            if(videoJson.has("id")&&!videoJson.isNull("id")){
                                id=videoJson.getString("id");
                            }
                            if(videoJson.has("image")&&!videoJson.isNull("image")){
                                image=videoJson.getString("image");
                            }
                            if(videoJson.has("title")&&!videoJson.isNull("title")){
                                title=videoJson.getString("title");
                            }
                            if(videoJson.has("description")&&!videoJson.isNull("description")){
                                description=videoJson.getString("description");
                            }
                            if(videoJson.has("popular")&&!videoJson.isNull("popular")){
                                popular=videoJson.getString("popular");
                            }
                        }
                        // As with attrs, a null slot yields a Video with all fields empty.
                        Video video=new Video(id,image,title,description,popular);
                        listVideos.add(video);
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
