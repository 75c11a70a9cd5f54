/*
 * Shows one video category as up to four titled grids under a poster, with a tab strip that stays
 * in step with the scroll position. onCreate reads the category id from the launching intent,
 * posts it as a request, and the reply comes back through onPostExecut (or onError on failure).
 * parseCooklist fills the response fields and listVideoCategorys, which then feeds the tabs, the
 * four region titles and one adapter per grid. Scrolling and tab taps share tagFlag, lastTagIndex
 * and the lock flag, so a finger drag moves the tab indicator while a tab tap only scrolls the
 * content. EventBus play-count events and grid clicks read the same category list by index 0 to 3.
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
 * Description    :  四类别视频列表界面
 */

public class FourVideoListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, StringAsyncTask, CustomLoadingDialog.OnDialogCancelListner {

	private HttpUtils httpUtils;
	/**
	 * Request parameters, reused by every request and cleared before each one, so only categoryId
	 * is ever sent.
	 */
	private Map<String, String> map = new HashMap<String ,String>();
	private CustomLoadingDialog customLoadingDialog;
	/**
	 * Holds the launching intent at first; onItemClick later overwrites it with the intent that
	 * opens a video's details.
	 */
	private Intent intent;
	/**
	 * Only 0 is ever assigned, so onPostExecut always treats the reply as the category request.
	 */
	private int mark;//标记数，用于判断是哪个接口被请求
	
	private LinearLayout ll_search;
	private LinearLayout ll_container;
	private LinearLayout ll_region_one;
	private LinearLayout ll_region_two;
	private LinearLayout ll_region_three;
	private LinearLayout ll_region_four;
	private LinearLayout ll_content;
	private LinearLayout ll_loading;
	private LinearLayout ll_load_failure;
	private TextView tv_title;
	private TextView tv_hot_keyword;
	private TextView tv_title_one;
	private TextView tv_title_two;
	private TextView tv_title_three;
	private TextView tv_title_four;
	private TextView tv_reload;
	private ImageView iv_poster;
	private ImageView iv_return;
	private TabLayout tab_layout;
	private ScrollChangedScrollView scroll_changed_scroll_view;//重写ScrollView ，使其能够监听改变
	private CustomGridView gv_video_list_one;
	private CustomGridView gv_video_list_two;
	private CustomGridView gv_video_list_three;
	private CustomGridView gv_video_list_four;
	
	private VideoListGridViewAdapter videoListGridViewAdapterOne;
	private VideoListGridViewAdapter videoListGridViewAdapterTwo;
	private VideoListGridViewAdapter videoListGridViewAdapterThree;
	private VideoListGridViewAdapter videoListGridViewAdapterFour;
	
	private boolean isFinishLoad;//请求是否加载完成
	/**
	 * Only set when the reply carries them, so onPostExecut resets code and message after each
	 * reply; otherwise a reply missing the fields would reuse the previous values.
	 */
	private String code = "";
	private String message = "";
	private String topCover = "";//封面地址
	private String searchKey = "";//搜索关键字
	private String title = "";
	/**
	 * Sent as the request parameter both on creation and on reload.
	 */
	private String categoryId = "";
	/**
	 * Categories in reply order; index i feeds region i and tab i, and after a successful load at
	 * least four entries exist.
	 */
	private List<VideoCategory> listVideoCategorys = new ArrayList<VideoCategory>();
	
	private boolean tagFlag = false;//是否是触摸内容拨动（为true时滚动内容同步切换标签）
    private int lastTagIndex = 0;//上一次滚动到的标签位置
    /**
     * Set after the first tab index is handled, so the indicator moves once per index change
     * rather than on every scroll event.
     */
    private boolean content2NavigateFlagInnerLock = false;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_four_video_list);
		// Must run after setContentView and before anything below touches a view field.
		init();
		MyApplication.getInstance().addActivity(this);
		EventBus.getDefault().register(this);
		
		httpUtils = new HttpUtils(this, getClass().getSimpleName());
		customLoadingDialog = new CustomLoadingDialog(this, null);
		intent = getIntent();
		
		// This local shadows the title field; the field only ever receives the parsed value.
		String title = intent.getStringExtra("title");
		categoryId = intent.getStringExtra("category_id");
		tv_title.setText(title);
		map.clear();
		map.put("categoryId", categoryId);
		httpUtils.post("video/cookcategory", map, this);
		mark = 0;
		// The content is hidden and the spinner shown until the reply decides between content and
		// the failure panel.
		ll_content.setVisibility(View.GONE);
   		ll_loading.setVisibility(View.VISIBLE);
   		ll_load_failure.setVisibility(View.GONE);
   		
   		// Posted so the layout change runs after the view is attached. The poster height keeps a
   		// 720:334 ratio to screen width, e.g. 1080 px wide gives 1080 * 334 / 720 = 501 px.
   		iv_poster.post(new Runnable() {
			
			@Override
			public void run() {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( 
	    				RelativeLayout.LayoutParams.MATCH_PARENT,
	    				ScreenWidthAndHeightUtil.getScreenWidth(FourVideoListActivity.this
	    				) * 334 / 720);
	    		iv_poster.setLayoutParams(params);
			}
		});
	}
	
	/**
	 * Looks up every view and wires the region, search, reload and return clicks plus the four
	 * grid item clicks to this activity.
	 */
	private void init() {
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_container = (LinearLayout) findViewById(R.id.ll_container);
		ll_region_one = (LinearLayout) findViewById(R.id.ll_region_one);
		ll_region_two = (LinearLayout) findViewById(R.id.ll_region_two);
		ll_region_three = (LinearLayout) findViewById(R.id.ll_region_three);
		ll_region_four = (LinearLayout) findViewById(R.id.ll_region_four);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_load_failure = (LinearLayout) findViewById(R.id.ll_load_failure);
		ll_search.setOnClickListener(this);
		ll_region_one.setOnClickListener(this);
		ll_region_two.setOnClickListener(this);
		ll_region_three.setOnClickListener(this);
		ll_region_four.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_hot_keyword = (TextView) findViewById(R.id.tv_hot_keyword);
		tv_title_one = (TextView) findViewById(R.id.tv_title_one);
		tv_title_two = (TextView) findViewById(R.id.tv_title_two);
		tv_title_three = (TextView) findViewById(R.id.tv_title_three);
		tv_title_four = (TextView) findViewById(R.id.tv_title_four);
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
		gv_video_list_one.setOnItemClickListener(this);
		gv_video_list_two.setOnItemClickListener(this);
		gv_video_list_three.setOnItemClickListener(this);
		gv_video_list_four.setOnItemClickListener(this);
	}
	
	/**
	 * eventBusS[0] names the event; for "update_play_number", [1] is a video id and [2] the new
	 * popular value.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)//告诉系统，onEvent运行在主线程中
    public void onEventMainThread(String[] eventBusS) {
		switch (eventBusS[0]) {
		case "update_play_number":
			// Categories 0 to 3 are searched in order; flag stays true until a match, so later
			// categories are skipped once a video is updated and only that grid's adapter is
			// refreshed.
			boolean flag = true;
			for (int i = 0; i < listVideoCategorys.get(0).getListVideos().size(); i++) {
				if (eventBusS[1].equals(listVideoCategorys.get(0).getListVideos().get(i).getId())) {
					listVideoCategorys.get(0).getListVideos().get(i).setPopular(eventBusS[2]);
					videoListGridViewAdapterOne.notifyDataSetChanged();
					flag = false;
					break;
				} 
			}
			if (flag) {
				for (int i = 0; i < listVideoCategorys.get(1).getListVideos().size(); i++) {
					if (eventBusS[1].equals(listVideoCategorys.get(1).getListVideos().get(i).getId())) {
						listVideoCategorys.get(1).getListVideos().get(i).setPopular(eventBusS[2]);
						videoListGridViewAdapterTwo.notifyDataSetChanged();
						flag = false;
						break;
					} 
				}
			}
			if (flag) {
				for (int i = 0; i < listVideoCategorys.get(2).getListVideos().size(); i++) {
					if (eventBusS[1].equals(listVideoCategorys.get(2).getListVideos().get(i).getId())) {
						listVideoCategorys.get(2).getListVideos().get(i).setPopular(eventBusS[2]);
						videoListGridViewAdapterThree.notifyDataSetChanged();
						flag = false;
						break;
					} 
				}
			}
			if (flag) {
				for (int i = 0; i < listVideoCategorys.get(3).getListVideos().size(); i++) {
					if (eventBusS[1].equals(listVideoCategorys.get(3).getListVideos().get(i).getId())) {
						listVideoCategorys.get(3).getListVideos().get(i).setPopular(eventBusS[2]);
						videoListGridViewAdapterFour.notifyDataSetChanged();
						break;
					} 
				}
			}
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
		// Search is not wired to any screen; tapping it only shows a short notice.
		case R.id.ll_search:
			Toast.makeText(this, "暂未实现", Toast.LENGTH_SHORT).show();
			break;
		case R.id.tv_reload:
			// The request is sent one second after the tap, while the spinner below is shown at
			// once.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (httpUtils == null) {//页面已销毁
						return;
					}
					map.clear();
					map.put("categoryId", categoryId);
					httpUtils.post("video/cookcategory", map, FourVideoListActivity.this);
					mark = 0;
				}
			}, 1000);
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
		// Each grid id maps to the category at the same index, and position indexes that
		// category's video list, whose id is passed to the detail screen.
		switch (parent.getId()) {
		case R.id.gv_video_list_one:
			intent = new Intent(FourVideoListActivity.this, VideoDetailActivity.class);
			intent.putExtra("id", listVideoCategorys.get(0).getListVideos().get(position).getId());
			startActivity(intent);
			break;
		case R.id.gv_video_list_two:
			intent = new Intent(FourVideoListActivity.this, VideoDetailActivity.class);
			intent.putExtra("id", listVideoCategorys.get(1).getListVideos().get(position).getId());
			startActivity(intent);
			break;
		case R.id.gv_video_list_three:
			intent = new Intent(FourVideoListActivity.this, VideoDetailActivity.class);
			intent.putExtra("id", listVideoCategorys.get(2).getListVideos().get(position).getId());
			startActivity(intent);
			break;
		case R.id.gv_video_list_four:
			intent = new Intent(FourVideoListActivity.this, VideoDetailActivity.class);
			intent.putExtra("id", listVideoCategorys.get(3).getListVideos().get(position).getId());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public Object onPostExecut(String strResult) {
		// The reply is only processed when the category request is the one pending.
		if (mark == 0) {
			customLoadingDialog.stopLoadingDialog();
			isFinishLoad = true;
			parseCooklist(strResult);
			// "1" means success; any other or missing code shows the server message and the
			// failure panel.
			if ("1".equals(code)) {
				tv_hot_keyword.setText(searchKey);
				// Picasso scales to screen width and a 720:335 height, e.g. 1080 px wide gives
				// 1080 * 335 / 720 = 502 px, and falls back to the bundled placeholder on error.
				if (!TextUtils.isEmpty(topCover)) {
					Picasso.with(this).load(topCover)
							.resize(ScreenWidthAndHeightUtil.getScreenWidth(this), ScreenWidthAndHeightUtil.getScreenWidth(this) * 335 / 720)
							.centerCrop().placeholder(R.drawable.p_loading_logo_720_335)
							.error(R.drawable.p_loading_logo_720_335).into(iv_poster);
				} else {
					iv_poster.setImageResource(R.drawable.p_loading_logo_720_335);
				}
				// Tabs are added before the padding below, so there is one tab per category
				// actually returned.
				updateTabLayout(listVideoCategorys);
				// Regions one to four read categories 0 to 3; missing categories are filled with
				// empty ones, which have no tab.
				while (listVideoCategorys.size() < 4) {//分类不足四个时补空分类
					listVideoCategorys.add(new VideoCategory("", "", new ArrayList<Video>()));
				}
				tv_title_one.setText(listVideoCategorys.get(0).getTag());
				tv_title_two.setText(listVideoCategorys.get(1).getTag());
				tv_title_three.setText(listVideoCategorys.get(2).getTag());
				tv_title_four.setText(listVideoCategorys.get(3).getTag());
				// Each adapter is given the category's own list, so the in-place changes made in
				// onEventMainThread show up after notifyDataSetChanged.
				videoListGridViewAdapterOne = new VideoListGridViewAdapter(FourVideoListActivity.this, listVideoCategorys.get(0).getListVideos());
				gv_video_list_one.setAdapter(videoListGridViewAdapterOne);
				videoListGridViewAdapterTwo = new VideoListGridViewAdapter(FourVideoListActivity.this, listVideoCategorys.get(1).getListVideos());
				gv_video_list_two.setAdapter(videoListGridViewAdapterTwo);
				videoListGridViewAdapterThree = new VideoListGridViewAdapter(FourVideoListActivity.this, listVideoCategorys.get(2).getListVideos());
				gv_video_list_three.setAdapter(videoListGridViewAdapterThree);
				videoListGridViewAdapterFour = new VideoListGridViewAdapter(FourVideoListActivity.this, listVideoCategorys.get(3).getListVideos());
				gv_video_list_four.setAdapter(videoListGridViewAdapterFour);
				ll_content.setVisibility(View.VISIBLE);
				ll_loading.setVisibility(View.GONE);
				ll_load_failure.setVisibility(View.GONE);
			} else {
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				ll_content.setVisibility(View.GONE);
				ll_loading.setVisibility(View.GONE);
				ll_load_failure.setVisibility(View.VISIBLE);
			}
			// Cleared so the next reply starts from empty values; searchKey and topCover are not
			// reset.
			message = "";
			code = "";
		}
		return null;
	}
	
	@Override
	public void onError(VolleyError error) {
		// A network failure goes straight to the failure panel, whose reload text sends the
		// request again.
		ll_content.setVisibility(View.GONE);
		ll_loading.setVisibility(View.GONE);
		ll_load_failure.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Adds one tab per category, then links scrolling and tab selection in both directions through
	 * tagFlag.
	 */
	private void updateTabLayout(List<VideoCategory> listVideoCategorys) {
		for (int i = 0; i < listVideoCategorys.size(); i++) {
			tab_layout.addTab(tab_layout.newTab().setText(listVideoCategorys.get(i).getTag()));
		}
		// A touch on the content marks the next scrolls as finger-driven, so they may move the tab
		// indicator.
		scroll_changed_scroll_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){//点击ScrollView
                    tagFlag = true;//是内容拨动
                }
                return false;//返回false，本控件内容可以正常被点击
            }
        });//检测是标签切换拨动还是内容拨动
		scroll_changed_scroll_view.setScrollViewListener(new ScrollChangedScrollView.ScrollViewListener(){
	        @Override
	        public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {//根据滚动位置刷新导航标签
	            scrollRefreshNavigationTag(scrollView);
	        }

	        @Override
	        public void onScrollStop(boolean scrollBottom) {
	        }
	    });
		tab_layout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Cleared so the smooth scroll below does not push the indicator back while it
				// passes other regions.
				tagFlag = false;//是标签切换拨动
				// Tab positions past 3 leave y at 0, so they scroll to the top.
				int y = 0;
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
				default:
					break;
				}
				// The extra 5 px puts scrollY past the region's top, so the strict comparisons in
				// scrollRefreshNavigationTag map the final position to the chosen region rather
				// than the one above it.
				scroll_changed_scroll_view.smoothScrollTo(0, y + 5);
			}
			
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				
			}
			
			@Override
			public void onTabReselected(TabLayout.Tab tab) {
				// 手动滚动后只移动了指示器，再点当前标签也要滚回对应区域
				onTabSelected(tab);
			}});
	}
	
	/**
	 * 刷新导航标签
	 * 
	 * @param scrollView
	 */
	private void scrollRefreshNavigationTag(ScrollView scrollView) {
		// Maps the scroll offset to a region index. With region tops 0, 800, 1600 and 2400,
		// scrollY 1700 gives index 2, and scrollY 800 gives index 0 because the comparisons are
		// strict. Reaching the bottom always gives 3, even when the last region is too short to
		// scroll past its top.
		if (scrollView == null) {
			return;
		}
		// 取得长度
		int contentLength = ll_container.getMeasuredHeight();
		// 取得垂直高度
		int scrollViewY = scrollView.getScrollY();
		// 取得滚动视图的高度
		int height = scrollView.getHeight();
		// 滑到底
		if (scrollViewY + height >= contentLength || scrollViewY > ll_region_four.getTop()) {
			refreshContent2NavigationFlag(3);
		} else {
			if (scrollViewY > ll_region_three.getTop()) {
				refreshContent2NavigationFlag(2);
			} else if (scrollViewY > ll_region_two.getTop()) {
				refreshContent2NavigationFlag(1);
			} else if (scrollViewY > ll_region_one.getTop()) {
				refreshContent2NavigationFlag(0);
			} else {
				refreshContent2NavigationFlag(0);
			}
		}
	}
	
	/**
	 * Example: scrolling from region 1 into region 2 calls this repeatedly with 2; the first call
	 * unlocks and moves the indicator, and later calls find the lock set and do nothing.
	 */
	private void refreshContent2NavigationFlag(int tabIndex) {
        if (lastTagIndex != tabIndex) {//新的标签索引发生变化
            content2NavigateFlagInnerLock = false;//打开锁
        }

        if (!content2NavigateFlagInnerLock) {//锁打开的情况下
            content2NavigateFlagInnerLock = true;//锁上
            // During a tab-driven scroll the lock is still set here without moving the indicator,
            // so the indicator stays where the tab tap put it.
            if (tagFlag){//是内容拨动
            	// setScrollPosition only moves the indicator and does not select the tab, so
            	// onTabSelected and its scroll are not triggered.
            	tab_layout.setScrollPosition(tabIndex, 0f, true);
            }
        }

        lastTagIndex = tabIndex;
    }

	@Override
	public void onDialogCancel() {//取消加载按钮
		// Null once onDestroy has run.
		if (httpUtils != null) {
			httpUtils.cancelRequest();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Setting httpUtils to null is what stops the delayed reload from sending a request after
		// the page is gone.
		if (httpUtils != null) {
			httpUtils.cancelRequest();
			httpUtils = null;
		}
	}
	
	/**
	 * Fills code, message, searchKey, title and topCover only when each key is present and
	 * non-null, and appends each parsed category to listVideoCategorys without clearing it first.
	 */
	private void parseCooklist(String strResult) {
		try {
			JSONObject jsonObject = new JSONObject(strResult);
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
			if (jsonObject.has("categorys") && !jsonObject.isNull("categorys")) {
				JSONArray jsonArrayVideoCategory = jsonObject.getJSONArray("categorys");
				// A null array entry still adds a category with empty tag and no videos, so
				// indexes stay aligned with the reply.
				for (int i = 0; i < jsonArrayVideoCategory.length(); i++) {
					// 每个videoCategory对象
					String tag = "";
					String more = "";
					List<Video> listVideos = new ArrayList<Video>();
					if (!jsonArrayVideoCategory.isNull(i)) {
						JSONObject jsonObjectVideoCategory = jsonArrayVideoCategory.getJSONObject(i);
						if (jsonObjectVideoCategory.has("tag") && !jsonObjectVideoCategory.isNull("tag")) {
							tag = jsonObjectVideoCategory.getString("tag");
						}
						if (jsonObjectVideoCategory.has("more") && !jsonObjectVideoCategory.isNull("more")) {
							more = jsonObjectVideoCategory.getString("more");
						}
						if (jsonObjectVideoCategory.has("data") && !jsonObjectVideoCategory.isNull("data")) {
							JSONArray jsonArrayVideos = jsonObjectVideoCategory.getJSONArray("data");
							for (int j = 0; j < jsonArrayVideos.length(); j++) {
								// 每个video对象
								String id = "";
								String image = "";
								String videoTitle = "";
								String description = "";
								String popular = "";
								// A null video entry becomes a Video with all fields empty instead
								// of being skipped.
								if (!jsonArrayVideos.isNull(j)) {
									JSONObject jsonObjectVideo = jsonArrayVideos.getJSONObject(j);
									if (jsonObjectVideo.has("id") && !jsonObjectVideo.isNull("id")) {
										id = jsonObjectVideo.getString("id");
									}
									if (jsonObjectVideo.has("image") && !jsonObjectVideo.isNull("image")) {
										image = jsonObjectVideo.getString("image");
									}
									if (jsonObjectVideo.has("title") && !jsonObjectVideo.isNull("title")) {
										videoTitle = jsonObjectVideo.getString("title");
									}
									if (jsonObjectVideo.has("description") && !jsonObjectVideo.isNull("description")) {
										description = jsonObjectVideo.getString("description");
									}
									if (jsonObjectVideo.has("popular") && !jsonObjectVideo.isNull("popular")) {
										popular = jsonObjectVideo.getString("popular");
									}
								}
								listVideos.add(new Video(id, image, videoTitle, description, popular));
							}
						}
					}
					listVideoCategorys.add(new VideoCategory(tag, more, listVideos));
				}
			}
		} catch (JSONException e) {
			// On malformed JSON, any categories parsed before the error stay in the list; if code
			// was never read it stays empty and onPostExecut takes the failure branch.
			e.printStackTrace();
		}
	}
}
