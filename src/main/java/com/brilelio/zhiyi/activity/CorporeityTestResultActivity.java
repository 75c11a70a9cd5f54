/*
 * Shows the detail text of one of eight built-in constitution types, picked by the "id" extra, and
 * below it a grid of related videos fetched from the server. onCreate fills the text views from
 * the local table, then posts the id to "video/cookhealth". The reply arrives in onPostExecut,
 * which hands it to parseCorporeityVideo to fill the shared result fields and the video list
 * before building the grid adapter. A delayed task shows a loading dialog only if no reply or
 * error has set isFinishLoad within 500 ms. EventBus events update play counts in the grid, and
 * tapping a video opens VideoDetailActivity.
 */
package com.brilelio.zhiyi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.adapter.VideoListGridViewAdapter;
import com.brilelio.zhiyi.application.MyApplication;
import com.brilelio.zhiyi.bean.CorporeityTestResult;
import com.brilelio.zhiyi.bean.Video;
import com.brilelio.zhiyi.util.HttpUtils;
import com.brilelio.zhiyi.util.StringAsyncTask;
import com.brilelio.zhiyi.view.CustomGridView;
import com.brilelio.zhiyi.view.CustomLoadingDialog;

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

/**
 * Acts as its own click, grid item, HTTP callback and dialog cancel listener, so every callback
 * below runs against this instance's fields.
 */
public class CorporeityTestResultActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, StringAsyncTask, CustomLoadingDialog.OnDialogCancelListner {

    /**
     * Request parameters, reused and cleared before each post.
     */
    private Map<String, String> map = new HashMap<>();

    private Intent intent;

    private TextView tv_title, tv_more, tv_name, tv_description, tv_effect, tv_danger;

    private ImageView iv_return;

    private CustomGridView gv_video_list;

    private VideoListGridViewAdapter videoListGridViewAdapter;

    /**
     * Local lookup table, filled in onCreate with eight entries whose ids run from "1" to "8".
     */
    private List<CorporeityTestResult> listCorporeityTestResults = new ArrayList<>();

    private List<Video> listVideos = new ArrayList<>();

    private HttpUtils httpUtils;

    /**
     * Set true once the request has answered, failed or been abandoned, so the delayed loading
     * dialog is not shown afterwards.
     */
    private boolean isFinishLoad;

    private CustomLoadingDialog customLoadingDialog;

    /**
     * Tags which request the next onPostExecut belongs to; only 0 is handled, and any other value
     * makes the reply be ignored.
     */
    private int mark;

    /**
     * Filled by parseCorporeityVideo and read by onPostExecut; a key absent from the reply leaves
     * the previous value in place.
     */
    private String healthStatus;
    private String code;
    private String message;
    private String more;

    private void init() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_description = (TextView) findViewById(R.id.tv_description);
        tv_effect = (TextView) findViewById(R.id.tv_effect);
        tv_danger = (TextView) findViewById(R.id.tv_danger);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_more = (TextView) findViewById(R.id.tv_more);
        iv_return = (ImageView) findViewById(R.id.iv_return);

        iv_return.setOnClickListener(this);

        gv_video_list = (CustomGridView) findViewById(R.id.gv_video_list);
        gv_video_list.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corporeity_test_result);
        init();

        MyApplication.getInstance().addActivity(this);
        EventBus.getDefault().register(this);

        httpUtils = new HttpUtils(this, getClass().getSimpleName());

        customLoadingDialog = new CustomLoadingDialog(this, null);

        listCorporeityTestResults.add(new CorporeityTestResult("1", "阳虚体质", "手脚冰凉怕冷", "阳虚是指机体阳气虚衰，机能减退或衰弱，代谢活动减退，机体反应性低下，阳热不足的病理症状。此类体质人群容易出现耐夏不耐冬；易感风、寒、湿邪。", "总体特征：阳气不足，以畏寒怕冷、手足不温等虚寒表现为主要特征。形体特征：肌肉松软不实。", "阳虚发病常见面色苍白，气息微弱，体倦嗜卧，畏寒肢冷，或有肢体浮肿，舌淡胖嫩边有齿痕，苔淡白，脉沉微无力，同时并见各脏的相应病变而见不同症状，以心、脾、肾阳虚为常见。易患痰饮、肿胀、泄泻等病，耐夏不耐冬，易感风、寒、湿邪。"));
        listCorporeityTestResults.add(new CorporeityTestResult("2", "气虚体质", "疲倦乏力", "气虚是指当人体脏腑功能失调，气的化生不足时，易出现气虚表现。因此这类体质的人群容易不耐受风、寒、暑、湿邪。"
                , "总体特征：元气不足，以疲乏、气短、自汗等气虚表现为主要特征。形体特征：肌肉松软不实。", "气虚是一种多发证，因各种病因而发病，因心肺脾肾气虚部位不同而并见不同的症状。易患感冒、气虚眩晕、内脏下垂，平素抵抗力弱，妇女分娩后易患产后虚羸、产后目病等，病后康复缓慢。"));
        listCorporeityTestResults.add(new CorporeityTestResult("3", "湿热体质", "鼻部油腻或有酒糟鼻", "湿热是热与湿同时侵犯人体，或同时存在体内的病理变化，或因夏秋季节天热湿重，湿与热合并入侵人体，或可因湿久留不除而化热。因此这类体质人群对夏末秋初湿热气候，湿重或气温偏高环境较难适应。"
                , "总体特征：湿热内蕴，以面垢油光、口苦、苔黄腻等湿热表现为主要特征。形体特征：形体中等或偏瘦。", "湿热容易发热、身热不扬，头痛而重、身重而痛，口苦，胸痞，尿黄而短，舌质红，舌苔黄腻，脉濡数。具体表现因湿热所在不同的部位而有差别。"));
        listCorporeityTestResults.add(new CorporeityTestResult("4", "痰湿体质", "体胖或痰多", "痰湿是指人体津液的异常积留，是病理性的产物；因此这类体质的人群对夏末秋初湿热气候，湿重或气温偏高环境较难适应。"
                , "总体特征：湿热内蕴，以面垢油光、口苦、苔黄腻等湿热表现为主要特征。形体特征：形体中等或偏瘦。", "痰湿会导致脾胃功能失调、内分泌失调等，常随痰湿留滞部位不同而出现不同的症状。宜易患消渴、中风、胸痹等，对梅雨及湿重环境适应力差等。"));
        listCorporeityTestResults.add(new CorporeityTestResult("5", "气郁体质", "紧张焦虑或情绪低落", "气郁是由于长期情志不畅、气机郁滞而形成的以性格内向不稳定、忧郁脆弱、敏感多疑为主要表现的症状。因此这类体质人群对精神刺激适应能力较差；不适应阴雨天气。"
                , "总体特征：气机郁滞，以神情抑郁、忧虑脆弱等气郁表现为主要特征。形体特征：形体瘦者为多。", "气郁体质者的发病以肝为主，兼及心、胃、大肠、小肠。易伤情志及饮食，易产生气机不畅，现代研究此类体质易生肿瘤。"));
        listCorporeityTestResults.add(new CorporeityTestResult("6", "血瘀体质", "唇发紫或固定部位疼痛", "血淤是指中医辨证中的一种证型。血淤即血液运行不畅，有瘀血。血淤证可见于很多种疾病。因此这类体质的人群容易表现不耐受寒邪。"
                , "总体特征：血行不畅，以肤色晦黯、舌质紫黯等血瘀表现为主要特征。形体特征：胖瘦均见。", "血瘀宜血流不畅，运行受阻，郁积于经脉或器官之内呈凝滞状态，常随瘀血阻滞脏腑经络部位不同而出现不同的症状。容易患症瘕、痛症及血证等。"));
        listCorporeityTestResults.add(new CorporeityTestResult("7", "特禀体质", "情绪敏感或经常过敏", "特禀质又称特禀型生理缺陷、过敏。是指由于遗传因素和先天因素所造成的特殊状态的体质。因此这类体质人群适应能力差，如过敏体质者对易致过敏季节适应能力差，易引发宿疾。"
                , "总体特征：先天失常，以生理缺陷、过敏反应等为主要特征。形体特征：过敏体质者一般无特殊；先天禀赋异常者或有畸形，或有生理缺陷。", "特禀质因先天失常，以生理缺陷、过敏反应等为主要特征。从而易患哮喘、荨麻疹、花粉症及药物过敏等；遗传性疾病如血友病、先天愚型等；胎传性疾病如五迟、五软、解颅、胎惊等。"));
        listCorporeityTestResults.add(new CorporeityTestResult("8", "阴虚体质", "眼干口燥皮肤干", "阴虚体质是指当脏腑功能失调时，易出现体内阴液不足，阴虚生内热的证候，因此这种体质的人群耐冬不耐夏，不耐受暑、热、燥邪", "总体特征：阴液亏少，以口燥咽干、手足心热等虚热表现为主要特征。形体特征：体形偏瘦。"
                , "阴虚严重者可导致亡阴证，易患虚劳、失精、不寐等，耐冬不耐夏，不耐受暑、热、燥邪。此属体液大量消耗而表现出的阴津枯涸的病变，为危重证候，应及时予以滋阴补津。"));

        intent = getIntent();
        // The caller must supply an "id" extra. Without it, id is null and the comparison below
        // throws.
        String id = intent.getStringExtra("id");
        // Stops at the first matching entry; an id outside "1" to "8" matches nothing, so the text
        // views keep their layout contents.
        for (int i = 0; i < listCorporeityTestResults.size(); i++) {
            if (id.equals(listCorporeityTestResults.get(i).getId())) {
                tv_name.setText(listCorporeityTestResults.get(i).getName());
                tv_description.setText(listCorporeityTestResults.get(i).getDescription());
                tv_effect.setText(listCorporeityTestResults.get(i).getEffect());
                tv_danger.setText(listCorporeityTestResults.get(i).getDanger());
                break;
            }
        }

        map.clear();
        // The id sent to the server is the same one used for the local lookup, under the key
        // "healthStatus".
        map.put("healthStatus", id);
        httpUtils.post("video/cookhealth", map, this);

        mark = 0;
        isFinishLoad = false;
        // The Handler is created on the main thread, so the check runs there after 500 ms; a reply
        // that arrives sooner means the dialog is never shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishLoad) {
                    customLoadingDialog.startLoadingDialog(CorporeityTestResultActivity.this);
                }
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After unregistering, no more play-count events reach this destroyed activity.
        EventBus.getDefault().unregister(this);
        if (null != httpUtils) {
            httpUtils.cancelRequest();
            // Nulling the reference makes onDialogCancel skip the cancel call from here on.
            httpUtils = null;
        }
        //请求已取消，不再显示加载对话框
        isFinishLoad = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] strings) {
        // The first element names the event; for "update_play_number", element 1 is a video id and
        // element 2 is its new popular value.
        switch (strings[0]) {
            case "update_play_number":
                for (int i = 0; i < listVideos.size(); i++) {
                    // Only the first video with that id is updated, and the grid is refreshed
                    // right away; an unknown id changes nothing.
                    if (strings[1].equals(listVideos.get(i).getId())) {
                        listVideos.get(i).setPopular(strings[2]);
                        videoListGridViewAdapter.notifyDataSetChanged();
                        return;
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_return:
                finish();
                break;
        }
    }

    //进入视频
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        switch (adapterView.getId()) {
            case R.id.gv_video_list:
                intent = new Intent(this, VideoDetailActivity.class);
                // The position indexes listVideos, the same list the grid adapter was built from,
                // so it picks the tapped video.
                intent.putExtra("id", listVideos.get(position).getId());
                startActivity(intent);
                break;
        }
    }


    @Override
    public Object onPostExecut(String data) {
        switch (mark) {
            case 0:
                customLoadingDialog.stopLoadingDialog();
                // Marking the load finished here stops the delayed task from opening the dialog
                // after the reply has already arrived.
                isFinishLoad = true;

                parseCorporeityVideo(data);
                // Only code "1" counts as success. For example,
                // {"code":"1","more":"false","healthStatus":"X","data":[{"id":"5","title":"a"}]}
                // sets the title to X, hides tv_more and shows one video with id "5", title "a"
                // and empty image, description and popular.
                if ("1".equals(code)) {
                    if (listVideos.size() > 0) {
                    }
                    tv_title.setText(healthStatus);
                    // Values of more other than "true" or "false" leave tv_more's visibility
                    // unchanged.
                    if ("true".equals(more)) {
                        tv_more.setVisibility(View.VISIBLE);
                    } else if ("false".equals(more)) {
                        tv_more.setVisibility(View.INVISIBLE);
                    }
                    // The adapter is built only after parsing has filled listVideos, and only on
                    // success.
                    videoListGridViewAdapter = new VideoListGridViewAdapter(this, listVideos);
                    gv_video_list.setAdapter(videoListGridViewAdapter);
                } else {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
                //将信息复位
                message = "";
                // Clearing code means a later reply without a "code" key will not count as a
                // success.
                code = "";
                break;
        }
        return null;
    }

    @Override
    public void onError(VolleyError volleyError) {
        // Does the same as the success path, so the delayed dialog stays hidden, but shows no
        // message and leaves the grid empty.
        customLoadingDialog.stopLoadingDialog();
        isFinishLoad = true;
    }

    //解析数据
    private void parseCorporeityVideo(String data) {
        // A JSONException partway through stops the parse and is only logged; fields and videos
        // read before the failure are kept.
        try {
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("code") && !jsonObject.isNull("code")) {
                code = jsonObject.getString("code");
            }
            if (jsonObject.has("message") && !jsonObject.isNull("message")) {
                message = jsonObject.getString("message");
            }
            if (jsonObject.has("more") && !jsonObject.isNull("more")) {
                more = jsonObject.getString("more");
            }
            if (jsonObject.has("healthStatus") && !jsonObject.isNull("healthStatus")) {
                healthStatus = jsonObject.getString("healthStatus");
            }
            // Each element is appended to listVideos, which is not cleared first.
            if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int j = 0; j < jsonArray.length(); j++) {
                    String id = "", image = "", title = "", description = "", popular = "";
                    // A null array element still adds a Video, with every field left as an empty
                    // string.
                    if (!jsonArray.isNull(j)) {
                        JSONObject object = jsonArray.getJSONObject(j);
                        if (object.has("id") && !object.isNull("id")) {
                            id = object.getString("id");
                        }
                        if (object.has("image") && !object.isNull("image")) {
                            image = object.getString("image");
                        }
                        if (object.has("title") && !object.isNull("title")) {
                            title = object.getString("title");
                        }
                        if (object.has("description") && !object.isNull("description")) {
                            description = object.getString("description");
                        }
                        if (object.has("popular") && !object.isNull("popular")) {
                            popular = object.getString("popular");
                        }
                    }
                    // Missing or null keys in an element default to empty strings instead of
                    // failing the parse.
                    Video video = new Video(id, image, title, description, popular);
                    listVideos.add(video);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDialogCancel() {
        // Lets the user abandon the request by cancelling the dialog; after onDestroy the
        // reference is null and nothing is cancelled.
        if (null != httpUtils) {
            httpUtils.cancelRequest();
        }
    }
}
