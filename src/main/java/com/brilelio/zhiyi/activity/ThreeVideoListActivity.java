/*
 * Shows one video category page: it posts the category id from the launching intent to
 * "video/cookcategory", fills a header poster, a search hint and up to three titled video grids,
 * and keeps a TabLayout in step with the scroll position. onCreate sends the request, and
 * onPostExecut runs parseCooklist, which fills the shared string fields and listVideoCategorys,
 * then builds the tabs, titles and grid adapters and switches between the loading, content and
 * failure panels. tagFlag, lastTagIndex and the lock flag decide when scrolling moves the tab
 * indicator. EventBus play-count messages edit the parsed videos in place, so they rely on a
 * completed successful load.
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
 * 三列的视频列表
 */
public class ThreeVideoListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, StringAsyncTask, CustomLoadingDialog.OnDialogCancelListner
{
    //控件
    private ImageView iv_poster;
    private ImageView iv_return;
    private TextView tv_title;
    private TextView tv_hot_keyword;
    private TextView tv_title_one;
    private TextView tv_title_two;
    private TextView tv_title_three;
    private TextView tv_reload;
    private LinearLayout ll_search;
    private LinearLayout ll_region_one;
    private LinearLayout ll_region_two;
    private LinearLayout ll_region_three;
    private LinearLayout ll_container;
    private LinearLayout ll_content;
    private LinearLayout ll_loading;
    private LinearLayout ll_load_failure;
    private TabLayout tab_layout;
    private ScrollChangedScrollView scroll_changed_scroll_view;
    private CustomGridView gv_video_list_one;
    private CustomGridView gv_video_list_two;
    private CustomGridView gv_video_list_three;

    //参数
    private Intent intent;
    private HttpUtils httpUtils;
    // Volley网络请求,统一设置请求参数
    private Map<String,String> map = new HashMap<>();
    private VideoListGridViewAdapter videoListGridViewAdapterOne;
    private VideoListGridViewAdapter videoListGridViewAdapterTwo;
    private VideoListGridViewAdapter videoListGridViewAdapterThree;

    /**进度条*/
    private CustomLoadingDialog customLoadingDialog;

    //服务器数据解析后的返回值
    private String code = "";
    private String message = "";
    private String topCover = "";
    private String searchKey = "";
    private String title = "";
    //服务器解析后的数据
    private String categoryId = "";
    /**
     * Appended to by parseCooklist and padded to three entries after a successful load. Indexes 0,
     * 1 and 2 back grids one, two and three, and the same indexes are used by the click and event
     * handlers.
     */
    private List<VideoCategory> listVideoCategorys = new ArrayList<>();
    private boolean isFinishLoad;
    // 请求标记
    private int mark;

    /**
     * True after a finger touches the scroll view and false after a tab is picked, so only user
     * scrolling moves the tab indicator.
     */
    private boolean tagFlag = false;
    /**
     * Section index (0 to 2) from the previous scroll callback, compared with the new one to
     * detect a section change.
     */
    private int lastTagIndex = 0;
    /**
     * Set once the current section has been handled, so repeated scroll events within one section
     * do not reposition the indicator again.
     */
    private boolean content2NavigateFlagInnerLock = false;


    /**
     * Must run after setContentView. Binds every view and registers this activity as the click
     * listener for the return icon, search bar, three region headers and reload text, and as the
     * item listener for all three grids.
     */
    private void init()
    {

        ll_search = (LinearLayout) this.findViewById(R.id.ll_search);
        ll_container = (LinearLayout) this.findViewById(R.id.ll_container);
        ll_region_one = (LinearLayout) this.findViewById(R.id.ll_region_one);
        ll_region_two = (LinearLayout) this.findViewById(R.id.ll_region_two);
        ll_region_three = (LinearLayout) this.findViewById(R.id.ll_region_three);
        ll_content = (LinearLayout) this.findViewById(R.id.ll_content);
        ll_loading = (LinearLayout) this.findViewById(R.id.ll_loading);
        ll_load_failure = (LinearLayout) this.findViewById(R.id.ll_load_failure);
        ll_search.setOnClickListener(this);
        ll_region_one.setOnClickListener(this);
        ll_region_two.setOnClickListener(this);
        ll_region_three.setOnClickListener(this);

        tv_title = (TextView) this.findViewById(R.id.tv_title);
        tv_hot_keyword = (TextView) this.findViewById(R.id.tv_hot_keyword);
        tv_title_one = (TextView) this.findViewById(R.id.tv_title_one);
        tv_title_two = (TextView) this.findViewById(R.id.tv_title_two);
        tv_title_three = (TextView) this.findViewById(R.id.tv_title_three);
        tv_reload = (TextView) this.findViewById(R.id.tv_reload);
        tv_reload.setOnClickListener(this);

        iv_poster = (ImageView) this.findViewById(R.id.iv_poster);
        iv_return = (ImageView) this.findViewById(R.id.iv_return);
        iv_return.setOnClickListener(this);

        tab_layout = (TabLayout) findViewById(R.id.tab_layout);

        scroll_changed_scroll_view = (ScrollChangedScrollView) this.findViewById(R.id.scroll_changed_scroll_view);

        gv_video_list_one = (CustomGridView) this.findViewById(R.id.gv_video_list_one);
        gv_video_list_two = (CustomGridView) this.findViewById(R.id.gv_video_list_two);
        gv_video_list_three = (CustomGridView) this.findViewById(R.id.gv_video_list_three);
        gv_video_list_one.setOnItemClickListener(this);
        gv_video_list_two.setOnItemClickListener(this);
        gv_video_list_three.setOnItemClickListener(this);

    }

    /**
     * The order matters here: the layout is set, views are bound and the title is shown before the
     * request goes out, and the loading panel stays visible until onPostExecut or onError swaps
     * panels.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_three_video_list);
        this.init();
        MyApplication.getInstance().addActivity(this);
        EventBus.getDefault().register(this);

        // The activity is passed as the callback of each post, so replies come back through
        // onPostExecut or onError.
        httpUtils = new HttpUtils(this, getClass().getSimpleName());
        customLoadingDialog = new CustomLoadingDialog(this, null);
        //获取数据
        intent = this.getIntent();
        String titleExtra = intent.getStringExtra("title");
        // getStringExtra returns null when the extra is missing, and that null is then sent as the
        // categoryId parameter.
        categoryId = intent.getStringExtra("category_id");
        tv_title.setText(titleExtra);
        //发起网络请求
        map.clear();
        map.put("categoryId", categoryId);
        httpUtils.post("video/cookcategory", map, this);
        mark = 0;
        ll_content.setVisibility(View.GONE);
        ll_loading.setVisibility(View.VISIBLE);
        ll_load_failure.setVisibility(View.GONE);

        //根据屏幕宽度确定封面的高度(宽 : 高 = 720： 335)
        iv_poster.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenWidthAndHeightUtil.getScreenWidth(ThreeVideoListActivity.this) * 335 / 720);
                iv_poster.setLayoutParams(relativeLayoutParams);
            }
        });
    }

    /**
     * msg is [tag, video id, new count]. The three categories are searched in order and only the
     * first video with a matching id is updated, followed by a refresh of that grid's adapter.
     * Index 0 to 2 access and the adapters are only in place after a successful load. Tags other
     * than "update_play_number" are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] msg)
    {
        switch (msg[0])
        {
            case "update_play_number": //视频的卡片播放数量增加了
                //msg = [update_play_number, vid, number]
                boolean update = false;
                for(int i = 0; i < listVideoCategorys.get(0).getListVideos().size(); i++)
                {
                    if(msg[1].equals(listVideoCategorys.get(0).getListVideos().get(i).getId()))
                    {
                        listVideoCategorys.get(0).getListVideos().get(i).setPopular(msg[2]);
                        videoListGridViewAdapterOne.notifyDataSetChanged();
                        update = true;
                        break;
                    }
                }
                // Breaking here leaves the switch, so later categories are not searched once a
                // match was updated.
                if(update) break;
                for(int i = 0; i < listVideoCategorys.get(1).getListVideos().size(); i++)
                {
                    if(msg[1].equals(listVideoCategorys.get(1).getListVideos().get(i).getId()))
                    {
                        listVideoCategorys.get(1).getListVideos().get(i).setPopular(msg[2]);
                        videoListGridViewAdapterTwo.notifyDataSetChanged();
                        update = true;
                        break;
                    }
                }
                if(update) break;
                for(int i = 0; i < listVideoCategorys.get(2).getListVideos().size(); i++)
                {
                    if(msg[1].equals(listVideoCategorys.get(2).getListVideos().get(i).getId()))
                    {
                        listVideoCategorys.get(2).getListVideos().get(i).setPopular(msg[2]);
                        videoListGridViewAdapterThree.notifyDataSetChanged();
                        break;
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_return:
                finish();
                break;
            case R.id.ll_search:
                Toast.makeText(this, "暂未实现", Toast.LENGTH_SHORT).show();
                break;
            // The panels switch to loading at once, but the request is sent one second later.
            case R.id.tv_reload: //重新加载
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // onDestroy nulls httpUtils, so a reload tapped just before leaving the
                        // page sends nothing.
                        if(httpUtils == null) //页面已销毁
                        {
                            return;
                        }
                        map.clear();
                        map.put("categoryId", categoryId);
                        httpUtils.post("video/cookcategory", map, ThreeVideoListActivity.this);
                        //开始加载视频列表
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
     * position indexes the clicked grid's own video list, and the grid id picks which category
     * list that is. The matching video id is passed to VideoDetailActivity as the "id" extra,
     * which also replaces the stored intent field.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        switch (parent.getId())
        {
            case R.id.gv_video_list_one:
                intent = new Intent(ThreeVideoListActivity.this, VideoDetailActivity.class);
                intent.putExtra("id", listVideoCategorys.get(0).getListVideos().get(position).getId());
                startActivity(intent);
                break;

            case R.id.gv_video_list_two:
                intent = new Intent(ThreeVideoListActivity.this, VideoDetailActivity.class);
                intent.putExtra("id", listVideoCategorys.get(1).getListVideos().get(position).getId());
                startActivity(intent);
                break;
            case R.id.gv_video_list_three:
                intent = new Intent(ThreeVideoListActivity.this, VideoDetailActivity.class);
                intent.putExtra("id", listVideoCategorys.get(2).getListVideos().get(position).getId());
                startActivity(intent);
                break;
        }
    }

    /**
     * Only mark 0 results are processed. "1" in code means success, and anything else shows the
     * failure panel. The return value is always null.
     */
    @Override
    public Object onPostExecut(String result)
    {
        if(mark == 0)
        {
            parseCooklist(result);

            // If the response carried no code, code is still "" from the previous reset, so the
            // failure branch runs.
            if("1".equals(code))
            {
                //设置搜索热词
                tv_hot_keyword.setText(searchKey);

                //设置推荐
                if(!TextUtils.isEmpty(topCover))
                    Picasso.with(this).load(topCover).resize(ScreenWidthAndHeightUtil.getScreenWidth(this), ScreenWidthAndHeightUtil.getScreenWidth(this) * 335 / 720).centerCrop().placeholder(R.drawable.p_loading_logo_720_335).error(R.drawable.p_loading_logo_720_335).into(iv_poster);
                else
                {
                    iv_poster.setImageResource(R.drawable.p_loading_logo_720_335);
                }

                //导航标签
                updateTabLayout(listVideoCategorys);
                //分类不足三个时补空分类（无标签），避免越界
                while(listVideoCategorys.size() < 3) listVideoCategorys.add(new VideoCategory("", "", new ArrayList<Video>()));
                //设置标题
                tv_title_one.setText(listVideoCategorys.get(0).getTag());
                tv_title_two.setText(listVideoCategorys.get(1).getTag());
                tv_title_three.setText(listVideoCategorys.get(2).getTag());
                //设置gridView的adapter
                videoListGridViewAdapterOne = new VideoListGridViewAdapter(this, listVideoCategorys.get(0).getListVideos());
                gv_video_list_one.setAdapter(videoListGridViewAdapterOne);
                videoListGridViewAdapterTwo = new VideoListGridViewAdapter(this, listVideoCategorys.get(1).getListVideos());
                gv_video_list_two.setAdapter(videoListGridViewAdapterTwo);
                videoListGridViewAdapterThree = new VideoListGridViewAdapter(this, listVideoCategorys.get(2).getListVideos());
                gv_video_list_three.setAdapter(videoListGridViewAdapterThree);

                // Panels are switched only after all three adapters are set, so the content never
                // shows without data.
                ll_content.setVisibility(View.VISIBLE);
                ll_loading.setVisibility(View.GONE);
                ll_load_failure.setVisibility(View.GONE);
            }
            else
            {
                // message may be "" if the server sent none, giving an empty toast.
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                ll_content.setVisibility(View.GONE);
                ll_loading.setVisibility(View.GONE);
                ll_load_failure.setVisibility(View.VISIBLE);
            }
            //参数初始化
            message = code = "";
        }
        return null;
    }

    /**
     * Only the panels change here; code, message and listVideoCategorys stay as they were.
     */
    @Override
    public void onError(VolleyError error)
    {
        ll_content.setVisibility(View.GONE);
        ll_loading.setVisibility(View.GONE);
        ll_load_failure.setVisibility(View.VISIBLE);
    }

    /**
     * Adds one tab per category and wires three listeners: a touch listener that arms tagFlag, a
     * scroll listener that recomputes the section, and a tab listener that scrolls to a section.
     */
    private void updateTabLayout(List<VideoCategory> categorys) {
        for (int i = 0; i < categorys.size(); i++) {
            tab_layout.addTab(tab_layout.newTab().setText(categorys.get(i).getTag()));
        }
        scroll_changed_scroll_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed, so the scroll view still scrolls
                // normally.
                int action = event.getAction();
                if(action == MotionEvent.ACTION_DOWN){
                    tagFlag = true;
                }
                return false;
            }
        });
        scroll_changed_scroll_view.setScrollViewListener(new ScrollChangedScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldX, int oldY) {
                scrollRefreshNavigationTag(scrollView);
            }

            @Override
            public void onScrollStop(boolean scrollBottom)
            {

            }

        });
        tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Clearing tagFlag first keeps the smooth scroll below from moving the indicator
                // back through intermediate sections.
                int currentId = 0;
                tagFlag = false;
                //点击tab
                switch (tab.getPosition()) {
                    case 0:
                        currentId = ll_region_one.getTop();
                        break;
                    case 1:
                        currentId = ll_region_two.getTop();
                        break;
                    case 2:
                        currentId = ll_region_three.getTop();
                        break;
                }
                // The 5 px offset puts scrollY just past the region top, because
                // scrollRefreshNavigationTag uses a strict greater-than test. For example, with
                // region two at top 800, the view scrolls to 805 and 805 > 800 gives index 1.
                scroll_changed_scroll_view.smoothScrollTo(0, currentId + 5);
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
     * Maps scrollY to a section index. Being at the bottom or past region three gives 2, past
     * region two gives 1, and otherwise 0. For example, with view height 1200, container height
     * 3000 and scrollY 1800, 1800 + 1200 >= 3000 picks 2 even if region three starts at 2200.
     */
    private void scrollRefreshNavigationTag(ScrollView scrollView) {
        if (scrollView == null) {
            return;
        }
        int scrollY = scrollView.getScrollY();
        if (scrollY + scrollView.getHeight() >= ll_container.getMeasuredHeight() || scrollY > ll_region_three.getTop()) {
            refreshContent2NavigationFlag(2);
        } else {
            if (scrollY > ll_region_two.getTop()) {
                refreshContent2NavigationFlag(1);
            } else if (scrollY > ll_region_one.getTop()) {
                refreshContent2NavigationFlag(0);
            } else {
                refreshContent2NavigationFlag(0);
            }
        }
    }

    /**
     * 刷新联动Flag
     *
     * @param position 位置
     */
    private void refreshContent2NavigationFlag(int position) {
        // 前后两次不一致，则当前位置没有消费（未将位置的改变通知给view view需要更新状态，从而解锁）
        if (lastTagIndex != position) {
            // 解锁
            content2NavigateFlagInnerLock = false;
        }
        // With the lock, the indicator is moved at most once per section change. Scrolling inside
        // section 1 unlocks and moves it on the first event, then the following events find the
        // lock set and skip. If tagFlag is false at the change, the lock is still taken and the
        // indicator stays put until the section changes again.
        if (!content2NavigateFlagInnerLock) {
            content2NavigateFlagInnerLock = true;
            // 只有用户手动滑动时才联动tab
            if (tagFlag) {
                // setScrollPosition only moves the indicator and does not select the tab, so
                // onTabSelected does not fire and scroll at the same time.
                tab_layout.setScrollPosition(position, 0, true);
            }
        }
        lastTagIndex = position;

    }
    /**
     * The null check covers a cancel arriving after onDestroy released httpUtils.
     */
    @Override
    public void onDialogCancel()
    {
        if(null != httpUtils) httpUtils.cancelRequest(); //请求取消
    }

    /**
     * Unregisters from EventBus to match the registration in onCreate, cancels any pending request
     * and nulls httpUtils, which the delayed reload checks.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if(null != httpUtils)
        {
            httpUtils.cancelRequest();
            httpUtils = null;
        }
    }

    /**
     * Each top-level field is set only when its key exists and is non-null. Categories are
     * appended, not replaced. On a JSONException, parsing stops and whatever was read before it is
     * kept.
     */
    private void parseCooklist(String str)
    {
        JSONObject jsonObject = null;
        try
        {
            jsonObject = new JSONObject(str);
            //错误码
            if(jsonObject.has("code") && !jsonObject.isNull("code"))
                code = jsonObject.getString("code");
            //message
            if(jsonObject.has("message") && !jsonObject.isNull("message"))
                message = jsonObject.getString("message");
            //搜索词
            if(jsonObject.has("searchKey") && !jsonObject.isNull("searchKey"))
                searchKey = jsonObject.getString("searchKey");
            //标题，实际未使用
            if(jsonObject.has("title") && !jsonObject.isNull("title"))
                title = jsonObject.getString("title");
            //背景
            if(jsonObject.has("topCover") && !jsonObject.isNull("topCover"))
                topCover = jsonObject.getString("topCover");
            if(jsonObject.has("categorys") && !jsonObject.isNull("categorys"))
            {
                JSONArray jsonArrayCategorys = jsonObject.getJSONArray("categorys");
                for(int i = 0; i < jsonArrayCategorys.length(); i++)
                {
                    String tag = "";
                    String more = "";
                    List<Video> listVideos = new ArrayList<>();
                    // A null category entry still adds a category with an empty tag and no videos,
                    // which keeps later categories at their server positions.
                    if(!jsonArrayCategorys.isNull(i))
                    {
                        //获取分类
                        JSONObject jsonObjectCategory = jsonArrayCategorys.getJSONObject(i);
                        //获取分类的标签名字
                        if(jsonObjectCategory.has("tag") && !jsonObjectCategory.isNull("tag"))
                            tag = jsonObjectCategory.getString("tag");
                        //获取更多的地址
                        if(jsonObjectCategory.has("more") && !jsonObjectCategory.isNull("more"))
                            more = jsonObjectCategory.getString("more");
                        //获取数据集合
                        if(jsonObjectCategory.has("data") && !jsonObjectCategory.isNull("data"))
                        {
                            JSONArray jsonArrayData = jsonObjectCategory.getJSONArray("data");
                            for(int j = 0; j < jsonArrayData.length(); j++)
                            {
                                String id = "";
                                String image = "";
                                // This local shadows the title field, so video titles never
                                // overwrite the page title.
                                String title = "";
                                String description = "";
                                String popular = "";
                                // A null video entry still becomes a Video with all fields "", so
                                // grid positions match the server array.
                                if(!jsonArrayData.isNull(j))
                                {
                                    JSONObject jsonObjectVideo = jsonArrayData.getJSONObject(j);
                                    if(jsonObjectVideo.has("id") && !jsonObjectVideo.isNull("id"))
                                        id = jsonObjectVideo.getString("id");
                                    if(jsonObjectVideo.has("image") && !jsonObjectVideo.isNull("image"))
                                        image = jsonObjectVideo.getString("image");
                                    if(jsonObjectVideo.has("title") && !jsonObjectVideo.isNull("title"))
                                        title = jsonObjectVideo.getString("title");
                                    if(jsonObjectVideo.has("description") && !jsonObjectVideo.isNull("description"))
                                        description = jsonObjectVideo.getString("description");
                                    if(jsonObjectVideo.has("popular") && !jsonObjectVideo.isNull("popular"))
                                        popular = jsonObjectVideo.getString("popular");
                                }

                                listVideos.add(new Video(id, image, title, description, popular));
                            }
                        }
                    }

                    listVideoCategorys.add(new VideoCategory(tag, more, listVideos));
                }
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }


}
