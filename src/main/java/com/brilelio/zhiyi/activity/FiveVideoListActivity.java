/*
 * Shows one cooking category's videos as up to five titled grids under a header poster, with a tab
 * strip whose tabs scroll the page to each grid. onCreate posts a request for the category id from
 * the launching Intent, and onPostExecut parses the JSON reply into listVideoCategorys, then fills
 * the header, tabs, titles and grid adapters from it. A tap on a grid cell opens
 * VideoDetailActivity for that video, and EventBus "update_play_number" events update the play
 * count of a matching video in place. Scrolling by touch moves the tab indicator to the region in
 * view; tapping a tab scrolls the page to that region. On a failed request or a non-"1" code, the
 * failure layout offers a reload, which repeats the same request after a short delay.
 */
package com.brilelio.zhiyi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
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
import com.brilelio.zhiyi.adapter.VideoListGridViewAdapter;
import com.brilelio.zhiyi.application.MyApplication;
import com.brilelio.zhiyi.bean.Video;
import com.brilelio.zhiyi.bean.VideoCategory;
import com.brilelio.zhiyi.util.HttpUtils;
import com.brilelio.zhiyi.util.ScreenWidthAndHeightUtil;
import com.brilelio.zhiyi.util.StringAsyncTask;
import com.brilelio.zhiyi.view.CustomGridView;
import com.brilelio.zhiyi.view.CustomLoadingDialog;
import com.brilelio.zhiyi.view.ScrollChangedScrollView;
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
 * <strong>功能描述：</strong>五种类型的视频列表界面<br />
 */
public class FiveVideoListActivity extends Activity implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        StringAsyncTask, CustomLoadingDialog.OnDialogCancelListner {
    // 搜索
    private LinearLayout ll_search;
    // 五个布局
    private LinearLayout ll_region_one, ll_region_two, ll_region_three,
            ll_region_four, ll_region_five;

    // 布局：内容、加载中、网络错误
    private LinearLayout ll_content, ll_loading, ll_load_failure;
    // 内容容器
    private LinearLayout ll_container;
    // 标题栏
    private TextView tv_title, tv_hot_keyword;
    // 标签
    private TextView tv_title_one, tv_title_two, tv_title_three, tv_title_four, tv_title_five;
    // 网络错误时重新加载
    private TextView tv_reload;
    // 头部海报
    private ImageView iv_poster;
    // 返回
    private ImageView iv_return;
    /**
     * Holds one tab per parsed category; tab position i maps to region i when a tab is selected.
     */
    private TabLayout tab_layout;
    /**
     * Scroll container for all five regions; its touch and scroll listeners drive the tab
     * indicator sync.
     */
    private ScrollChangedScrollView scroll_changed_scroll_view;

    // 视频列表 五种
    private CustomGridView gv_video_list_one, gv_video_list_two,
            gv_video_list_three, gv_video_list_four, gv_video_list_five;
    // 网络请求数据（这里只有一条）
    private Map<String, String> map = new HashMap<>();
    // 网络编码、错误消息、顶部海报URL、搜索词语
    private String code = "", message = "", topCover = "", searchKey = "";
    // 标题
    private String title;
    // 五种视频分类列表
    private List<VideoCategory> listVideoCategorys = new ArrayList<>();

    // 五种布局视频适配器
    private VideoListGridViewAdapter videoListGridViewAdapterOne, videoListGridViewAdapterTwo,
            videoListGridViewAdapterThree, videoListGridViewAdapterFour, videoListGridViewAdapterFive;
    /**
     * Built with a null listener and not shown anywhere in the code here; onDialogCancel still
     * cancels the pending request if it is called.
     */
    private CustomLoadingDialog customLoadingDialog;
    // 网络请求类
    private HttpUtils httpUtils;
    // 返回是否网络加载成功
    private boolean isFinishLoad;
    // 标识，初始化为0
    private int mark;
    /**
     * Starts as the launching Intent, which holds "title" and "category_id"; onItemClick later
     * replaces it with the detail-screen Intent.
     */
    private Intent intent;

    /**
     * Must run after setContentView, because every lookup searches the inflated
     * activity_five_video_list layout.
     */
    private void init() {
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);

        ll_region_one = (LinearLayout) findViewById(R.id.ll_region_one);
        ll_region_two = (LinearLayout) findViewById(R.id.ll_region_two);
        ll_region_three = (LinearLayout) findViewById(R.id.ll_region_three);
        ll_region_four = (LinearLayout) findViewById(R.id.ll_region_four);
        ll_region_five = (LinearLayout) findViewById(R.id.ll_region_five);

        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        ll_load_failure = (LinearLayout) findViewById(R.id.ll_load_failure);

        // The search bar, the region layouts, the reload text and the back arrow all share
        // onClick, which switches on the view id.
        ll_search.setOnClickListener(this);

        ll_region_one.setOnClickListener(this);
        ll_region_two.setOnClickListener(this);
        ll_region_three.setOnClickListener(this);
        ll_region_four.setOnClickListener(this);
        ll_region_five.setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_hot_keyword = (TextView) findViewById(R.id.tv_hot_keyword);
        tv_title_one = (TextView) findViewById(R.id.tv_title_one);
        tv_title_two = (TextView) findViewById(R.id.tv_title_two);
        tv_title_three = (TextView) findViewById(R.id.tv_title_three);
        tv_title_four = (TextView) findViewById(R.id.tv_title_four);
        tv_title_five = (TextView) findViewById(R.id.tv_title_five);
        tv_reload = (TextView) findViewById(R.id.tv_reload);
        tv_reload.setOnClickListener(this);
        iv_poster = (ImageView) findViewById(R.id.iv_poster);

        iv_return = (ImageView) findViewById(R.id.iv_return);
        iv_return.setOnClickListener(this);

        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        scroll_changed_scroll_view = (ScrollChangedScrollView) findViewById(R.id.scroll_changed_scroll_view);

        gv_video_list_one = (CustomGridView) findViewById(R.id.gv_video_list_one);
        gv_video_list_two = (CustomGridView) findViewById(R.id.gv_video_list_two);
        gv_video_list_three = (CustomGridView) findViewById(R.id.gv_video_list_three);
        gv_video_list_four = (CustomGridView) findViewById(R.id.gv_video_list_four);
        gv_video_list_five = (CustomGridView) findViewById(R.id.gv_video_list_five);

        // All five grids share onItemClick, which picks the category by the grid's id.
        gv_video_list_one.setOnItemClickListener(this);
        gv_video_list_two.setOnItemClickListener(this);
        gv_video_list_three.setOnItemClickListener(this);
        gv_video_list_four.setOnItemClickListener(this);
        gv_video_list_five.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_five_video_list);

        init();
        MyApplication.getInstance().addActivity(this);
        // 注册EventBus
        EventBus.getDefault().register(this);

        // httpUtils is nulled in onDestroy, and the delayed reload in onClick checks for null so
        // that a closed screen sends no request.
        httpUtils = new HttpUtils(this, this.getClass().getSimpleName());
        // 等待框
        customLoadingDialog = new CustomLoadingDialog(this, null);

        // Keep this Intent reference: the reload path reads "category_id" again through
        // getIntent().
        intent = getIntent();
        String fiveTitle = intent.getStringExtra("title");
        String categoryId = intent.getStringExtra("category_id");

        tv_title.setText(fiveTitle);

        // The one request map is reused, so it is cleared before each request to keep only the
        // categoryId key.
        map.clear();
        map.put("categoryId", categoryId);
        httpUtils.post("video/cookcategory", map, this);

        // mark 0 tells onPostExecut to run the full setup; loading stays visible until the reply
        // or onError switches layouts.
        mark = 0;
        ll_content.setVisibility(View.GONE);
        ll_loading.setVisibility(View.VISIBLE);
        ll_load_failure.setVisibility(View.GONE);
        // Posting to the poster runs the sizing on the UI thread after the view is attached, so
        // the screen width is known.
        iv_poster.post(new Runnable() {
            @Override
            public void run() {
                // Height is width times 334/720; for a 1080 px wide screen that gives 1080*334/720
                // = 501 px, with integer division.
                RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,ScreenWidthAndHeightUtil.getScreenWidth(FiveVideoListActivity.this)* 334 / 720);
                iv_poster.setLayoutParams(layoutParams);
            }
        });
    }

    // 监听EventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] strings) {
        // strings[0] is the event kind, strings[1] a video id and strings[2] the new "popular"
        // value; other kinds are ignored.
        switch (strings[0]) {
            case "update_play_number":
                // Categories are searched in order 0 to 4, and only the first video whose id
                // matches is updated; with duplicate ids such as two "80" entries, the later one
                // keeps its old value.
                for (int i = 0; i < listVideoCategorys.get(0).getListVideos().size(); i++) {
                    if (strings[1].equals(listVideoCategorys.get(0).getListVideos().get(i).getId())) {
                        listVideoCategorys.get(0).getListVideos().get(i).setPopular(strings[2]);
                        // 刷新列表
                        videoListGridViewAdapterOne.notifyDataSetChanged();
                        // Returning here stops the search, so only the grid that holds the match
                        // is refreshed.
                        return;
                    }
                }
                for (int i = 0; i < listVideoCategorys.get(1).getListVideos().size(); i++) {
                    if (strings[1].equals(listVideoCategorys.get(1).getListVideos().get(i).getId())) {
                        listVideoCategorys.get(1).getListVideos().get(i).setPopular(strings[2]);
                        // 刷新列表
                        videoListGridViewAdapterTwo.notifyDataSetChanged();
                        return;
                    }
                }
                for (int i = 0; i < listVideoCategorys.get(2).getListVideos().size(); i++) {
                    if (strings[1].equals(listVideoCategorys.get(2).getListVideos().get(i).getId())) {
                        listVideoCategorys.get(2).getListVideos().get(i).setPopular(strings[2]);
                        // 刷新列表
                        videoListGridViewAdapterThree.notifyDataSetChanged();
                        return;
                    }
                }
                for (int i = 0; i < listVideoCategorys.get(3).getListVideos().size(); i++) {
                    if (strings[1].equals(listVideoCategorys.get(3).getListVideos().get(i).getId())) {
                        listVideoCategorys.get(3).getListVideos().get(i).setPopular(strings[2]);
                        // 刷新列表
                        videoListGridViewAdapterFour.notifyDataSetChanged();
                        return;
                    }
                }
                for (int i = 0; i < listVideoCategorys.get(4).getListVideos().size(); i++) {
                    if (strings[1].equals(listVideoCategorys.get(4).getListVideos().get(i).getId())) {
                        listVideoCategorys.get(4).getListVideos().get(i).setPopular(strings[2]);
                        // 刷新列表
                        videoListGridViewAdapterFive.notifyDataSetChanged();
                        return;
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The back arrow closes the screen, search only shows a toast, and reload restarts
        // loading.
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.ll_search:
                Toast.makeText(FiveVideoListActivity.this, "暂未实现", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_reload:
                // The request is sent one second later, while the loading layout below is shown at
                // once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (httpUtils == null) {//页面已销毁
                            return;
                        }
                        map.clear();
                        // The category id is read again from the launching Intent, so a reload
                        // repeats the same request as onCreate.
                        map.put("categoryId", getIntent().getStringExtra("category_id"));
                        httpUtils.post("video/cookcategory", map, FiveVideoListActivity.this);
                        mark = 0;
                    }
                }, 1000);
                ll_content.setVisibility(View.GONE);
                ll_loading.setVisibility(View.VISIBLE);
                ll_load_failure.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Called with the reply text; only mark 0 is handled, any other value skips all work, and null
     * is always returned.
     */
    @Override
    public Object onPostExecut(String result) {
        switch (mark) {
            case 0:        // 由初始化或者失败处理过来的，设置相关界面
                parseCooklist(result);
                // Only code "1" counts as success; an empty code, left when parsing fails before
                // "code" is read, leads to the failure layout.
                if ("1".equals(code)) {
                    tv_hot_keyword.setText(searchKey);
                    // The poster is loaded at screen width by width*335/720; for 1080 px that is
                    // 361800/720 = 502 px, centre-cropped, with the logo drawable while loading or
                    // on error.
                    if (!TextUtils.isEmpty(topCover)) {
                        Picasso.with(FiveVideoListActivity.this).load(topCover)
                                .resize(ScreenWidthAndHeightUtil.getScreenWidth(FiveVideoListActivity.this),
                                        ScreenWidthAndHeightUtil.getScreenWidth(FiveVideoListActivity.this) * 335 / 720)
                                .centerCrop()
                                .placeholder(R.drawable.p_loading_logo_720_335)
                                .error(R.drawable.p_loading_logo_720_335)
                                .into(iv_poster);
                    } else {
                        iv_poster.setImageResource(R.drawable.p_loading_logo_720_335);
                    }
                    // Tabs are added before the padding below, so there is one tab per parsed
                    // category and no tab for the blank ones.
                    updateTabLayout(listVideoCategorys);
                    // Indices 0 to 4 are read directly; missing categories are filled with empty
                    // ones, which have no tab, and only the first five reach the grids. Category i
                    // feeds tab i, title i, grid i and region i.
                    while (listVideoCategorys.size() < 5) {//分类不足五个时补空分类
                        listVideoCategorys.add(new VideoCategory("", "", new ArrayList<Video>()));
                    }
                    // Each title shows the category tag; padded categories have an empty tag, so
                    // their title is blank.
                    tv_title_one.setText(listVideoCategorys.get(0).getTag());
                    tv_title_two.setText(listVideoCategorys.get(1).getTag());
                    tv_title_three.setText(listVideoCategorys.get(2).getTag());
                    tv_title_four.setText(listVideoCategorys.get(3).getTag());
                    tv_title_five.setText(listVideoCategorys.get(4).getTag());
                    // Each adapter gets the category's own video list, and onItemClick and the
                    // play-count update read that same list by position.
                    videoListGridViewAdapterOne = new VideoListGridViewAdapter(FiveVideoListActivity.this, listVideoCategorys.get(0).getListVideos());
                    gv_video_list_one.setAdapter(videoListGridViewAdapterOne);
                    videoListGridViewAdapterTwo = new VideoListGridViewAdapter(FiveVideoListActivity.this, listVideoCategorys.get(1).getListVideos());
                    gv_video_list_two.setAdapter(videoListGridViewAdapterTwo);
                    videoListGridViewAdapterThree = new VideoListGridViewAdapter(FiveVideoListActivity.this, listVideoCategorys.get(2).getListVideos());
                    gv_video_list_three.setAdapter(videoListGridViewAdapterThree);
                    videoListGridViewAdapterFour = new VideoListGridViewAdapter(FiveVideoListActivity.this, listVideoCategorys.get(3).getListVideos());
                    gv_video_list_four.setAdapter(videoListGridViewAdapterFour);
                    videoListGridViewAdapterFive = new VideoListGridViewAdapter(FiveVideoListActivity.this, listVideoCategorys.get(4).getListVideos());
                    gv_video_list_five.setAdapter(videoListGridViewAdapterFive);
                    // Only a successful parse reveals the content and hides both the loading and
                    // the failure layouts.
                    ll_content.setVisibility(View.VISIBLE);
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failure.setVisibility(View.GONE);
                } else {    // 当前处于初始化状态，错误后显示网络错误布局
                    // Shows the server message, which stays empty if the reply had none or could
                    // not be parsed.
                    Toast.makeText(FiveVideoListActivity.this, message, Toast.LENGTH_SHORT).show();
                    ll_content.setVisibility(View.GONE);
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failure.setVisibility(View.VISIBLE);
                }
                // code and message are reset so a later reply cannot reuse them; searchKey and
                // topCover keep their last parsed values.
                message = "";
                code = "";
                break;
        }
        return null;
    }

    /**
     * A network error hides loading and shows the failure layout whose reload text retries the
     * request.
     */
    @Override
    public void onError(VolleyError e) {
        ll_content.setVisibility(View.GONE);
        ll_loading.setVisibility(View.GONE);
        ll_load_failure.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The grid id picks category 0 to 4, and position indexes that category's video list,
        // which is the list its adapter was built on.
        switch (parent.getId()) {
            case R.id.gv_video_list_one:
                intent = new Intent(this, VideoDetailActivity.class);
                intent.putExtra("id", listVideoCategorys.get(0).getListVideos().get(position).getId());
                startActivity(intent);
                break;
            case R.id.gv_video_list_two:
                intent = new Intent(this, VideoDetailActivity.class);
                intent.putExtra("id", listVideoCategorys.get(1).getListVideos().get(position).getId());
                startActivity(intent);
                break;
            case R.id.gv_video_list_three:
                intent = new Intent(this, VideoDetailActivity.class);
                intent.putExtra("id", listVideoCategorys.get(2).getListVideos().get(position).getId());
                startActivity(intent);
                break;
            case R.id.gv_video_list_four:
                intent = new Intent(this, VideoDetailActivity.class);
                intent.putExtra("id", listVideoCategorys.get(3).getListVideos().get(position).getId());
                startActivity(intent);
                break;
            case R.id.gv_video_list_five:
                intent = new Intent(this, VideoDetailActivity.class);
                intent.putExtra("id", listVideoCategorys.get(4).getListVideos().get(position).getId());
                startActivity(intent);
                break;
        }
    }

    /**
     * Adds a tab for every entry of the list and wires the scroll-to-tab and tab-to-scroll
     * listeners.
     */
    private void updateTabLayout(List<VideoCategory> list) {
        for (int i = 0; i < list.size(); i++) {
            tab_layout.addTab(tab_layout.newTab().setText(list.get(i).getTag()));
        }
        // A finger down on the scroll view marks the next scrolls as user-driven; returning false
        // lets the ScrollView still handle the touch.
        scroll_changed_scroll_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // 滚动控件触摸，置标志位
                    tagFlag = true;
                }
                return false;
            }
        });

        // Every scroll change, whether by touch or by smoothScrollTo, goes through
        // scrollRefreshNavigationTag.
        scroll_changed_scroll_view.setScrollViewListener(new ScrollChangedScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY) {
                scrollRefreshNavigationTag(scrollView);
            }

            @Override
            public void onScrollStop(boolean scrollBottom) {
            }
        });

        // Selecting a tab clears tagFlag first, so the smooth scroll it starts does not move the
        // indicator back while it passes other regions.
        tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions above 4 match no case, so y stays 0 and the page scrolls to the top
                // plus 5.
                int y = 0;
                tagFlag = false;
                switch (tab.getPosition()) {
                    case 0:
                        y = ll_region_one.getTop();
                        break;
                    case 1:
                        y = ll_region_two.getTop();
                        break;
                    case 2:
                        y = ll_region_three.getTop();
                        break;
                    case 3:
                        y = ll_region_four.getTop();
                        break;
                    case 4:
                        y = ll_region_five.getTop();
                        break;
                }
                // The extra 5 px puts getScrollY past the region top, so the strict > test in
                // scrollRefreshNavigationTag picks this region.
                scroll_changed_scroll_view.smoothScrollTo(0, y + 5);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // 手动滚动后只移动了指示器，再点当前标签也要滚回对应区域
                onTabSelected(tab);
            }
        });
    }

    /**
     * Set on ACTION_DOWN and cleared on tab selection; while false, scrolling never moves the tab
     * indicator.
     */
    private boolean tagFlag = false;           // 滚动控件触摸标志位
    /**
     * The region index from the previous scroll event, starting at 0 for the first region.
     */
    private int lastTagIndex = 0;              // 最后一次标签索引
    /**
     * Set once the current region index has been handled, so later scroll events inside the same
     * region do not call setScrollPosition again.
     */
    private boolean content2NavigateFlagInnerLock = false;   // 由滚动事件触发Tag索引变化标志的内部锁

    /*
    * 滚动内容，刷新标签索引
    * */
    private void scrollRefreshNavigationTag(ScrollView scrollView) {
        // Maps the scroll offset to a region index from 0 to 4 and passes it on.
        if (scrollView == null) {
            return;
        }
        // scY is the scrolled offset, scH the visible height and llH the full content height.
        int scY = scrollView.getScrollY();
        int scH = scrollView.getHeight();
        int llH = ll_container.getMeasuredHeight();
        // Reaching the bottom selects the last region even if its top is never passed; with
        // content 3000, viewport 1200 and scY 1800, 1800+1200 >= 3000 gives index 4.
        if (scY + scH >= llH || scY > ll_region_five.getTop()) {
            refreshContent2NavigationFlag(4);
            return;
        }
        // Checks run from the lowest region upward, and the strict > means a region whose top
        // equals scY still counts as the one above it.
        if (scY > ll_region_four.getTop()) {
            refreshContent2NavigationFlag(3);
        } else if (scY > ll_region_three.getTop()) {
            refreshContent2NavigationFlag(2);
        } else if (scY > ll_region_two.getTop()) {
            refreshContent2NavigationFlag(1);
        } else if (scY > ll_region_one.getTop()) {
            // Both remaining branches give index 0, so any offset above the second region's top
            // selects the first tab.
            refreshContent2NavigationFlag(0);
        } else {
            refreshContent2NavigationFlag(0);
        }
    }

    /*
    * 由滚动事件触发TabLayout索引变化
    * */
    private void refreshContent2NavigationFlag(int index) {
        // A new index releases the lock; for example, moving from 0 to 2 clears it, so index 2 is
        // handled once.
        if (lastTagIndex != index) {
            content2NavigateFlagInnerLock = false;
        }
        // Once handled, the index is locked even when tagFlag is false, so a touch that starts
        // later inside the same region does not move the indicator until the index changes.
        if (!content2NavigateFlagInnerLock) {
            content2NavigateFlagInnerLock = true;
            // setScrollPosition moves only the indicator, so no tab selection fires and no scroll
            // starts from here.
            if (tagFlag) {
                tab_layout.setScrollPosition(index, 0, true);
            }
        }
        // Recorded on every call so the next call can tell whether the region changed.
        lastTagIndex = index;
    }

    /**
     * Cancels the pending request through httpUtils when the loading dialog is cancelled.
     */
    @Override
    public void onDialogCancel() {
        if (httpUtils != null) {
            httpUtils.cancelRequest();
        }
    }

    /**
     * Unregisters from EventBus so play-count events stop reaching this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 解除注册EventBus
        EventBus.getDefault().unregister(this);
        // Cancelling and then nulling httpUtils makes a pending reload Runnable return without
        // sending a request.
        if (httpUtils != null) {
            httpUtils.cancelRequest();
            httpUtils = null;
        }
    }

    /**
     * Fills code, message, searchKey, title and topCover from the reply and appends one
     * VideoCategory per "categorys" entry to listVideoCategorys, which is not cleared first.
     */
    private void parseCooklist(String response) {
        /*
        * {
            "code": "1",
            "message": "获取成功！",
            "searchKey": "厨房",
            "title": "4款美味料理，轻松搞定！",
            "topCover": "http://img.example/admin/topcover/20160810061449813542.jpg",
            "categorys": [
                {
                    "tag": "复来一种(不限次数)",
                    "more": "http://more.example/pages/index",
                    "data": [
                        {
                            "id": "80",
                            "image": "http://img.example/1507212958640021.png",
                            "title": "酒酿小圆子",
                            "description": "细腻软糯，甜蜜美味~",
                            "popular": "54288"
                        },
                        {
                            "id": "80",
                            "image": "http://img.example/1507212958640021.png",
                            "title": "酒酿小圆子",
                            "description": "细腻软糯，甜蜜美味~",
                            "popular": "54288"
                        },
                        {
                            "id": "80",
                            "image": "http://img.example/1507212958640021.png",
                            "title": "酒酿小圆子",
                            "description": "细腻软糯，甜蜜美味~",
                            "popular": "54288"
                        },
                        {
                            "id": "80",
                            "image": "http://img.example/1507212958640021.png",
                            "title": "酒酿小圆子",
                            "description": "细腻软糯，甜蜜美味~",
                            "popular": "54288"
                        },
                        {
                            "id": "80",
                            "image": "http://img.example/1507212958640021.png",
                            "title": "酒酿小圆子",
                            "description": "细腻软糯，甜蜜美味~",
                            "popular": "54288"
                        },
                        {
                            "id": "80",
                            "image": "http://img.example/1507212958640021.png",
                            "title": "酒酿小圆子",
                            "description": "细腻软糯，甜蜜美味~",
                            "popular": "54288"
                        }
                    ]
                },
                ...
              ]
          }
        * */
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Every field is read only if present and not JSON null, so missing keys keep their
            // earlier values, which start as empty strings.
            if (jsonObject.has("code") && !jsonObject.isNull("code")) {
                code = jsonObject.getString("code");
            }
            if (jsonObject.has("message") && !jsonObject.isNull("message")) {
                message = jsonObject.getString("message");
            }
            if (jsonObject.has("searchKey") && !jsonObject.isNull("searchKey")) {
                searchKey = jsonObject.getString("searchKey");
            }
            if (jsonObject.has("title") && !jsonObject.isNull("title")) {
                title = jsonObject.getString("title");
            }
            if (jsonObject.has("topCover") && !jsonObject.isNull("topCover")) {
                topCover = jsonObject.getString("topCover");
            }
            // A missing or null "categorys" adds no categories, and onPostExecut then pads with
            // five empty ones.
            if (jsonObject.has("categorys") && !jsonObject.isNull("categorys")) {
                JSONArray jsonArray = jsonObject.getJSONArray("categorys");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String tag = "", more = "";
                    List<Video> list = new ArrayList<>();
                    // A null category entry still adds a category with empty tag, more and video
                    // list, so the positions of the later entries are kept.
                    if (!jsonArray.isNull(i)) {
                        JSONObject jsonObjectCategory = jsonArray.getJSONObject(i);
                        if (jsonObjectCategory.has("tag") && !jsonObjectCategory.isNull("tag")) {
                            tag = jsonObjectCategory.getString("tag");
                        }
                        if (jsonObjectCategory.has("more") && !jsonObjectCategory.isNull("more")) {
                            more = jsonObjectCategory.getString("more");
                        }
                        if (jsonObjectCategory.has("data") && !jsonObjectCategory.isNull("data")) {
                            JSONArray jsonArrayData = jsonObjectCategory.getJSONArray("data");
                            for (int j = 0; j < jsonArrayData.length(); j++) {
                                // This title is local to the loop, so a video title never
                                // overwrites the page title field.
                                String id = "", image = "", title = "", description = "", popular = "";
                                if (!jsonArrayData.isNull(j)) {
                                    JSONObject jsonObjectVideo = jsonArrayData.getJSONObject(j);
                                    if (jsonObjectVideo.has("id") && !jsonObjectVideo.isNull("id")) {
                                        id = jsonObjectVideo.getString("id");
                                    }
                                    if (jsonObjectVideo.has("image") && !jsonObjectVideo.isNull("image")) {
                                        image = jsonObjectVideo.getString("image");
                                    }
                                    if (jsonObjectVideo.has("title") && !jsonObjectVideo.isNull("title")) {
                                        title = jsonObjectVideo.getString("title");
                                    }
                                    if (jsonObjectVideo.has("description") && !jsonObjectVideo.isNull("description")) {
                                        description = jsonObjectVideo.getString("description");
                                    }
                                    if (jsonObjectVideo.has("popular") && !jsonObjectVideo.isNull("popular")) {
                                        popular = jsonObjectVideo.getString("popular");
                                    }
                                }
                                // A null video entry still adds a Video with all empty strings, so
                                // grid positions stay aligned with the JSON array.
                                Video video = new Video(id, image, title, description, popular);
                                list.add(video);
                            }
                        }
                    }
                    // more is stored on the category but not read anywhere in this screen.
                    VideoCategory videoCategory = new VideoCategory(tag, more, list);
                    listVideoCategorys.add(videoCategory);
                }
            }
        } catch (JSONException e) {
            // On malformed JSON the fields read before the error stay set; if code was not reached
            // it stays empty and onPostExecut shows the failure layout.
            e.printStackTrace();
        }
    }
}
