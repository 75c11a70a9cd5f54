/*
 * Shows one recipe video screen. It loads the detail for the intent's "id" from "video/cookdetail"
 * and parses the JSON into fields and two lists, then fills the views and sets up the player. A
 * single `mark` field records which request is pending: 0 for detail, 1 for praise, 2 for collect.
 * onPostExecut and onError read it to choose the parser and branch, so `mark` is set with every
 * post. The shared `code` and `message` fields are filled by the parsers and cleared after each
 * response. updateUI picks the play source from the stored VIP flag and the free and trial values,
 * and the controller's onStart gates playback through playCheck. A "pay_success" event reloads the
 * detail.
 */
package com.brilelio.zhiyi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.adapter.FoodMaterialListAdapter;
import com.brilelio.zhiyi.adapter.VideoListGridViewAdapter;
import com.brilelio.zhiyi.application.MyApplication;
import com.brilelio.zhiyi.bean.Doctor;
import com.brilelio.zhiyi.bean.FoodMaterial;
import com.brilelio.zhiyi.bean.Video;
import com.brilelio.zhiyi.player.AndroidMediaPlayer;
import com.brilelio.zhiyi.player.MyStandardVideoController;
import com.brilelio.zhiyi.util.DpAndPxUtil;
import com.brilelio.zhiyi.util.HttpUtils;
import com.brilelio.zhiyi.util.NetStatusUtils;
import com.brilelio.zhiyi.util.ScreenWidthAndHeightUtil;
import com.brilelio.zhiyi.util.SharedPreferencesUtil;
import com.brilelio.zhiyi.util.StringAsyncTask;
import com.brilelio.zhiyi.view.CustomGridView;
import com.brilelio.zhiyi.view.CustomLoadingDialog;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.dueeeke.videoplayer.player.PlayerConfig;
import com.dueeeke.videoplayer.util.PlayerConstants;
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

/**
 * 视频详情界面
 */
public class VideoDetailActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, StringAsyncTask, CustomLoadingDialog.OnDialogCancelListner, TabLayout.OnTabSelectedListener{

    /**
     * Holds the launching Intent at first and is then overwritten by every Intent this screen
     * starts, so the incoming extras are only read once, in onCreate.
     */
    private Intent intent;

    /**
     * 请求参数
     */
    private Map<String, String> map = new HashMap<>();

    /**
     * Set to null in onDestroy; the delayed reload in onClick checks for null to tell that the
     * page is gone before posting.
     */
    private HttpUtils httpUtils;

    /**
     * 标示符
     */
    private int mark;

    /**
     * 请求是否已返回，未返回时显示loading
     */
    private boolean isFinishLoad;

    /**
     * loading
     */
    private CustomLoadingDialog customLoadingDialog;

    /**
     * ID
     */
    private String id;

    /**
     * 服务器的error_code
     */
    private String code = "";

    /**
     * 错误信息
     */
    private String message = "";

    /**
     * 封面
     */
    private String cover = "";

    /**
     * 标题
     */
    private String videoTitle = "";

    /**
     * 视频地址
     */
    private String videoUrl = "";

    /**
     * 一开始获取到的是否喜欢
     */
    private String isLike = "";

    /**
     * 一开始获取到的是否赞过
     */
    private String isZan = "";

    /**
     * 配方出处
     */
    private String source = "";

    /**
     * 医生点评
     */
    private String comment = "";

    /**
     * 原料做法
     */
    private String method = "";

    /**
     * 推荐区标题
     */
    private String title = "";

    /**
     * more为false时推荐区右上角的[更多]TextView要隐藏，为true时显示
     */
    private String more = "";

    /**
     * 热度
     */
    private String popular = "";

    /**
     * 是否免费
     */
    private String free = "";

    /**
     * 试看视频地址
     */
    private String trial = "";

    /**
     * list_food_materials集合
     */
    private List<FoodMaterial> listFoodMaterials = new ArrayList<FoodMaterial>();

    /**
     * list_videos集合
     */
    private List<Video> listVideos = new ArrayList<Video>();

    /**
     * doctor对象
     */
    private Doctor doctor = new Doctor("", "", "", "", "", "", "", "", "", "");

    /**
     * 食材列表Adapter
     */
    private FoodMaterialListAdapter foodMaterialListAdapter;

    /**
     * 推荐视频Adapter
     */
    private VideoListGridViewAdapter videoListGridViewAdapter;

    /**
     * < 按钮
     */
    private ImageView iv_return;

    /**
     * 点赞按钮
     */
    private ImageView iv_praise;

    /**
     * 收藏按钮
     */
    private ImageView iv_collect;

    /**
     * 分享按钮
     */
    private ImageView iv_share;

    /**
     * TabLayout
     */
    private TabLayout tab_layout;

    /**
     * ll_recipe_provenance
     */
    private LinearLayout ll_recipe_provenance;

    /**
     * rl_raw_material_practice
     */
    private RelativeLayout rl_raw_material_practice;

    /**
     * ll_doctor_comment
     */
    private LinearLayout ll_doctor_comment;

    /**
     * 视频播放器
     */
    private IjkVideoView ijk_video_view;

    /**
     * 播放器控制栏
     */
    private MyStandardVideoController myStandardVideoController;

    /**
     * 视频标题
     */
    private TextView tv_title;

    /**
     * 方子由什么医生推荐
     */
    private TextView tv_doctor_name_one;

    /**
     * 此处也要显示医生姓名
     */
    private TextView tv_doctor_name_two;

    /**
     * 来源
     */
    private TextView tv_source;

    /**
     * 用法
     */
    private TextView tv_method;

    /**
     * 职称和科室
     */
    private TextView tv_position_and_department;

    /**
     * 医生点评
     */
    private TextView tv_comment;

    /**
     * 推荐区标题
     */
    private TextView tv_title_one;

    /**
     * 此处也显示“更多”
     */
    private TextView tv_more_one;

    /**
     * 加入计划
     */
    private TextView tv_add_to_plan;

    /**
     * 开通VIP
     */
    private TextView tv_open_vip;

    /**
     * ll_open_vip
     */
    private LinearLayout ll_open_vip;

    /**
     * 视频类型提示
     */
    private TextView tv_video_type;

    /**
     * 重新加载
     */
    private TextView tv_reload;


    /**
     * 食材列表
     */
    private CustomGridView gv_food_material_list;

    /**
     * 推荐视频列表
     */
    private CustomGridView gv_video_list;

    /**
     * 医生头像
     */
    private ImageView iv_doctor_avatar;

    /**
     * ll_content
     */
    private LinearLayout ll_content;

    /**
     * ll_loading
     */
    private LinearLayout ll_loading;

    /**
     * ll_load_failure
     */
    private LinearLayout ll_load_failure;

    /**
     * Order matters here: views are bound, the detail request is posted and the loading layout is
     * shown. updateUI then runs once with the still-empty fields, so the player config and
     * controller exist before onResume uses them. The detail response later calls updateUI again
     * with real values.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);

        // Every view field is null until init runs, so this must come before any view access
        // below.
        init();

        MyApplication.getInstance().addActivity(this);

        // Needed to receive "pay_success" in onEventMainThread; paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);

        // 将当前页的简单类名传过去
        httpUtils = new HttpUtils(this, this.getClass().getSimpleName());

        // loading
        customLoadingDialog = new CustomLoadingDialog(this, null);

        // 接收页面传递过来的对象
        intent = getIntent();
        // If the extra is missing, id is null and is still put into the request map as-is.
        id = intent.getStringExtra("id");

        // The same map is reused by every request, so it is cleared first; otherwise contentId,
        // contentType or mark from a praise or collect call would be sent along.
        map.clear();
        map.put("id", id);
        httpUtils.post("video/cookdetail", map, this);  // 快捷菜谱接口
        // onPostExecut routes the response by this value, so 0 selects parseCookdetail and the
        // full UI fill.
        mark = 0;

        // Only the loading layout is visible until the response or error picks content or failure.
        ll_content.setVisibility(View.GONE);
        ll_loading.setVisibility(View.VISIBLE);
        ll_load_failure.setVisibility(View.GONE);

        /**
         * 宽高比:544/960
         */
        ijk_video_view.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // Height is screen width × 544 / 960, multiplied before dividing to keep
                        // integer precision; a 1080 px wide screen gives 1080 × 544 / 960 = 612
                        // px. Running inside post waits until the view is attached.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenWidthAndHeightUtil.getScreenWidth(VideoDetailActivity.this) * 544 / 960);
                        ijk_video_view.setLayoutParams(layoutParams);
                    }
                }
        );

        // 一开始先隐藏
        ll_open_vip.setVisibility(View.GONE);

        // value
        tab_layout.addTab(tab_layout.newTab().setText("配方出处"));
        // Tabs are added in this order so positions 0, 1 and 2 match the three panels switched in
        // onTabSelected; reordering here means changing that switch too.
        tab_layout.addTab(tab_layout.newTab().setText("原料做法"));
        tab_layout.addTab(tab_layout.newTab().setText("医生点评"));

        // This first call runs with empty URLs and flags; its main effect now is creating
        // myStandardVideoController, which onResume calls show() on and would otherwise find null.
        updateUI();

    }

    /**
     * 收到事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String args[]) {
        // Only "pay_success" is acted on. This class also posts "update_play_number" events, which
        // arrive here and fall to the default case.
        String eventType = args[0];
        switch (eventType) {
            case "pay_success":    // 支付成功
                // Stops the current playback so the reload and the updateUI that follows a
                // successful response can set a new source, such as the full video instead of the
                // trial.
                ijk_video_view.release();

                map.clear();
                map.put("id", id);
                httpUtils.post("video/cookdetail", map, this);  // 快捷菜谱接口
                // Same request as in onCreate, but without switching to the loading layout, so the
                // old content stays visible until the new one is applied.
                mark = 0;
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;

            case R.id.iv_praise:    // 点赞按钮
                map.clear();
                map.put("contentId", id);
                map.put("contentType", "video");

                // The request asks for the opposite of the current state. If isZan is neither
                // "true" nor "false", for example "" before the detail has loaded, no "mark" key
                // is sent at all.
                if ("true".equals(isZan)) {
                    map.put("mark", "false");
                } else if ("false".equals(isZan)) {
                    map.put("mark", "true");
                }

                httpUtils.post("record/support", map, this);  // 点赞的接口
                // Routes the response to the praise branch, which toggles isZan only if the server
                // returns code "1".
                mark = 1;
                isFinishLoad = false;

                // The loading dialog appears only if no response has arrived within 500 ms.
                // onPostExecut, onError and onDestroy set isFinishLoad to true, so fast replies
                // never show it.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        if (!isFinishLoad) {
                            customLoadingDialog.startLoadingDialog(VideoDetailActivity.this);
                        }
                    }
                }, 500);
                break;

            case R.id.iv_collect:   // 收藏按钮

                map.clear();
                map.put("contentId", id);
                map.put("contentType", "video");
                // Same toggle rule as praise: isLike "true" sends "false" and vice versa, and any
                // other value sends no "mark".
                if ("true".equals(isLike)) {
                    map.put("mark", "false");
                } else if ("false".equals(isLike)) {
                    map.put("mark", "true");
                }

                httpUtils.post("record/collect", map, this);
                // Routes the response to the collect branch, which flips isLike and the icon after
                // a code "1".
                mark = 2;
                isFinishLoad = false;

                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        if (!isFinishLoad) {
                            customLoadingDialog.startLoadingDialog(VideoDetailActivity.this);
                        }
                    }
                }, 500);
                break;

            case R.id.iv_share: // 分享按钮
                Toast.makeText(this, "暂未实现", Toast.LENGTH_SHORT).show();
                break;

            case R.id.tv_add_to_plan:   // 加入计划
                Toast.makeText(this, "暂未实现", Toast.LENGTH_SHORT).show();
                break;

            case R.id.tv_open_vip:  // 开通VIP会员
                intent = new Intent(this, OpenVIPMemberActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_reload:    // 加载失败之后要重新加载
                // The reload is posted one second later. The null check covers the page being
                // destroyed in the meantime, since onDestroy nulls httpUtils.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        if (httpUtils == null) {//页面已销毁
                            return;
                        }
                        map.clear();
                        map.put("id", id);
                        httpUtils.post("video/cookdetail", map, VideoDetailActivity.this);  // 快捷菜谱接口
                        mark = 0;
                    }
                }, 1000);

                // The loading layout is shown at once, while the delayed request has not yet been
                // sent.
                ll_content.setVisibility(View.GONE);
                ll_loading.setVisibility(View.VISIBLE);
                ll_load_failure.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The id parameter here shadows the field of the same name and is not used; the ids sent
        // on come from the list items.
        switch (parent.getId()) {
            case R.id.gv_food_material_list:
                intent = new Intent(this, MedicineDetailActivity.class);
                // position indexes listFoodMaterials directly, which is the list the adapter was
                // built from, so item order in the grid matches.
                intent.putExtra("id", listFoodMaterials.get(position).getId());
                intent.putExtra("name", listFoodMaterials.get(position).getName());
                startActivity(intent);
                break;

            case R.id.gv_video_list:
                // Opens the recommended video in a fresh instance of this screen and finishes the
                // current one, so detail screens don't pile up on the back stack.
                intent = new Intent(this, VideoDetailActivity.class);
                intent.putExtra("id", listVideos.get(position).getId());
                startActivity(intent);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Exactly one of the three panels is visible after each selection; positions follow the
        // order tabs were added in onCreate.
        switch (tab.getPosition()) {
            case 0:
                // ll_recipe_provenance 显示
                ll_recipe_provenance.setVisibility(View.VISIBLE);

                // rl_raw_material_practice 隐藏
                rl_raw_material_practice.setVisibility(View.GONE);

                // ll_doctor_comment 隐藏
                ll_doctor_comment.setVisibility(View.GONE);
                break;

            case 1:
                // ll_recipe_provenance 隐藏
                ll_recipe_provenance.setVisibility(View.GONE);

                // rl_raw_material_practice 显示
                rl_raw_material_practice.setVisibility(View.VISIBLE);

                // ll_doctor_comment 隐藏
                ll_doctor_comment.setVisibility(View.GONE);
                break;

            case 2:
                // ll_recipe_provenance 隐藏
                ll_recipe_provenance.setVisibility(View.GONE);

                // rl_raw_material_practice 隐藏
                rl_raw_material_practice.setVisibility(View.GONE);

                // ll_doctor_comment 显示
                ll_doctor_comment.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * 线程返回并处理返回的数据
     *
     * @param content
     */
    @Override
    public Object onPostExecut(String content) {
        // Picks the handler by the last request type set in onClick, onCreate or the event
        // handler; the method always returns null.
        switch (mark) {
            case 0:
                // 清空存视频的集合，下次使用
                listFoodMaterials.clear();
                // Both lists are cleared before parsing because parseCookdetail only appends; a
                // retry or a post-payment reload would otherwise duplicate the food and video
                // items.
                listVideos.clear();

                // Fields whose keys are absent or null keep their earlier values, so a reload only
                // overwrites what the server sends.
                parseCookdetail(content);
                // Only the string "1" counts as success. A missing code or a JSON that fails
                // before the code is read leaves code as "", which leads to the failure layout.
                if ("1".equals(code)) {
                    // 通知其他页面更新播放数
                    EventBus.getDefault().post(new String[]{"update_play_number", id, popular});

                    // Runs again now that videoUrl, free, trial, cover and videoTitle are filled,
                    // so the play source and VIP banner reflect the loaded video.
                    updateUI();

                    // 点赞图标更新
                    if ("true".equals(isZan)) {
                        // Icons change only for exact "true"/"false"; any other value leaves the
                        // current image as it is.
                        iv_praise.setImageResource(R.drawable.p_praised_article);
                    } else if ("false".equals(isZan)) {
                        iv_praise.setImageResource(R.drawable.p_unpraise_article);
                    }

                    // 收藏图标更新
                    if ("true".equals(isLike)) {
                        iv_collect.setImageResource(R.drawable.p_collected_video);
                    } else if ("false".equals(isLike)) {
                        iv_collect.setImageResource(R.drawable.p_uncollect_video);
                    }

                    // value
                    tv_title.setText(videoTitle);

                    // The avatar is loaded at 70 dp square, centre-cropped, with the default
                    // avatar used while loading, on error, or when no URL is given.
                    if (!TextUtils.isEmpty(doctor.getAvatar())) {
                        Picasso.with(VideoDetailActivity.this)
                                .load(doctor.getAvatar())
                                .resize(DpAndPxUtil.dp2px(VideoDetailActivity.this, 70), DpAndPxUtil.dp2px(VideoDetailActivity.this, 70))
                                .centerCrop()
                                .placeholder(R.drawable.p_avatar)
                                .error(R.drawable.p_avatar)
                                .into(iv_doctor_avatar);
                    } else {
                        iv_doctor_avatar.setImageResource(R.drawable.p_avatar);
                    }

                    // doctor is the empty placeholder from the field initialiser unless the
                    // response had a "doctor" object, in which case the name is "" and the
                    // sentence still shows.
                    tv_doctor_name_one.setText("本方由" + doctor.getName() + "医师推荐");
                    tv_doctor_name_two.setText(doctor.getName());
                    tv_source.setText(source);
                    tv_method.setText(method);
                    // Title and section are joined with one space; with both empty the view shows
                    // just a space.
                    tv_position_and_department.setText(doctor.getTitle() + " " + doctor.getSection());
                    tv_comment.setText(comment);

                    // GridView数据更新显示
                    foodMaterialListAdapter = new FoodMaterialListAdapter(VideoDetailActivity.this, listFoodMaterials);
                    // After the adapter is set, the horizontal spacing is (screen width − 276 dp)
                    // / 3. If dp2px turns 276 dp into 828 px on a 1080 px wide screen, each gap is
                    // (1080 − 828) / 3 = 84 px.
                    gv_food_material_list.setAdapter(foodMaterialListAdapter);

                    // 设置grid_view左右两边的间距，让左中右看起来均匀
                    gv_food_material_list.setHorizontalSpacing((ScreenWidthAndHeightUtil.getScreenWidth(this) - DpAndPxUtil.dp2px(this, 276)) / 3);

                    // 推荐区标题
                    tv_title_one.setText(title);

                    // more true显示  false隐藏
                    if ("true".equals(more)) {
                        // INVISIBLE keeps the "more" text's space in the layout, while other
                        // values of more leave the visibility unchanged.
                        tv_more_one.setVisibility(View.VISIBLE);
                    } else if ("false".equals(more)) {
                        tv_more_one.setVisibility(View.INVISIBLE);
                    }

                    // GridView数据更新显示
                    videoListGridViewAdapter = new VideoListGridViewAdapter(VideoDetailActivity.this, listVideos);
                    // A new adapter is built on every successful load around the cleared and
                    // refilled listVideos.
                    gv_video_list.setAdapter(videoListGridViewAdapter);

                    // Success is the only path that reveals the content layout.
                    ll_content.setVisibility(View.VISIBLE);
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failure.setVisibility(View.GONE);
                } else {
                    // message is "" when the server sent none, so the toast can be empty.
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    ll_content.setVisibility(View.GONE);
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failure.setVisibility(View.VISIBLE);
                }
                // Reset because the parsers assign code and message only when the keys are
                // present; without this a later response lacking them would reuse these values.
                code = "";
                message = "";
                break;

            case 1:
                // Closes the delayed dialog if it appeared and marks the request done, so a
                // still-pending 500 ms runnable will not open it.
                customLoadingDialog.stopLoadingDialog();
                isFinishLoad = true;

                parsePraise(content);

                if ("1".equals(code)) {
                    // State is flipped locally after success rather than re-read from the server,
                    // so isZan and the icon stay in step with what was sent.
                    if ("true".equals(isZan)) {
                        isZan = "false";
                        iv_praise.setImageResource(R.drawable.p_unpraise_article);
                    } else if ("false".equals(isZan)) {
                        isZan = "true";
                        iv_praise.setImageResource(R.drawable.p_praised_article);
                    }
                } else {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
                code = "";
                message = "";
                break;

            case 2:
                customLoadingDialog.stopLoadingDialog();
                isFinishLoad = true;

                parseCollect(content);

                if ("1".equals(code)) {
                    // Same local flip as praise, applied to isLike and the collect icon.
                    if ("true".equals(isLike)) {
                        isLike = "false";
                        iv_collect.setImageResource(R.drawable.p_uncollect_video);
                    } else if ("false".equals(isLike)) {
                        isLike = "true";
                        iv_collect.setImageResource(R.drawable.p_collected_video);
                    }
                } else {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
                code = "";
                message = "";
                break;

            default:
                break;
        }

        return null;
    }

    @Override
    public void onError(VolleyError error) {
        // Marks the request finished first, so a pending 500 ms runnable from a praise or collect
        // click will not open the dialog after the failure.
        isFinishLoad = true;
        customLoadingDialog.stopLoadingDialog();
        // 详情加载失败时显示失败布局，点赞、收藏失败时保留内容并提示
        if (mark == 0) {
            ll_content.setVisibility(View.GONE);
            ll_loading.setVisibility(View.GONE);
            ll_load_failure.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, "请检查网络！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 界面刷新
     */
    private void updateUI() {
        new AndroidMediaPlayer(this);
        // The player is configured to render on a SurfaceView and with audio focus handling turned
        // off.
        PlayerConfig playerConfig = new PlayerConfig.Builder()
                .usingSurfaceView()
                .disableAudioFocus()
                .build();
        ijk_video_view.setPlayerConfig(playerConfig);
        // This is a static field, so it allows mobile-network playback for every player in the
        // process, not only this view.
        PlayerConstants.IS_PLAY_ON_MOBILE_NETWORK = true;
        ijk_video_view.setTitle(videoTitle);

        // 是会员直接播放，非会员先判断这个视频是不是限免视频，如果是则可以播放
        if ("true".equals(SharedPreferencesUtil.getString(this, "user_info", "is_vip"))) {
            // The stored VIP flag is checked first, so a VIP user always gets the full videoUrl
            // even when a trial URL exists; the banner is hidden.
            ijk_video_view.setUrl(videoUrl);
            ll_open_vip.setVisibility(View.GONE);
        } else if ("true".equals(free)) {   // 是否免费
            ijk_video_view.setUrl(videoUrl);
            // Free video: the full URL plays and the banner shows the free text without the VIP
            // button.
            ll_open_vip.setVisibility(View.VISIBLE);
            tv_video_type.setText("本视频限时免费");
            tv_open_vip.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(trial)) {    // 是否有试看
            // Trial: the trial URL is played instead of videoUrl and the banner offers the VIP
            // button.
            ijk_video_view.setUrl(trial);
            ll_open_vip.setVisibility(View.VISIBLE);
            tv_video_type.setText("本内容为试看版本");
            tv_open_vip.setVisibility(View.VISIBLE);
        } else {
            // None of the above: videoUrl is set and the banner's visibility is left as it was;
            // onStart then routes the start through playCheck.
            ijk_video_view.setUrl(videoUrl);
        }

        /**
         * myStandardVideoController只会new一次，多次赋值
         */
        if (myStandardVideoController == null) {
            // The controller is created once and reused. Its listener and thumbnail are replaced
            // on every call, so they always capture the current field values.
            myStandardVideoController = new MyStandardVideoController(this);
        }

        myStandardVideoController.setListener(new MyStandardVideoController.PlayListener() {
            @Override
            public boolean onStart() {

                // onStart returns whether playback may begin; VIP users are refused only when
                // videoUrl is empty.
                if ("true".equals(SharedPreferencesUtil.getString(VideoDetailActivity.this, "user_info", "is_vip"))) {
                    // 是会员可以查看会员视频的
                    if ("".equals(videoUrl)) {
                        Toast.makeText(VideoDetailActivity.this, "视频解析错误！", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else if ("true".equals(free)) {
                    // 会员或非会员都可以查看限免视频
                    if ("".equals(videoUrl)) {
                        Toast.makeText(VideoDetailActivity.this, "视频解析错误！", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                    if (!TextUtils.isEmpty(trial)) {
                        // 会员或非会员都可以查看试看版
                        if ("".equals(trial)) {
                            Toast.makeText(VideoDetailActivity.this, "视频解析错误！", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    } else {
                        // 会员or试看or限免都不是，交给播放前检查
                        if ("".equals(videoUrl)) {
                            // With no VIP, free or trial and an empty videoUrl, playCheck decides,
                            // which for a "false" VIP flag shows the membership dialog.
                            return playCheck();
                        }
                    }
                }

                // "无效视频" is the value onError stores in videoUrl; while it is there every start is
                // refused, until a detail reload overwrites videoUrl with the server's "video"
                // value.
                if ("无效视频".equals(videoUrl)) {
                    Toast.makeText(VideoDetailActivity.this, "视频解析错误！", Toast.LENGTH_SHORT).show();
                    return false;
                }

                // All remaining starts still go through the account and network checks before
                // returning true.
                return playCheck();
            }

            @Override
            public void onError() {
                // updateUI runs before the marker is stored, so the rebuilt player is set with the
                // previous URL; the next onStart then sees the marker and refuses.
                Toast.makeText(VideoDetailActivity.this, "视频解析错误！", Toast.LENGTH_SHORT).show();
                updateUI();
                videoUrl = "无效视频";
            }

            @Override
            public void onFavorite() {

            }
        });

        // The cover is sized to screen width by width × 544 / 960, matching the player height set
        // in onCreate, and a fixed logo is used when no cover is given.
        if (!TextUtils.isEmpty(cover)) {
            Picasso.with(VideoDetailActivity.this)
                    .load(cover)
                    .resize(ScreenWidthAndHeightUtil.getScreenWidth(VideoDetailActivity.this), ScreenWidthAndHeightUtil.getScreenWidth(VideoDetailActivity.this) * 544 / 960)
                    .centerCrop()
                    .placeholder(R.drawable.p_loading_logo_960_540)
                    .error(R.drawable.p_loading_logo_960_540)
                    .into(myStandardVideoController.getThumb());
        } else {
            myStandardVideoController.getThumb().setImageResource(R.drawable.p_loading_logo_960_540);
        }

        // Attaching the controller last means its listener and thumbnail are already set when the
        // view receives it.
        ijk_video_view.setVideoController(myStandardVideoController);
    }

    /**
     * 播放之前账户检查
     */
    private boolean playCheck() {
        // 会员够不够和流量够不够
        if ("false".equals(SharedPreferencesUtil.getString(VideoDetailActivity.this, "user_info", "is_vip"))
                && "false".equals(free)
                && TextUtils.isEmpty(trial)) {
            // Shown only when the stored VIP flag, free and trial all say no; in that case this
            // method ends by returning false, so nothing plays.
            AlertDialog.Builder builder = new AlertDialog.Builder(VideoDetailActivity.this);
            builder.setTitle("会员VIP视频")
                    .setMessage("本视频为会员VIP视频，需要成为会员后才可观看哦~")

                    // 如果已经登录则按钮显示为充值，否则显示充值会员
                    .setPositiveButton(TextUtils.isEmpty(SharedPreferencesUtil.getString(VideoDetailActivity.this, "user_info", "token")) ? "充值会员" : "充值",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Reassigns the shared intent field to open the membership
                                    // screen.
                                    intent = new Intent(VideoDetailActivity.this, OpenVIPMemberActivity.class);
                                    startActivity(intent);
                                }
                            })

                    .setNegativeButton("取消", null);
            builder.create().show();
        } else {
            // "warn4g" in the "settings" preferences defaults to true, so the data warning shows
            // unless the setting has been stored as false.
            SharedPreferences sp = getSharedPreferences("settings", MODE_PRIVATE);
            if (!NetStatusUtils.isNetValid(this)) {
                Toast.makeText(VideoDetailActivity.this, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
            } else {
                // 非wifi模式下,会提示是否继续播放
                if (NetStatusUtils.getNetStatus(this) == 1) {
                    // Network status 1 plays immediately without any prompt.
                    return true;
                } else if (sp.getBoolean("warn4g", true)) {
                    // Other network statuses show this warning; playCheck still returns false, and
                    // playback begins only if the user taps the positive button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("流量警告")
                            .setMessage("检测到你当前网络为数据流量，是否继续播放视频")
                            .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Starts the view directly, because the controller's onStart
                                    // has already received false for this attempt.
                                    ijk_video_view.start();
                                }
                            })

                            .setNegativeButton("停止播放", null);
                    builder.create().show();
                } else {
                    return true;
                }
            }
        }

        // Every branch that shows a dialog or the no-network toast ends here, so the controller
        // does not start playback on its own.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both calls depend on onCreate's updateUI having created the controller and on init
        // having bound the view.
        ijk_video_view.resume();

        myStandardVideoController.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ijk_video_view.pause();
    }

    @Override
    public void onBackPressed() {
        // The player gets the back press first and the screen closes only when the player doesn't
        // consume it.
        if (!ijk_video_view.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDialogCancel() {
        // Called when the loading dialog is cancelled; it drops the pending request, and the null
        // check covers the case after onDestroy.
        if (httpUtils != null) {
            httpUtils.cancelRequest();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered first so no event reaches the handler after the player is released.
        EventBus.getDefault().unregister(this);

        ijk_video_view.release();

        // Nulling httpUtils is the signal the delayed reload in onClick checks to skip posting.
        if (httpUtils != null) {
            httpUtils.cancelRequest();
            httpUtils = null;
        }
        //请求已取消，不再显示加载对话框
        isFinishLoad = true;
    }

    /**
     * 收藏（取消收藏）后解析返回的数据
     *
     * @param result
     */
    private void parseCollect(String result) {
        // Only code and message are read; a missing key leaves the earlier value, which is why
        // onPostExecut clears both after each response.
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            if (jsonObject.has("code") && !jsonObject.isNull("code")) {
                code = jsonObject.getString("code");
            }
            if (jsonObject.has("message") && !jsonObject.isNull("message")) {
                message = jsonObject.getString("message");
            }
        } catch (JSONException e) {
            // On malformed JSON, code stays "" and the caller treats the reply as a failure and
            // toasts message.
            e.printStackTrace();
        }
    }

    /**
     * 点赞（取消点赞）后解析返回的数据
     *
     * @param result
     */
    private void parsePraise(String result) {
        // Same parsing as parseCollect: only code and message are read, and absent keys keep
        // whatever the fields held.
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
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

    /**
     * 解析返回的数据
     *
     * @param result
     */
    private void parseCookdetail(String result) {
        JSONObject jsonObject;
        try {
            // Fields are assigned one by one as the keys are found; absent or null keys keep the
            // previous values.
            jsonObject = new JSONObject(result);
            if (jsonObject.has("code") && !jsonObject.isNull("code")) {
                code = jsonObject.getString("code");
            }
            if (jsonObject.has("message") && !jsonObject.isNull("message")) {
                message = jsonObject.getString("message");
            }

            // 视频标题
            if (jsonObject.has("title") && !jsonObject.isNull("title")) {
                videoTitle = jsonObject.getString("title");
            }

            // cover
            if (jsonObject.has("cover") && !jsonObject.isNull("cover")) {
                cover = jsonObject.getString("cover");
            }

            // videoUrl
            if (jsonObject.has("video") && !jsonObject.isNull("video")) {
                videoUrl = jsonObject.getString("video");
            }

            // popular
            if (jsonObject.has("popular") && !jsonObject.isNull("popular")) {
                popular = jsonObject.getString("popular");
            }

            // 是否收藏
            if (jsonObject.has("isLike") && !jsonObject.isNull("isLike")) {
                isLike = jsonObject.getString("isLike");
            }

            // 是否点赞
            if (jsonObject.has("isZan") && !jsonObject.isNull("isZan")) {
                isZan = jsonObject.getString("isZan");
            }

            // 医生点评
            if (jsonObject.has("comment") && !jsonObject.isNull("comment")) {
                comment = jsonObject.getString("comment");
            }

            // 原料做法
            if (jsonObject.has("method") && !jsonObject.isNull("method")) {
                method = jsonObject.getString("method");
            }

            // 配方出处
            if (jsonObject.has("source") && !jsonObject.isNull("source")) {
                source = jsonObject.getString("source");
            }

            // 是否限免
            if (jsonObject.has("free") && !jsonObject.isNull("free")) {
                free = jsonObject.getString("free");
            }

            // 是否试看，给了地址就可以播放
            if (jsonObject.has("trial") && !jsonObject.isNull("trial")) {
                trial = jsonObject.getString("trial");
            }

            // The doctor is replaced only when present; otherwise the earlier doctor, or the
            // all-empty placeholder, stays in use.
            if (jsonObject.has("doctor") && !jsonObject.isNull("doctor")) {
                JSONObject tempJsonObject = jsonObject.getJSONObject("doctor");

                // These locals shadow the id and title fields inside this block, so the screen's
                // id and the recommend title are not touched here.
                String id = "";
                String name = "";
                String sex = "";
                String avatar = "";
                String title = "";
                String section = "";
                String hospital = "";
                String profile = "";
                String price = "";
                String skills = "";
                if (tempJsonObject.has("id") && !tempJsonObject.isNull("id")) {
                    id = tempJsonObject.getString("id");
                }
                if (tempJsonObject.has("name") && !tempJsonObject.isNull("name")) {
                    name = tempJsonObject.getString("name");
                }
                if (tempJsonObject.has("sex") && !tempJsonObject.isNull("sex")) {
                    sex = tempJsonObject.getString("sex");
                }
                if (tempJsonObject.has("avatar") && !tempJsonObject.isNull("avatar")) {
                    avatar = tempJsonObject.getString("avatar");
                }
                if (tempJsonObject.has("title") && !tempJsonObject.isNull("title")) {
                    title = tempJsonObject.getString("title");
                }
                if (tempJsonObject.has("section") && !tempJsonObject.isNull("section")) {
                    section = tempJsonObject.getString("section");
                }
                if (tempJsonObject.has("hospital") && !tempJsonObject.isNull("hospital")) {
                    hospital = tempJsonObject.getString("hospital");
                }
                if (tempJsonObject.has("profile") && !tempJsonObject.isNull("profile")) {
                    profile = tempJsonObject.getString("profile");
                }
                if (tempJsonObject.has("price") && !tempJsonObject.isNull("price")) {
                    price = tempJsonObject.getString("price");
                }
                if (tempJsonObject.has("skills") && !tempJsonObject.isNull("skills")) {
                    skills = tempJsonObject.getString("skills");
                }

                // Missing doctor keys become "" rather than null, so the text built from the
                // doctor later never shows "null".
                doctor = new Doctor(id, name, sex, avatar, title, section, hospital, profile, price, skills);
            }

            if (jsonObject.has("herb") && !jsonObject.isNull("herb")) {
                JSONArray tempJsonArray = jsonObject.getJSONArray("herb");

                // Each array entry adds one FoodMaterial, so positions in the grid match the array
                // order.
                for (int i = 0; i < tempJsonArray.length(); i++) {
                    String id = "";
                    String name = "";
                    String icon = "";
                    String effect = "";

                    // A null entry still adds an item with all-empty values, keeping the list
                    // length equal to the array length.
                    if (!tempJsonArray.isNull(i)) {
                        JSONObject tempJsonObject = tempJsonArray.getJSONObject(i);
                        if (tempJsonObject.has("id") && !tempJsonObject.isNull("id")) {
                            id = tempJsonObject.getString("id");
                        }
                        if (tempJsonObject.has("name") && !tempJsonObject.isNull("name")) {
                            name = tempJsonObject.getString("name");
                        }
                        if (tempJsonObject.has("icon") && !tempJsonObject.isNull("icon")) {
                            icon = tempJsonObject.getString("icon");
                        }
                        if (tempJsonObject.has("effect") && !tempJsonObject.isNull("effect")) {
                            effect = tempJsonObject.getString("effect");
                        }
                    }

                    FoodMaterial foodMaterial = new FoodMaterial(id, name, icon, effect);
                    listFoodMaterials.add(foodMaterial);
                }
            }

            // title and more assigned here are the fields used for the recommendation heading and
            // the "more" link.
            if (jsonObject.has("recommend") && !jsonObject.isNull("recommend")) {
                JSONObject tempJsonObject = jsonObject.getJSONObject("recommend");

                // 推荐区标题
                if (tempJsonObject.has("title") && !tempJsonObject.isNull("title")) {
                    title = tempJsonObject.getString("title");
                }

                // 是否显示更多
                if (tempJsonObject.has("more") && !tempJsonObject.isNull("more")) {
                    more = tempJsonObject.getString("more");
                }

                if (tempJsonObject.has("data") && !tempJsonObject.isNull("data")) {
                    JSONArray tempJsonArray = tempJsonObject.getJSONArray("data");
                    // Inside this loop the local title and popular shadow the fields, so item
                    // values don't overwrite the video's popular or the recommend title.
                    for (int i = 0; i < tempJsonArray.length(); i++) {
                        String id = "";
                        String image = "";
                        String title = "";
                        String description = "";
                        String popular = "";

                        if (!tempJsonArray.isNull(i)) {
                            JSONObject object = tempJsonArray.getJSONObject(i);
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
                        // Like the food items, null entries become empty Videos, so a tap position
                        // still maps to one list item.
                        Video video = new Video(id, image, title, description, popular);
                        listVideos.add(video);
                    }
                }
            }
        } catch (JSONException e) {
            // Values assigned before the malformed part stay set; a response that breaks midway
            // can still carry code "1" and be shown with partly filled lists.
            e.printStackTrace();
        }
    }

    /**
     * 初始化view
     */
    private void init() {
        // Binds every view field; all later methods assume these are non-null.
        ll_recipe_provenance = (LinearLayout) findViewById(R.id.ll_recipe_provenance);
        ll_doctor_comment = (LinearLayout) findViewById(R.id.ll_doctor_comment);

        // open_vip
        ll_open_vip = (LinearLayout) findViewById(R.id.ll_open_vip);

        // ll_content
        ll_content = (LinearLayout) findViewById(R.id.ll_content);

        // ll_loading
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);

        // ll_load_failure
        ll_load_failure = (LinearLayout) findViewById(R.id.ll_load_failure);

        // rl_raw_material_practice
        rl_raw_material_practice = (RelativeLayout) findViewById(R.id.rl_raw_material_practice);

        // value
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_doctor_name_one = (TextView) findViewById(R.id.tv_doctor_name_one);
        tv_doctor_name_two = (TextView) findViewById(R.id.tv_doctor_name_two);
        tv_source = (TextView) findViewById(R.id.tv_source);
        tv_method = (TextView) findViewById(R.id.tv_method);
        tv_position_and_department = (TextView) findViewById(R.id.tv_position_and_department);
        tv_comment = (TextView) findViewById(R.id.tv_comment);

        tv_title_one = (TextView) findViewById(R.id.tv_title_one);
        tv_more_one = (TextView) findViewById(R.id.tv_more_one);

        tv_add_to_plan = (TextView) findViewById(R.id.tv_add_to_plan);
        // tv_add_to_plan, tv_open_vip, tv_reload and the four top icons send clicks to onClick,
        // which switches on the view id.
        tv_add_to_plan.setOnClickListener(this);

        // open_vip的TextView
        tv_open_vip = (TextView) findViewById(R.id.tv_open_vip);
        tv_open_vip.setOnClickListener(this);
        tv_video_type = (TextView) findViewById(R.id.tv_video_type);

        // reload
        tv_reload = (TextView) findViewById(R.id.tv_reload);
        tv_reload.setOnClickListener(this);

        /**************************************************************************************************/

        // ImageView
        iv_return = (ImageView) findViewById(R.id.iv_return);
        iv_praise = (ImageView) findViewById(R.id.iv_praise);
        iv_collect = (ImageView) findViewById(R.id.iv_collect);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_doctor_avatar = (ImageView) findViewById(R.id.iv_doctor_avatar);
        iv_return.setOnClickListener(this);
        iv_praise.setOnClickListener(this);
        iv_collect.setOnClickListener(this);
        iv_share.setOnClickListener(this);

        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        // Tab selection goes to onTabSelected, which shows one of the three panels.
        tab_layout.setOnTabSelectedListener(this);

        // GridView
        gv_food_material_list = (CustomGridView) findViewById(R.id.gv_food_material_list);
        gv_video_list = (CustomGridView) findViewById(R.id.gv_video_list);
        // Both grids share onItemClick, which tells them apart by the parent's id.
        gv_food_material_list.setOnItemClickListener(this);
        gv_video_list.setOnItemClickListener(this);

        // Bound here because onCreate posts the height change and calls updateUI on this view
        // right after init.
        ijk_video_view = (IjkVideoView) findViewById(R.id.ijk_video_view);
    }
}
