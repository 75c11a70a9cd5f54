/*
 * Lets the user search videos, articles, herbs or doctors, with the selected tab deciding which
 * endpoint gets the keyword and which paged list shows the reply. Before a search it shows saved
 * keyword history from shared preferences and hot keywords fetched when the screen opens and on
 * reload. The visibility of ll_hot_search is what the handlers check to tell this pre-search view
 * from the results view. A new search, a tab switch in results, a pull to refresh or a reload
 * resets that tab's page to 1, while reaching the list end asks for the stored page, and each
 * successful reply advances it. Parsers write code, message and the more flags into fields that
 * onPostExecut reads, and EventBus string arrays update view and read counts in the shown lists.
 */
package com.brilelio.zhiyi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.adapter.ArticleListAdapter;
import com.brilelio.zhiyi.adapter.DoctorListAdapter;
import com.brilelio.zhiyi.adapter.HerbListAdapter;
import com.brilelio.zhiyi.adapter.HistorySearchKeywordListAdapter;
import com.brilelio.zhiyi.adapter.HotSearchKeywordListAdapter;
import com.brilelio.zhiyi.adapter.VideoListListViewAdapter;
import com.brilelio.zhiyi.application.MyApplication;
import com.brilelio.zhiyi.bean.Article;
import com.brilelio.zhiyi.bean.Doctor;
import com.brilelio.zhiyi.bean.Herb;
import com.brilelio.zhiyi.bean.HistorySearchKeyword;
import com.brilelio.zhiyi.bean.HotSearchKeyword;
import com.brilelio.zhiyi.bean.Video;
import com.brilelio.zhiyi.util.DateUtil;
import com.brilelio.zhiyi.util.HttpUtils;
import com.brilelio.zhiyi.util.SharedPreferencesUtil;
import com.brilelio.zhiyi.util.SoftKeyboardUtil;
import com.brilelio.zhiyi.util.StringAsyncTask;
import com.brilelio.zhiyi.util.TabLayoutIndicatorLineUtil;
import com.brilelio.zhiyi.view.CustomLoadingDialog;
import com.brilelio.zhiyi.view.FlowLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
 * Search screen with four result tabs: video, article, herb and doctor. It also shows a history
 * and hot-keyword view before a search. All requests share one HttpUtils and one callback, and
 * mark, set by each request's marked() callback, tells the callback which reply is which.
 */
public class SearchActivity extends Activity implements View.OnClickListener, StringAsyncTask, CustomLoadingDialog.OnDialogCancelListner, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener, TabLayout.OnTabSelectedListener {

    /**
     * Back arrow: onClick closes the screen only from the pre-search view; from the results view
     * it returns to history and hot keywords instead.
     */
    private ImageView iv_return;
    /**
     * Clears all saved history at once: the stored string becomes empty and the history block is
     * hidden.
     */
    private ImageView iv_delete;
    /**
     * Its trimmed text is the keywords value of every search request; when it is empty,
     * saveKeywords copies the hint into it, so the keyword passed in by the launching screen is
     * what gets searched.
     */
    private EditText et_keywords;
    private TextView tv_search;
    /**
     * Shown inside the failure view; onClick resends hot keywords in the pre-search view or page 1
     * of the current tab in the results view.
     */
    private TextView tv_reload;
    /**
     * Made visible only by a successful search reply that has items, so the pull gesture is
     * reachable only with results on screen; it reruns the current tab from page 1.
     */
    private SwipeRefreshLayout swipe_refresh_layout;
    private TabLayout tab_layout;
    /**
     * Holds the saved keyword history and is shown only when that history has entries.
     */
    private LinearLayout ll_history_search;
    /**
     * Its visibility doubles as the screen's mode: VISIBLE marks the pre-search view and GONE the
     * results view. search() and a keyword tap hide it, reShowSearchRecord shows it, and onClick
     * and onTabSelected branch on it.
     */
    private LinearLayout ll_hot_search;
    private RecyclerView rv_history_search_keyword_list;
    private RecyclerView rv_hot_search_keyword_list;
    /**
     * One list per tab; the search paths and the success branches of onPostExecut show the
     * selected tab's list and hide the other three.
     */
    private RecyclerView rv_video_list;
    private RecyclerView rv_article_list;
    private RecyclerView rv_herb_list;
    private RecyclerView rv_doctor_list;
    /**
     * Searches started from a keyword tap, a tab switch or a reload show this only if the reply is
     * still missing after 500 ms, while the first hot-keyword request in onCreate shows it at
     * once.
     */
    private LinearLayout ll_loading;
    private LinearLayout ll_load_failure;
    /**
     * Shared empty-state label whose text is set per case, for an empty hot-keyword tab or an
     * empty search result.
     */
    private TextView tv_no_data;

    /**
     * The history adapter is built in onCreate and the hot adapter on a hot-keyword reply, while
     * each result adapter stays null until its tab's first successful reply with items, which is
     * why the reply and error paths check for null.
     */
    private HistorySearchKeywordListAdapter historySearchKeywordListAdapter;
    private HotSearchKeywordListAdapter hotSearchKeywordListAdapter;
    private VideoListListViewAdapter videoListListViewAdapter;
    private ArticleListAdapter articleListAdapter;
    private HerbListAdapter herbListAdapter;
    private DoctorListAdapter doctorListAdapter;

    private CustomLoadingDialog customLoadingDialog;

    /**
     * Request parameters reused for every post. Each request path clears it first, so keys from
     * one request never reach the next; the hot-keyword request sends it empty.
     */
    private Map<String, String> map = new HashMap<>();

    /**
     * Holds the launching intent in onCreate; onItemClick then reuses the field for each detail
     * screen it opens.
     */
    private Intent intent;

    /**
     * Sends every request of this screen and cancels pending ones; onDestroy sets it to null,
     * which is why onDialogCancel checks for null.
     */
    private HttpUtils httpUtils;

    /**
     * The kind of the request: 0 for hot keywords, 1 to 4 for the search tabs in tab order. It is
     * set when a request is sent and again, by marked(), when its reply comes.
     */
    private int mark;

    /**
     * Filled by whichever parser ran last. Code "1" means success; any other value, including the
     * empty string left when a reply has no code or fails to parse, takes the failure path.
     * onPostExecut resets both after each reply so one reply's code cannot carry into the next.
     */
    private String code = "";
    private String message = "";

    /**
     * Copied from the more field of each tab's reply: "true" keeps load-more going and anything
     * else ends it. They are not reset, so a reply without the field keeps that tab's previous
     * value.
     */
    private String moreVideo = "";
    private String moreArticle = "";
    private String moreHerb = "";
    private String moreDoctor = "";

    private String fromSource = "";

    /**
     * Page sizes sent as the limit parameter, held as strings because the request map holds
     * strings.
     */
    private String limitVideo = "10";
    private String limitArticle = "10";
    private String limitHerb = "10";
    private String limitDoctor = "10";

    /**
     * Next page to request per tab. A new search, tab switch, refresh or reload sets it to 1, and
     * a page of 1 makes onPostExecut clear that tab's list before parsing. Each successful reply
     * adds 1, so a failed load-more asks for the same page again.
     */
    private int pageVideo = 1;
    private int pageArticle = 1;
    private int pageHerb = 1;
    private int pageDoctor = 1;

    /**
     * Backs the history adapter; built from the stored comma string in onCreate and rebuilt by
     * saveKeywords in stored order.
     */
    private List<HistorySearchKeyword> listHistorySearchKeywords = new ArrayList<>();
    /**
     * Hot keywords per tab, all four filled from one reply; one adapter shows them and is handed
     * the selected tab's list.
     */
    private List<HotSearchKeyword> listVideoHotSearchKeywords = new ArrayList<>();
    private List<HotSearchKeyword> listArticleHotSearchKeywords = new ArrayList<>();
    private List<HotSearchKeyword> listHerbHotSearchKeywords = new ArrayList<>();
    private List<HotSearchKeyword> listDoctorHotSearchKeywords = new ArrayList<>();
    /**
     * False while a search or a hot-keyword reload is waiting for its reply. The delayed loading
     * view checks it before it appears.
     */
    private boolean isFinishLoad;

    /**
     * Result lists handed to the adapters. onPostExecut clears one only for page 1 and the parsers
     * append, so later pages grow the same list before the adapter is notified.
     */
    private List<Video> listVideos = new ArrayList<>();
    private List<Article> listArticles = new ArrayList<>();
    private List<Herb> listHerbs = new ArrayList<>();
    private List<Doctor> listDoctors = new ArrayList<>();
    /**
     * Index in listArticles of the article last opened from this screen, so an update_read_number
     * event can change that row.
     */
    private int articlePosition;

    /**
     * Binds views and sets the click, tab and refresh listeners, so it must run after
     * setContentView. Because the tab listener is set here, tab changes made later in onCreate
     * already go through onTabSelected.
     */
    private void init() {
        ll_history_search = (LinearLayout) findViewById(R.id.ll_history_search);
        ll_hot_search = (LinearLayout) findViewById(R.id.ll_hot_search);

        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        ll_load_failure = (LinearLayout) findViewById(R.id.ll_load_failure);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        tv_reload = (TextView) findViewById(R.id.tv_reload);
        tv_reload.setOnClickListener(this);
        tv_search.setOnClickListener(this);

        et_keywords = (EditText) findViewById(R.id.et_keywords);

        iv_return = (ImageView) findViewById(R.id.iv_return);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_return.setOnClickListener(this);
        iv_delete.setOnClickListener(this);

        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        tab_layout.setOnTabSelectedListener(this);

        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeResources(R.color.color_theme);
        swipe_refresh_layout.setOnRefreshListener(this);

        rv_history_search_keyword_list = (RecyclerView) findViewById(R.id.rv_history_search_keyword_list);

        rv_hot_search_keyword_list = (RecyclerView) findViewById(R.id.rv_hot_search_keyword_list);

        rv_video_list = (RecyclerView) findViewById(R.id.rv_video_list);
        rv_article_list = (RecyclerView) findViewById(R.id.rv_article_list);
        rv_herb_list = (RecyclerView) findViewById(R.id.rv_herb_list);
        rv_doctor_list = (RecyclerView) findViewById(R.id.rv_doctor_list);
    }

    /**
     * Sets up in order: views, the application's activity list, EventBus, then the HTTP helper
     * before the first post. It picks the start tab from the from_source extra, loads history from
     * shared preferences, shows the loading view and requests hot keywords.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        init();
        MyApplication.getInstance().addActivity(this);
        // Registered here and unregistered in onDestroy, so onEventMainThread receives count
        // updates while the screen exists.
        EventBus.getDefault().register(this);

        httpUtils = new HttpUtils(this, SearchActivity.this.getClass().getSimpleName());
        customLoadingDialog = new CustomLoadingDialog(this, null);
        intent = getIntent();

        // Names the launching screen; only the three values below pick a tab, and any other value
        // or none keeps the tab TabLayout selected when the first tab was added.
        String source = intent.getStringExtra("from_source");

        String keywords = intent.getStringExtra("keywords");
        // The passed keyword is only a hint, so the field stays empty; saveKeywords falls back to
        // it when a search runs with no typed text.
        et_keywords.setHint(keywords);

        // Tab positions 0 to 3 set here are what every handler reads through
        // getSelectedTabPosition to pick the endpoint and lists, so reordering these lines changes
        // which search each tab runs.
        tab_layout.addTab(tab_layout.newTab().setText("视频"));
        tab_layout.addTab(tab_layout.newTab().setText("文章"));
        tab_layout.addTab(tab_layout.newTab().setText("草药"));
        tab_layout.addTab(tab_layout.newTab().setText("医生"));
        // Posted so the indicator is adjusted after the tab layout has been measured and laid out.
        tab_layout.post(new Runnable() {
            @Override
            public void run() {
                TabLayoutIndicatorLineUtil.setIndicator(tab_layout, 26, 26);
            }
        });
        if ("FragmentMainPage".equals(source)) {
            tab_layout.getTabAt(0).select();
        } else if ("FragmentDiscover".equals(source)) {
            tab_layout.getTabAt(1).select();
        } else if ("HealthManageActivity".equals(source)) {
            tab_layout.getTabAt(2).select();
        }

        // Stored as keywords each followed by a comma, for example "b,a,". String.split drops
        // trailing empty strings, so this gives ["b", "a"] with no blank entry.
        String historyKeywords = SharedPreferencesUtil.getString(this, "user_info", "keywords");
        if (!TextUtils.isEmpty(historyKeywords)) {
            ll_history_search.setVisibility(View.VISIBLE);
            List<String> list = Arrays.asList(historyKeywords.split(","));
            for (int i = 0; i < list.size(); i++) {
                listHistorySearchKeywords.add(new HistorySearchKeyword(list.get(i)));
            }
        } else {
            ll_history_search.setVisibility(View.GONE);
        }
        // Created even for an empty list, so saveKeywords can notify it later without a null
        // check.
        historySearchKeywordListAdapter = new HistorySearchKeywordListAdapter(this, listHistorySearchKeywords);
        historySearchKeywordListAdapter.setOnItemClickListener(this);
        rv_history_search_keyword_list.setAdapter(historySearchKeywordListAdapter);
        rv_history_search_keyword_list.setLayoutManager(new FlowLayoutManager());

        // The hot-keyword request carries no parameters, so the shared map is only cleared.
        map.clear();
        httpUtils.post("summary/hotkeys", map, marked(0));

        mark = 0;
        // Unlike the reload path, this first request shows the loading view at once instead of
        // after a 500 ms delay.
        swipe_refresh_layout.setVisibility(View.GONE);
        tv_no_data.setVisibility(View.GONE);
        ll_loading.setVisibility(View.VISIBLE);
        ll_load_failure.setVisibility(View.GONE);

        et_keywords.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field, by typing or by setText, returns to the history and
                // hot-keyword view; setting non-empty text, as a keyword tap does, leaves the view
                // alone.
                String keywords = et_keywords.getText().toString();
                if (TextUtils.isEmpty(keywords)) {
                    reShowSearchRecord();
                }
            }
        });
        et_keywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search; returning true consumes it, and
                // false lets other actions behave as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Receives string arrays on the main thread; arr[0] names the update. For update_play_number,
     * arr[1] is a video id and arr[2] its new popular value, and only the first video with that id
     * changes. For update_read_number, arr[1] is the new value for the article at articlePosition.
     * Other names are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] arr) {
        switch (arr[0]) {
            case "update_play_number":
                for (int i = 0; i < listVideos.size(); i++) {
                    if (arr[1].equals(listVideos.get(i).getId())) {
                        listVideos.get(i).setPopular(arr[2]);
                        videoListListViewAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
            case "update_read_number":
                listArticles.get(articlePosition).setPopular(arr[1]);
                articleListAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Routes the four clickable views; the return and reload cases branch on the hot view's
     * visibility to tell the pre-search view from results.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_return:
                // From results, back returns to the history view instead of closing, so one more
                // press is needed to leave.
                if (ll_hot_search.getVisibility() == View.VISIBLE) {
                    finish();
                } else {
                    reShowSearchRecord();
                }
                break;
            case R.id.iv_delete:
                // The stored value and the in-memory list are cleared together so they stay in
                // step; the next saveKeywords starts a new history.
                ll_history_search.setVisibility(View.GONE);
                SharedPreferencesUtil.putString(this, "user_info", "keywords", "");
                listHistorySearchKeywords.clear();
                historySearchKeywordListAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_search:
                search();
                break;
            case R.id.tv_reload:
                // Reload in the pre-search view refetches hot keywords. The keyword list is hidden
                // at once, and the loading view appears only if no reply has come within 500 ms,
                // so a quick reply never flashes it.
                if (ll_hot_search.getVisibility() == View.VISIBLE) {
                    map.clear();
                    httpUtils.post("summary/hotkeys", map, marked(0));

                    mark = 0;
                    isFinishLoad = false;
                    rv_hot_search_keyword_list.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This runnable also hides the refresh layout and the no-data label,
                            // which this reload path otherwise leaves as they were until the timer
                            // fires or the reply arrives.
                            if (!isFinishLoad) {
                                swipe_refresh_layout.setVisibility(View.GONE);
                                tv_no_data.setVisibility(View.GONE);
                                ll_loading.setVisibility(View.VISIBLE);
                                ll_load_failure.setVisibility(View.GONE);
                            }
                        }
                    }, 500);
                } else if (ll_hot_search.getVisibility() == View.GONE) {
                    // Reload in the results view resends page 1 of the selected tab with the text
                    // now in the field.
                    if (tab_layout.getSelectedTabPosition() == 0) {
                        pageVideo = 1;
                        map.clear();
                        map.put("keywords", et_keywords.getText().toString().trim());
                        map.put("page", pageVideo + "");
                        map.put("limit", limitVideo);
                        httpUtils.post("video/search", map, marked(1));

                        mark = 1;
                    } else if (tab_layout.getSelectedTabPosition() == 1) {
                        pageArticle = 1;
                        map.clear();
                        map.put("keywords", et_keywords.getText().toString().trim());
                        map.put("page", pageArticle + "");
                        map.put("limit", limitArticle);
                        httpUtils.post("article/search", map, marked(2));

                        mark = 2;
                    } else if (tab_layout.getSelectedTabPosition() == 2) {
                        pageHerb = 1;
                        map.clear();
                        map.put("keywords", et_keywords.getText().toString().trim());
                        map.put("page", pageHerb + "");
                        map.put("limit", limitHerb);
                        httpUtils.post("herb/search", map, marked(3));

                        mark = 3;
                    } else if (tab_layout.getSelectedTabPosition() == 3) {
                        pageDoctor = 1;
                        map.clear();
                        map.put("keywords", et_keywords.getText().toString().trim());
                        map.put("page", pageDoctor + "");
                        map.put("limit", limitDoctor);
                        httpUtils.post("doctor/search", map, marked(4));

                        mark = 4;
                    }

                    // Cleared before the delayed check, and every reply or error sets it back, so
                    // the loading view shows only for a request still pending after 500 ms.
                    isFinishLoad = false;
                    swipe_refresh_layout.setVisibility(View.GONE);
                    tv_no_data.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishLoad) {
                                ll_loading.setVisibility(View.VISIBLE);
                                ll_load_failure.setVisibility(View.GONE);
                            }
                        }
                    }, 500);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles taps for all six adapters, telling them apart by reference. A history or hot keyword
     * fills the field and runs a first-page search for the selected tab, as search() does, plus
     * the delayed loading view; a result row opens its detail screen.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (adapter == historySearchKeywordListAdapter || adapter == hotSearchKeywordListAdapter) {
            if (adapter == historySearchKeywordListAdapter) {//历史搜索
                et_keywords.setText(listHistorySearchKeywords.get(position).getKeyword());
            } else if (adapter == hotSearchKeywordListAdapter) {//热门搜索
                // Position indexes the selected tab's hot list, the list that onTabSelected and
                // reShowSearchRecord hand to the adapter.
                if (tab_layout.getSelectedTabPosition() == 0) {
                    et_keywords.setText(listVideoHotSearchKeywords.get(position).getKeyword());
                } else if (tab_layout.getSelectedTabPosition() == 1) {
                    et_keywords.setText(listArticleHotSearchKeywords.get(position).getKeyword());
                } else if (tab_layout.getSelectedTabPosition() == 2) {
                    et_keywords.setText(listHerbHotSearchKeywords.get(position).getKeyword());
                } else if (tab_layout.getSelectedTabPosition() == 3) {
                    et_keywords.setText(listDoctorHotSearchKeywords.get(position).getKeyword());
                }
            }

            // Hiding the hot view puts onClick and onTabSelected into their results branches.
            ll_history_search.setVisibility(View.GONE);
            ll_hot_search.setVisibility(View.GONE);

            SoftKeyboardUtil.closeSoftKeyboard(this);

            // Runs after setText, so the tapped keyword is what goes into history.
            saveKeywords();

            if (tab_layout.getSelectedTabPosition() == 0) {//视频
                rv_video_list.setVisibility(View.VISIBLE);
                rv_article_list.setVisibility(View.GONE);
                rv_herb_list.setVisibility(View.GONE);
                rv_doctor_list.setVisibility(View.GONE);

                pageVideo = 1;
                map.clear();
                map.put("keywords", et_keywords.getText().toString().trim());
                map.put("page", pageVideo + "");
                map.put("limit", limitVideo);
                httpUtils.post("video/search", map, marked(1));

                mark = 1;
            } else if (tab_layout.getSelectedTabPosition() == 1) {//文章
                rv_video_list.setVisibility(View.GONE);
                rv_article_list.setVisibility(View.VISIBLE);
                rv_herb_list.setVisibility(View.GONE);
                rv_doctor_list.setVisibility(View.GONE);

                pageArticle = 1;
                map.clear();
                map.put("keywords", et_keywords.getText().toString().trim());
                map.put("page", pageArticle + "");
                map.put("limit", limitArticle);
                httpUtils.post("article/search", map, marked(2));

                mark = 2;
            } else if (tab_layout.getSelectedTabPosition() == 2) {//草药
                rv_video_list.setVisibility(View.GONE);
                rv_article_list.setVisibility(View.GONE);
                rv_herb_list.setVisibility(View.VISIBLE);
                rv_doctor_list.setVisibility(View.GONE);

                pageHerb = 1;
                map.clear();
                map.put("keywords", et_keywords.getText().toString().trim());
                map.put("page", pageHerb + "");
                map.put("limit", limitHerb);
                httpUtils.post("herb/search", map, marked(3));

                mark = 3;
            } else if (tab_layout.getSelectedTabPosition() == 3) {//医生
                rv_video_list.setVisibility(View.GONE);
                rv_article_list.setVisibility(View.GONE);
                rv_herb_list.setVisibility(View.GONE);
                rv_doctor_list.setVisibility(View.VISIBLE);

                pageDoctor = 1;
                map.clear();
                map.put("keywords", et_keywords.getText().toString().trim());
                map.put("page", pageDoctor + "");
                map.put("limit", limitDoctor);
                httpUtils.post("doctor/search", map, marked(4));

                mark = 4;
            }

            // Same delayed loading view as the reload path: shown only if the reply has not come
            // within 500 ms.
            isFinishLoad = false;
            swipe_refresh_layout.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishLoad) {
                        ll_loading.setVisibility(View.VISIBLE);
                        ll_load_failure.setVisibility(View.GONE);
                    }
                }
            }, 500);
        } else if (adapter == videoListListViewAdapter) {
            // Only the id goes to the video detail screen, taken from the row at this position.
            intent = new Intent(this, VideoDetailActivity.class);
            intent.putExtra("id", listVideos.get(position).getId());
            startActivity(intent);
        } else if (adapter == articleListAdapter) {
            // Remembered so a later update_read_number event can update this row's count.
            articlePosition = position;

            intent = new Intent(this, ArticleDetailActivity.class);
            intent.putExtra("id", listArticles.get(position).getId());
            intent.putExtra("title", listArticles.get(position).getTitle());
            startActivity(intent);
        } else if (adapter == herbListAdapter) {
            intent = new Intent(this, MedicineDetailActivity.class);
            intent.putExtra("id", listHerbs.get(position).getId());
            intent.putExtra("name", listHerbs.get(position).getName());
            startActivity(intent);
        } else if (adapter == doctorListAdapter) {
            // Doctor rows have no detail screen; a tap only shows a short toast.
            Toast.makeText(this, "暂无详情", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * In the pre-search view a tab change only swaps the hot keywords on show and sends nothing.
     * In the results view it reruns page 1 of the new tab with the current text, with the same 500
     * ms loading delay as other paths.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Read from the layout instead of the tab argument; after a selection both name the same
        // tab.
        int position = tab_layout.getSelectedTabPosition();

        if (ll_hot_search.getVisibility() == View.VISIBLE) {//没有点击搜索
            // Null until a hot-keyword reply with items for the selected tab has come, as during
            // onCreate's tab selection, which runs before the hot request is sent.
            if (hotSearchKeywordListAdapter != null) {
                if (position == 0) {
                    hotSearchKeywordListAdapter.setNewData(listVideoHotSearchKeywords);
                } else if (position == 1) {
                    hotSearchKeywordListAdapter.setNewData(listArticleHotSearchKeywords);
                } else if (position == 2) {
                    hotSearchKeywordListAdapter.setNewData(listHerbHotSearchKeywords);
                } else if (position == 3) {
                    hotSearchKeywordListAdapter.setNewData(listDoctorHotSearchKeywords);
                }
            }
        } else if (ll_hot_search.getVisibility() == View.GONE) {//已点击搜索
            // Each tab restarts at page 1, so switching back to a tab reloads its first page
            // instead of keeping the pages it had.
            if (position == 0) {//视频
                pageVideo = 1;
                map.clear();
                map.put("keywords", et_keywords.getText().toString().trim());
                map.put("page", pageVideo + "");
                map.put("limit", limitVideo);
                httpUtils.post("video/search", map, marked(1));

                mark = 1;
            } else if (position == 1) {//文章
                pageArticle = 1;
                map.clear();
                map.put("keywords", et_keywords.getText().toString().trim());
                map.put("page", pageArticle + "");
                map.put("limit", limitArticle);
                httpUtils.post("article/search", map, marked(2));

                mark = 2;
            } else if (position == 2) {//草药
                pageHerb = 1;
                map.clear();
                map.put("keywords", et_keywords.getText().toString().trim());
                map.put("page", pageHerb + "");
                map.put("limit", limitHerb);
                httpUtils.post("herb/search", map, marked(3));

                mark = 3;
            } else if (position == 3) {//医生
                pageDoctor = 1;
                map.clear();
                map.put("keywords", et_keywords.getText().toString().trim());
                map.put("page", pageDoctor + "");
                map.put("limit", limitDoctor);
                httpUtils.post("doctor/search", map, marked(4));

                mark = 4;
            }

            isFinishLoad = false;
            swipe_refresh_layout.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishLoad) {
                        ll_loading.setVisibility(View.VISIBLE);
                        ll_load_failure.setVisibility(View.GONE);
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Called by the pull gesture: reruns page 1 of the selected tab. No loading view is shown
     * because the refresh spinner is visible, and every reply and error stops it.
     */
    @Override
    public void onRefresh() {
        int position = tab_layout.getSelectedTabPosition();
        if (position == 0) {
            pageVideo = 1;
            map.clear();
            map.put("keywords", et_keywords.getText().toString().trim());
            map.put("page", pageVideo + "");
            map.put("limit", limitVideo);
            httpUtils.post("video/search", map, marked(1));

            mark = 1;
        } else if (position == 1) {
            pageArticle = 1;
            map.clear();
            map.put("keywords", et_keywords.getText().toString().trim());
            map.put("page", pageArticle + "");
            map.put("limit", limitArticle);
            httpUtils.post("article/search", map, marked(2));

            mark = 2;
        } else if (position == 2) {
            pageHerb = 1;
            map.clear();
            map.put("keywords", et_keywords.getText().toString().trim());
            map.put("page", pageHerb + "");
            map.put("limit", limitHerb);
            httpUtils.post("herb/search", map, marked(3));

            mark = 3;
        } else if (position == 3) {
            pageDoctor = 1;
            map.clear();
            map.put("keywords", et_keywords.getText().toString().trim());
            map.put("page", pageDoctor + "");
            map.put("limit", limitDoctor);
            httpUtils.post("doctor/search", map, marked(4));

            mark = 4;
        }
    }

    /**
     * Called by a result adapter at the end of its list. The page is not reset, so it asks for the
     * page the last successful reply left: after page 1 arrives pageVideo is 2, this sends page 2,
     * and the reply is appended because the page is not 1.
     */
    @Override
    public void onLoadMoreRequested() {
        int position = tab_layout.getSelectedTabPosition();
        if (position == 0) {
            map.clear();
            map.put("keywords", et_keywords.getText().toString().trim());
            map.put("page", pageVideo + "");
            map.put("limit", limitVideo);
            httpUtils.post("video/search", map, marked(1));

            mark = 1;
        } else if (position == 1) {
            map.clear();
            map.put("keywords", et_keywords.getText().toString().trim());
            map.put("page", pageArticle + "");
            map.put("limit", limitArticle);
            httpUtils.post("article/search", map, marked(2));

            mark = 2;
        } else if (position == 2) {
            map.clear();
            map.put("keywords", et_keywords.getText().toString().trim());
            map.put("page", pageHerb + "");
            map.put("limit", limitHerb);
            httpUtils.post("herb/search", map, marked(3));

            mark = 3;
        } else if (position == 3) {
            map.clear();
            map.put("keywords", et_keywords.getText().toString().trim());
            map.put("page", pageDoctor + "");
            map.put("limit", limitDoctor);
            httpUtils.post("doctor/search", map, marked(4));

            mark = 4;
        }
    }

    @Override
    public Object onPostExecut(String result) {
        // Every request in this screen reports back through this one callback. The callback from
        // marked() sets mark to the value of the request that answers, so mark decides which
        // parser runs. Value 0 means the hot-keyword list. Values 1 to 4 mean video, article, herb
        // and doctor search, which match tab positions 0 to 3.
        switch (mark) {
            case 0:
                // Records that the reply came, so the 500 ms timer posted by reload will not show
                // the loading view afterwards.
                isFinishLoad = true;
                // Cleared before parsing because the parser appends; without this a reload would
                // add every keyword a second time.
                listVideoHotSearchKeywords.clear();
                listArticleHotSearchKeywords.clear();
                listHerbHotSearchKeywords.clear();
                listDoctorHotSearchKeywords.clear();

                // Sets code and message and fills all four lists from one reply, whatever tab is
                // selected.
                parseSearchHotKeyword(result);
                if ("1".equals(code)) {
                    // A hot adapter is built only when the selected tab's list has items; other
                    // tabs' lists reach it later through setNewData.
                    int position = tab_layout.getSelectedTabPosition();
                    if (position == 0) {
                        if (listVideoHotSearchKeywords.size() > 0) {
                            // A fresh adapter replaces any earlier one, and its item listener is
                            // set again so hot-keyword taps keep reaching onItemClick.
                            hotSearchKeywordListAdapter = new HotSearchKeywordListAdapter(this, listVideoHotSearchKeywords);
                            hotSearchKeywordListAdapter.setOnItemClickListener(this);
                            rv_hot_search_keyword_list.setAdapter(hotSearchKeywordListAdapter);
                            rv_hot_search_keyword_list.setLayoutManager(new FlowLayoutManager());
                            rv_hot_search_keyword_list.setVisibility(View.VISIBLE);
                            tv_no_data.setVisibility(View.GONE);
                        } else {
                            // An empty list for the selected tab shows the no-data label in place
                            // of the keyword list.
                            tv_no_data.setText("视频热门搜索是空哒");
                            rv_hot_search_keyword_list.setVisibility(View.GONE);
                            tv_no_data.setVisibility(View.VISIBLE);
                        }
                    } else if (position == 1) {
                        if (listArticleHotSearchKeywords.size() > 0) {
                            hotSearchKeywordListAdapter = new HotSearchKeywordListAdapter(this, listArticleHotSearchKeywords);
                            hotSearchKeywordListAdapter.setOnItemClickListener(this);
                            rv_hot_search_keyword_list.setAdapter(hotSearchKeywordListAdapter);
                            rv_hot_search_keyword_list.setLayoutManager(new FlowLayoutManager());
                            rv_hot_search_keyword_list.setVisibility(View.VISIBLE);
                            tv_no_data.setVisibility(View.GONE);
                        } else {
                            tv_no_data.setText("文章热门搜索是空哒");
                            rv_hot_search_keyword_list.setVisibility(View.GONE);
                            tv_no_data.setVisibility(View.VISIBLE);
                        }
                    } else if (position == 2) {
                        if (listHerbHotSearchKeywords.size() > 0) {
                            hotSearchKeywordListAdapter = new HotSearchKeywordListAdapter(this, listHerbHotSearchKeywords);
                            hotSearchKeywordListAdapter.setOnItemClickListener(this);
                            rv_hot_search_keyword_list.setAdapter(hotSearchKeywordListAdapter);
                            rv_hot_search_keyword_list.setLayoutManager(new FlowLayoutManager());
                            rv_hot_search_keyword_list.setVisibility(View.VISIBLE);
                            tv_no_data.setVisibility(View.GONE);
                        } else {
                            tv_no_data.setText("草药热门搜索是空哒");
                            rv_hot_search_keyword_list.setVisibility(View.GONE);
                            tv_no_data.setVisibility(View.VISIBLE);
                        }
                    } else if (position == 3) {
                        if (listDoctorHotSearchKeywords.size() > 0) {
                            hotSearchKeywordListAdapter = new HotSearchKeywordListAdapter(this, listDoctorHotSearchKeywords);
                            hotSearchKeywordListAdapter.setOnItemClickListener(this);
                            rv_hot_search_keyword_list.setAdapter(hotSearchKeywordListAdapter);
                            rv_hot_search_keyword_list.setLayoutManager(new FlowLayoutManager());
                            rv_hot_search_keyword_list.setVisibility(View.VISIBLE);
                            tv_no_data.setVisibility(View.GONE);
                        } else {
                            tv_no_data.setText("医生热门搜索是空哒");
                            rv_hot_search_keyword_list.setVisibility(View.GONE);
                            tv_no_data.setVisibility(View.VISIBLE);
                        }
                    }
                    // On success the refresh layout, loading and failure views are hidden,
                    // whatever tab is selected.
                    swipe_refresh_layout.setVisibility(View.GONE);
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failure.setVisibility(View.GONE);
                } else {
                    // On failure the server message is toasted and the failure view offers reload;
                    // the keyword list is hidden.
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    swipe_refresh_layout.setVisibility(View.GONE);
                    rv_hot_search_keyword_list.setVisibility(View.GONE);
                    tv_no_data.setVisibility(View.GONE);
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failure.setVisibility(View.VISIBLE);
                }
                message = "";
                code = "";
                break;
            case 1:
                isFinishLoad = true;
                // Stops the pull spinner whether this reply came from a refresh, a search or a
                // load-more.
                swipe_refresh_layout.setRefreshing(false);
                // Page 1 means a fresh search, so old rows are dropped before the parser appends;
                // for later pages the parsed rows are added after those shown.
                if (pageVideo == 1) {
                    listVideos.clear();
                }
                parseSearchVideo(result);
                if ("1".equals(code)) {
                    // Advanced only on success, even when the page had no items.
                    pageVideo += 1;
                    if (listVideos.size() > 0) {
                        // The adapter, its item and load-more listeners and the layout manager are
                        // set once, on the first reply with items; later replies change listVideos
                        // and only notify.
                        if (videoListListViewAdapter == null) {
                            videoListListViewAdapter = new VideoListListViewAdapter(this, listVideos);
                            videoListListViewAdapter.setOnItemClickListener(this);
                            videoListListViewAdapter.setOnLoadMoreListener(this, rv_video_list);
                            rv_video_list.setAdapter(videoListListViewAdapter);
                            rv_video_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                        } else {
                            videoListListViewAdapter.notifyDataSetChanged();
                        }
                        // "true" completes this load so the adapter can ask for the next page;
                        // anything else puts it in its end state. moreVideo holds the earlier
                        // value if this reply lacked the field.
                        if ("true".equals(moreVideo)) {
                            videoListListViewAdapter.loadMoreComplete();
                        } else {
                            videoListListViewAdapter.loadMoreEnd();
                        }

                        // Showing the refresh layout and this list while hiding the others puts
                        // the video results on screen even if another tab's list was shown before.
                        swipe_refresh_layout.setVisibility(View.VISIBLE);
                        rv_video_list.setVisibility(View.VISIBLE);
                        rv_article_list.setVisibility(View.GONE);
                        rv_herb_list.setVisibility(View.GONE);
                        rv_doctor_list.setVisibility(View.GONE);

                        tv_no_data.setVisibility(View.GONE);
                    } else {
                        // No items at all: the no-data label replaces the results.
                        swipe_refresh_layout.setVisibility(View.GONE);
                        tv_no_data.setVisibility(View.VISIBLE);
                        tv_no_data.setText("搜索的视频是空哒");
                    }
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failure.setVisibility(View.GONE);
                } else {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    // Lets the adapter show its load-more failure state, when the adapter exists.
                    if (videoListListViewAdapter != null) {
                        videoListListViewAdapter.loadMoreFail();
                    }
                    // A failed video reply, load-more included, hides the results and shows the
                    // failure view.
                    swipe_refresh_layout.setVisibility(View.GONE);
                    tv_no_data.setVisibility(View.GONE);
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failure.setVisibility(View.VISIBLE);
                }
                message = "";
                code = "";
                break;
            // Article replies follow the same steps as video replies, using pageArticle,
            // listArticles, moreArticle and the article list.
            case 2:
                isFinishLoad = true;
                swipe_refresh_layout.setRefreshing(false);
                // Appending later pages leaves earlier indices unchanged, so articlePosition still
                // names the same row; a page-1 reply replaces the rows instead.
                if (pageArticle == 1) {
                    listArticles.clear();
                }
                parseSearchArticle(result);
                if ("1".equals(code)) {
                    pageArticle += 1;
                    if (listArticles.size() > 0) {
                        if (articleListAdapter == null) {
                            articleListAdapter = new ArticleListAdapter(this, listArticles);
                            articleListAdapter.setOnItemClickListener(this);
                            articleListAdapter.setOnLoadMoreListener(this, rv_article_list);
                            rv_article_list.setAdapter(articleListAdapter);
                            rv_article_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                        } else {
                            articleListAdapter.notifyDataSetChanged();
                        }
                        if ("true".equals(moreArticle)) {
                            articleListAdapter.loadMoreComplete();
                        } else {
                            articleListAdapter.loadMoreEnd();
                        }

                        swipe_refresh_layout.setVisibility(View.VISIBLE);
                        rv_video_list.setVisibility(View.GONE);
                        rv_article_list.setVisibility(View.VISIBLE);
                        rv_herb_list.setVisibility(View.GONE);
                        rv_doctor_list.setVisibility(View.GONE);
                        tv_no_data.setVisibility(View.GONE);
                    } else {
                        swipe_refresh_layout.setVisibility(View.GONE);
                        tv_no_data.setVisibility(View.VISIBLE);
                        tv_no_data.setText("搜索的文章是空哒");
                    }
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failure.setVisibility(View.GONE);
                } else {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    if (articleListAdapter != null) {
                        articleListAdapter.loadMoreFail();
                    }

                    swipe_refresh_layout.setVisibility(View.GONE);
                    tv_no_data.setVisibility(View.GONE);
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failure.setVisibility(View.VISIBLE);
                }
                message = "";
                code = "";
                break;
            // Herb replies use pageHerb, listHerbs, moreHerb and the herb list in the same way.
            case 3:
                isFinishLoad = true;
                swipe_refresh_layout.setRefreshing(false);
                if (pageHerb == 1) {
                    listHerbs.clear();
                }
                parseSearchHerb(result);
                if ("1".equals(code)) {
                    // After the first successful page this is 2, which is what the next load-more
                    // sends.
                    pageHerb += 1;
                    if (listHerbs.size() > 0) {
                        if (herbListAdapter == null) {
                            herbListAdapter = new HerbListAdapter(this, listHerbs);
                            herbListAdapter.setOnItemClickListener(this);
                            herbListAdapter.setOnLoadMoreListener(this, rv_herb_list);
                            rv_herb_list.setAdapter(herbListAdapter);
                            rv_herb_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                        } else {
                            herbListAdapter.notifyDataSetChanged();
                        }
                        if ("true".equals(moreHerb)) {
                            herbListAdapter.loadMoreComplete();
                        } else {
                            herbListAdapter.loadMoreEnd();
                        }

                        swipe_refresh_layout.setVisibility(View.VISIBLE);
                        rv_video_list.setVisibility(View.GONE);
                        rv_article_list.setVisibility(View.GONE);
                        rv_herb_list.setVisibility(View.VISIBLE);
                        rv_doctor_list.setVisibility(View.GONE);
                        tv_no_data.setVisibility(View.GONE);
                    } else {
                        swipe_refresh_layout.setVisibility(View.GONE);
                        tv_no_data.setVisibility(View.VISIBLE);
                        tv_no_data.setText("搜索的草药是空哒");
                    }

                    ll_loading.setVisibility(View.GONE);
                    ll_load_failure.setVisibility(View.GONE);
                } else {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    if (herbListAdapter != null) {
                        herbListAdapter.loadMoreFail();
                    }

                    swipe_refresh_layout.setVisibility(View.GONE);
                    tv_no_data.setVisibility(View.GONE);
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failure.setVisibility(View.VISIBLE);
                }
                message = "";
                code = "";
                break;
            // Doctor replies use pageDoctor, listDoctors, moreDoctor and the doctor list in the
            // same way; each price has already been converted by parseSearchDoctor.
            case 4:
                isFinishLoad = true;
                swipe_refresh_layout.setRefreshing(false);
                if (pageDoctor == 1) {
                    listDoctors.clear();
                }
                parseSearchDoctor(result);
                if ("1".equals(code)) {
                    pageDoctor += 1;
                    if (listDoctors.size() > 0) {
                        if (doctorListAdapter == null) {
                            doctorListAdapter = new DoctorListAdapter(this, listDoctors);
                            // Doctor rows get the item listener too, but onItemClick answers them
                            // with a toast only.
                            doctorListAdapter.setOnItemClickListener(this);
                            doctorListAdapter.setOnLoadMoreListener(this, rv_doctor_list);
                            rv_doctor_list.setAdapter(doctorListAdapter);
                            rv_doctor_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                        } else {
                            doctorListAdapter.notifyDataSetChanged();
                        }
                        if ("true".equals(moreDoctor)) {
                            doctorListAdapter.loadMoreComplete();
                        } else {
                            doctorListAdapter.loadMoreEnd();
                        }

                        swipe_refresh_layout.setVisibility(View.VISIBLE);
                        rv_video_list.setVisibility(View.GONE);
                        rv_article_list.setVisibility(View.GONE);
                        rv_herb_list.setVisibility(View.GONE);
                        rv_doctor_list.setVisibility(View.VISIBLE);
                        tv_no_data.setVisibility(View.GONE);
                    } else {
                        swipe_refresh_layout.setVisibility(View.GONE);
                        tv_no_data.setVisibility(View.VISIBLE);
                        tv_no_data.setText("搜索的医生是空哒");
                    }
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failure.setVisibility(View.GONE);
                } else {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    if (doctorListAdapter != null) {
                        doctorListAdapter.loadMoreFail();
                    }

                    swipe_refresh_layout.setVisibility(View.GONE);
                    tv_no_data.setVisibility(View.GONE);
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failure.setVisibility(View.VISIBLE);
                }
                message = "";
                code = "";
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * The callback for one request: it sets mark to that request's value before handing the reply
     * on, so a reply that comes after a later request was sent is still parsed as its own kind.
     */
    private StringAsyncTask marked(final int requestMark) {
        // Each call makes a new callback holding its own requestMark.
        return new StringAsyncTask() {
            @Override
            public Object onPostExecut(String result) {
                // Set before delegating, because the shared onPostExecut chooses its parser from
                // mark alone.
                mark = requestMark;
                return SearchActivity.this.onPostExecut(result);
            }

            @Override
            public void onError(VolleyError error) {
                // Kept in step on errors too, so mark names the request that answered last.
                mark = requestMark;
                SearchActivity.this.onError(error);
            }
        };
    }

    /**
     * Runs for a failed request of any kind and does not look at mark: every result adapter that
     * exists is told its load-more failed, the spinner stops, and the failure view with reload
     * replaces whatever was shown.
     */
    @Override
    public void onError(VolleyError error) {
        isFinishLoad = true;
        swipe_refresh_layout.setRefreshing(false);
        if (videoListListViewAdapter != null) {
            videoListListViewAdapter.loadMoreFail();
        }
        if (articleListAdapter != null) {
            articleListAdapter.loadMoreFail();
        }
        if (herbListAdapter != null) {
            herbListAdapter.loadMoreFail();
        }
        if (doctorListAdapter != null) {
            doctorListAdapter.loadMoreFail();
        }

        swipe_refresh_layout.setVisibility(View.GONE);
        tv_no_data.setVisibility(View.GONE);
        ll_loading.setVisibility(View.GONE);
        ll_load_failure.setVisibility(View.VISIBLE);
    }

    /**
     * Runs a first-page search for the selected tab from the search button or the keyboard action.
     * Hiding the history and hot views first puts the screen into results mode, and saveKeywords
     * runs before the text is read, so an empty field has already been filled from the hint.
     */
    private void search() {
        ll_history_search.setVisibility(View.GONE);
        ll_hot_search.setVisibility(View.GONE);

        saveKeywords();
        SoftKeyboardUtil.closeSoftKeyboard(SearchActivity.this);

        int position = tab_layout.getSelectedTabPosition();
        if (position == 0) {//视频
            rv_video_list.setVisibility(View.VISIBLE);
            rv_article_list.setVisibility(View.GONE);
            rv_herb_list.setVisibility(View.GONE);
            rv_doctor_list.setVisibility(View.GONE);

            pageVideo = 1;
            map.clear();
            map.put("keywords", et_keywords.getText().toString().trim());
            map.put("page", pageVideo + "");
            map.put("limit", limitVideo);
            httpUtils.post("video/search", map, marked(1));

            mark = 1;
        } else if (position == 1) {//文章
            rv_video_list.setVisibility(View.GONE);
            rv_article_list.setVisibility(View.VISIBLE);
            rv_herb_list.setVisibility(View.GONE);
            rv_doctor_list.setVisibility(View.GONE);

            pageArticle = 1;
            map.clear();
            map.put("keywords", et_keywords.getText().toString().trim());
            map.put("page", pageArticle + "");
            map.put("limit", limitArticle);
            httpUtils.post("article/search", map, marked(2));

            mark = 2;
        } else if (position == 2) {//草药
            rv_video_list.setVisibility(View.GONE);
            rv_article_list.setVisibility(View.GONE);
            rv_herb_list.setVisibility(View.VISIBLE);
            rv_doctor_list.setVisibility(View.GONE);

            pageHerb = 1;
            map.clear();
            map.put("keywords", et_keywords.getText().toString().trim());
            map.put("page", pageHerb + "");
            map.put("limit", limitHerb);
            httpUtils.post("herb/search", map, marked(3));

            mark = 3;
        } else if (position == 3) {//医生
            rv_video_list.setVisibility(View.GONE);
            rv_article_list.setVisibility(View.GONE);
            rv_herb_list.setVisibility(View.GONE);
            rv_doctor_list.setVisibility(View.VISIBLE);

            pageDoctor = 1;
            map.clear();
            map.put("keywords", et_keywords.getText().toString().trim());
            map.put("page", pageDoctor + "");
            map.put("limit", limitDoctor);
            httpUtils.post("doctor/search", map, marked(4));

            mark = 4;
        }
    }

    /**
     * Moves the searched keyword to the front of the stored history and mirrors it in
     * listHistorySearchKeywords. Example: stored "a,b,c," and keyword "b" give [a, b, c]; b is
     * found at index 1, removed, put back at 0, and "b,a,c," is stored. Keyword "a" is found at
     * index 0 and returns early with nothing rewritten.
     */
    private void saveKeywords() {
        // 如果存在重复保持一个最小位置靠前;不存在达到15条,舍弃最后一个,再添加过来
        et_keywords.clearFocus();
        String inputKeyword = et_keywords.getText().toString().trim();
        // An empty field takes the hint as its text; with a non-empty hint the text watcher sees
        // text and does not return to the history view. If the hint is empty too, nothing is
        // saved.
        if(TextUtils.isEmpty(inputKeyword)){
            et_keywords.setText(et_keywords.getHint());
            inputKeyword = et_keywords.getText().toString().trim();
        }
        if (!TextUtils.isEmpty(inputKeyword)) {
            String keywords = SharedPreferencesUtil.getString(this, "user_info", "keywords");
            List<String> listKeyword = new ArrayList<>();
            if (!TextUtils.isEmpty(keywords)) {
                // Copied into an ArrayList because Arrays.asList returns a fixed-size list, and
                // the steps below remove and insert entries.
                Collections.addAll(listKeyword, keywords.split(","));
                boolean isExist = false;
                int existIndex = 0;
                // Finds the first equal entry; matching is exact, so a difference in case or inner
                // spaces makes a separate keyword.
                for (int i = 0; i < listKeyword.size(); i++) {
                    if (inputKeyword.equals(listKeyword.get(i))) {//存在
                        isExist = true;
                        existIndex = i;
                        break;
                    }
                }
                if (isExist) {
                    if (existIndex == 0) { //已存在,并且在最前面
                        return;
                    } else {
                        listKeyword.remove(existIndex);//删除该元素
                        listKeyword.add(0, inputKeyword);//放在最前面
                    }
                } else {
                    // A new keyword goes to the front; the cap below trims the tail.
                    listKeyword.add(0, inputKeyword);
                }
            } else {
                listKeyword.add(inputKeyword);
            }
            String keyword = "";
            listHistorySearchKeywords.clear();
            // At most 15 entries are kept, so when a new keyword makes 16 the last, oldest one is
            // dropped.
            int size = listKeyword.size() < 15 ? listKeyword.size() : 15;
            for (int i = 0; i < size; i++) {
                // Every entry, the last included, is followed by a comma, which the split in
                // onCreate discards when reading back.
                keyword = keyword + listKeyword.get(i) + ",";
                listHistorySearchKeywords.add(new HistorySearchKeyword(listKeyword.get(i)));
            }
            SharedPreferencesUtil.putString(this, "user_info", "keywords", keyword);
            // The callers have hidden the history block, so the rebuilt list shows the next time
            // reShowSearchRecord runs.
            historySearchKeywordListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns to the pre-search view without any request. History shows only when it has entries,
     * and the hot view becomes visible again, which moves onClick and onTabSelected back to their
     * pre-search branches.
     */
    private void reShowSearchRecord() {
        if (listHistorySearchKeywords.size() > 0) {
            ll_history_search.setVisibility(View.VISIBLE);
        } else {
            ll_history_search.setVisibility(View.GONE);
        }
        ll_hot_search.setVisibility(View.VISIBLE);
        // The hot adapter gets the selected tab's list because the tab may have changed during
        // results; it is null until a hot-keyword reply with items for its tab.
        if (hotSearchKeywordListAdapter != null) {
            if (tab_layout.getSelectedTabPosition() == 0) {
                hotSearchKeywordListAdapter.setNewData(listVideoHotSearchKeywords);
            } else if (tab_layout.getSelectedTabPosition() == 1) {
                hotSearchKeywordListAdapter.setNewData(listArticleHotSearchKeywords);
            } else if (tab_layout.getSelectedTabPosition() == 2) {
                hotSearchKeywordListAdapter.setNewData(listHerbHotSearchKeywords);
            } else if (tab_layout.getSelectedTabPosition() == 3) {
                hotSearchKeywordListAdapter.setNewData(listDoctorHotSearchKeywords);
            }
        }
        // The refresh layout and the status views are hidden, so nothing from the last search
        // stays on screen.
        swipe_refresh_layout.setVisibility(View.GONE);
        tv_no_data.setVisibility(View.GONE);
        ll_loading.setVisibility(View.GONE);
        ll_load_failure.setVisibility(View.GONE);
    }

    /**
     * Cancelling the loading dialog cancels the helper's pending requests; the null check covers a
     * call after onDestroy.
     */
    @Override
    public void onDialogCancel() {
        if (httpUtils != null) {
            httpUtils.cancelRequest();
        }
    }

    /**
     * Unregisters from EventBus, paired with the register in onCreate, then cancels pending
     * requests through the helper and drops it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (httpUtils != null) {
            httpUtils.cancelRequest();
            httpUtils = null;
        }
    }

    /**
     * Reads only code and message into the shared fields; a reply that is not valid JSON leaves
     * them unchanged and prints the stack trace.
     */
    private void parseClearHistoryRecord(String historyKeywordJson) {
        try {
            JSONObject jsonObject = new JSONObject(historyKeywordJson);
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
     * 解析返回搜索医生数据.
     *
     * @param doctorDatasJson 服务器返回数据.
     */
    private void parseSearchDoctor(String doctorDatasJson) {
        // Appends one Doctor per data element to listDoctors and sets code, message and
        // moreDoctor. Missing or null fields stay empty strings, and a null element still adds a
        // Doctor with every field empty. A JSONException stops parsing: rows read before it stay,
        // and if it comes before code is read, code stays empty and onPostExecut takes the failure
        // path.
        try {
            JSONObject jsonObject = new JSONObject(doctorDatasJson);
            if (jsonObject.has("code") && !jsonObject.isNull("code")) {
                code = jsonObject.getString("code");
            }
            if (jsonObject.has("message") && !jsonObject.isNull("message")) {
                message = jsonObject.getString("message");
            }
            if (jsonObject.has("more") && !jsonObject.isNull("more")) {
                moreDoctor = jsonObject.getString("more");
            }
            if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String id = "";
                    String name = "";
                    String sex = "";
                    String avatar = "";
                    String title = "";
                    String section = "";
                    String hospital = "";
                    String profile = "";
                    String price = "";
                    String skill = "";
                    if (!jsonArray.isNull(i)) {
                        JSONObject dataJsonObject = jsonArray.getJSONObject(i);
                        if (dataJsonObject.has("id") && !dataJsonObject.isNull("id")) {
                            id = dataJsonObject.getString("id");
                        }
                        if (dataJsonObject.has("name") && !dataJsonObject.isNull("name")) {
                            name = dataJsonObject.getString("name");
                        }
                        if (dataJsonObject.has("sex") && !dataJsonObject.isNull("sex")) {
                            sex = dataJsonObject.getString("sex");
                        }
                        if (dataJsonObject.has("avatar") && !dataJsonObject.isNull("avatar")) {
                            avatar = dataJsonObject.getString("avatar");
                        }
                        if (dataJsonObject.has("title") && !dataJsonObject.isNull("title")) {
                            title = dataJsonObject.getString("title");
                        }
                        if (dataJsonObject.has("section") && !dataJsonObject.isNull("section")) {
                            section = dataJsonObject.getString("section");
                        }
                        if (dataJsonObject.has("hospital") && !dataJsonObject.isNull("hospital")) {
                            hospital = dataJsonObject.getString("hospital");
                        }
                        if (dataJsonObject.has("profile") && !dataJsonObject.isNull("profile")) {
                            profile = dataJsonObject.getString("profile");
                        }
                        // When price has digits, whole multiples of 100 use integer division:
                        // 100 becomes "1" and 300 becomes "3". Other values keep a fraction: 250
                        // becomes "2.5", 50 becomes "0.5", 5 becomes "0.05" and 0 becomes "0.0".
                        if (dataJsonObject.has("price") && !dataJsonObject.isNull("price")) {
                            price = dataJsonObject.getString("price");
                            // An empty price string skips the conversion and stays empty.
                            if (!TextUtils.isEmpty(price)) {
                                int p = Integer.parseInt(price);
                                if (p >= 100 && p % 100 == 0) {
                                    price = (p / 100) + "";
                                } else {
                                    // The cast and the 1.0 factor make this a floating-point
                                    // division, so these values keep their fraction.
                                    price = (double) p * 1.0 / 100 + "";
                                }
                            }
                        }
                        if (dataJsonObject.has("skills") && !dataJsonObject.isNull("skills")) {
                            skill = dataJsonObject.getString("skills");
                        }
                    }
                    Doctor doctor = new Doctor(id, name, sex, avatar, title, section, hospital, profile, price, skill);
                    listDoctors.add(doctor);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析返回搜索草药数据.
     *
     * @param herbDatasJson 服务器返回数据.
     */
    private void parseSearchHerb(String herbDatasJson) {
        // Same pattern for herbs: sets code, message and moreHerb and appends one Herb per data
        // element to listHerbs, with empty strings for missing fields and for null elements.
        try {
            JSONObject jsonObject = new JSONObject(herbDatasJson);
            if (jsonObject.has("code") && !jsonObject.isNull("code")) {
                code = jsonObject.getString("code");
            }
            if (jsonObject.has("message") && !jsonObject.isNull("message")) {
                message = jsonObject.getString("message");
            }
            if (jsonObject.has("more") && !jsonObject.isNull("more")) {
                moreHerb = jsonObject.getString("more");
            }
            if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String id = "";
                    String name = "";
                    String effect = "";
                    String pinyin = "";
                    String icon = "";
                    String cover = "";
                    if (!jsonArray.isNull(i)) {
                        JSONObject dataJsonObject = jsonArray.getJSONObject(i);
                        if (dataJsonObject.has("id") && !dataJsonObject.isNull("id")) {
                            id = dataJsonObject.getString("id");
                        }
                        if (dataJsonObject.has("name") && !dataJsonObject.isNull("name")) {
                            name = dataJsonObject.getString("name");
                        }
                        if (dataJsonObject.has("effect") && !dataJsonObject.isNull("effect")) {
                            effect = dataJsonObject.getString("effect");
                        }
                        if (dataJsonObject.has("pinyin") && !dataJsonObject.isNull("pinyin")) {
                            pinyin = dataJsonObject.getString("pinyin");
                        }
                        if (dataJsonObject.has("icon") && !dataJsonObject.isNull("icon")) {
                            icon = dataJsonObject.getString("icon");
                        }
                        if (dataJsonObject.has("cover") && !dataJsonObject.isNull("cover")) {
                            cover = dataJsonObject.getString("cover");
                        }
                    }
                    Herb herb = new Herb(id, name, effect, pinyin, icon, cover);
                    listHerbs.add(herb);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析返回搜索文章数据.
     *
     * @param articleDatasJson 服务器返回数据.
     */
    private void parseSearchArticle(String articleDatasJson) {
        // Sets code, message and moreArticle and appends one Article per data element to
        // listArticles, with empty strings for missing fields and null elements.
        try {
            JSONObject jsonObject = new JSONObject(articleDatasJson);
            if (jsonObject.has("code") && !jsonObject.isNull("code")) {
                code = jsonObject.getString("code");
            }
            if (jsonObject.has("message") && !jsonObject.isNull("message")) {
                message = jsonObject.getString("message");
            }
            if (jsonObject.has("more") && !jsonObject.isNull("more")) {
                moreArticle = jsonObject.getString("more");
            }
            if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String id = "";
                    String title = "";
                    String image = "";
                    String summary = "";
                    String avatar = "";
                    String author = "";
                    String popular = "";
                    String url = "";
                    String time = "";
                    if (!jsonArray.isNull(i)) {
                        JSONObject dataJsonObject = jsonArray.getJSONObject(i);
                        if (dataJsonObject.has("id") && !dataJsonObject.isNull("id")) {
                            id = dataJsonObject.getString("id");
                        }
                        if (dataJsonObject.has("title") && !dataJsonObject.isNull("title")) {
                            title = dataJsonObject.getString("title");
                        }
                        if (dataJsonObject.has("image") && !dataJsonObject.isNull("image")) {
                            image = dataJsonObject.getString("image");
                        }
                        if (dataJsonObject.has("summary") && !dataJsonObject.isNull("summary")) {
                            summary = dataJsonObject.getString("summary");
                        }
                        if (dataJsonObject.has("avatar") && !dataJsonObject.isNull("avatar")) {
                            avatar = dataJsonObject.getString("avatar");
                        }
                        if (dataJsonObject.has("author") && !dataJsonObject.isNull("author")) {
                            author = dataJsonObject.getString("author");
                        }
                        if (dataJsonObject.has("popular") && !dataJsonObject.isNull("popular")) {
                            popular = dataJsonObject.getString("popular");
                        }
                        if (dataJsonObject.has("url") && !dataJsonObject.isNull("url")) {
                            url = dataJsonObject.getString("url");
                        }
                        if (dataJsonObject.has("time") && !dataJsonObject.isNull("time")) {
                            // The value is multiplied by 1000 before DateUtil formats it, so it is
                            // read as seconds and passed on as milliseconds; without a time field
                            // the string stays empty.
                            time = DateUtil.getDateTimeFour(Long.parseLong(dataJsonObject.getString("time"))*1000);
                        }
                    }
                    Article article = new Article(id, title, image, summary, avatar, author, popular, url, time, "", "", "");
                    listArticles.add(article);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析返回搜索视频数据.
     *
     * @param videoDatasJson 服务器返回数据.
     */
    private void parseSearchVideo(String videoDatasJson) {
        // Sets code, message and moreVideo and appends one Video per data element; popular keeps
        // the reply's string, which update_play_number events later replace.
        try {
            JSONObject jsonObject = new JSONObject(videoDatasJson);
            if (jsonObject.has("code") && !jsonObject.isNull("code")) {
                code = jsonObject.getString("code");
            }
            if (jsonObject.has("message") && !jsonObject.isNull("message")) {
                message = jsonObject.getString("message");
            }
            if (jsonObject.has("more") && !jsonObject.isNull("more")) {
                moreVideo = jsonObject.getString("more");
            }
            if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String id = "";
                    String image = "";
                    String title = "";
                    String description = "";
                    String popular = "";
                    if (!jsonArray.isNull(i)) {
                        JSONObject dataJsonObject = jsonArray.getJSONObject(i);
                        if (dataJsonObject.has("id") && !dataJsonObject.isNull("id")) {
                            id = dataJsonObject.getString("id");
                        }
                        if (dataJsonObject.has("image") && !dataJsonObject.isNull("image")) {
                            image = dataJsonObject.getString("image");
                        }
                        if (dataJsonObject.has("title") && !dataJsonObject.isNull("title")) {
                            title = dataJsonObject.getString("title");
                        }
                        if (dataJsonObject.has("description") && !dataJsonObject.isNull("description")) {
                            description = dataJsonObject.getString("description");
                        }
                        if (dataJsonObject.has("popular") && !dataJsonObject.isNull("popular")) {
                            popular = dataJsonObject.getString("popular");
                        }
                    }
                    Video video = new Video(id, image, title, description, popular);
                    listVideos.add(video);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析热搜列表.
     *
     * @param hotKeywordJson 热搜 json 数据.
     */
    private void parseSearchHotKeyword(String hotKeywordJson) {
        // Sets code and message and, from the hotKeys object, appends one keyword per array entry
        // to the four tab lists. A missing hotKeys object or array leaves the matching list empty
        // as the caller cleared it, and a null entry becomes an empty keyword.
        try {
            JSONObject jsonObject = new JSONObject(hotKeywordJson);
            if (jsonObject.has("code") && !jsonObject.isNull("code")) {
                code = jsonObject.getString("code");
            }
            if (jsonObject.has("message") && !jsonObject.isNull("message")) {
                message = jsonObject.getString("message");
            }
            if (jsonObject.has("hotKeys") && !jsonObject.isNull("hotKeys")) {
                JSONObject hotKeysJson = jsonObject.getJSONObject("hotKeys");
                // The cook array feeds the video tab's list, while the article, herb and doctor
                // arrays feed the lists of the same name.
                if (hotKeysJson.has("cook") && !hotKeysJson.isNull("cook")) {//视频
                    JSONArray jsonArray = hotKeysJson.getJSONArray("cook");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String cook = "";
                        if (!jsonArray.isNull(i)) {
                            cook = jsonArray.getString(i);
                        }
                        listVideoHotSearchKeywords.add(new HotSearchKeyword(cook));
                    }
                }
                if (hotKeysJson.has("article") && !hotKeysJson.isNull("article")) {//文章
                    JSONArray jsonArray = hotKeysJson.getJSONArray("article");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String article = "";
                        if (!jsonArray.isNull(i)) {
                            article = jsonArray.getString(i);
                        }
                        listArticleHotSearchKeywords.add(new HotSearchKeyword(article));
                    }
                }
                if (hotKeysJson.has("herb") && !hotKeysJson.isNull("herb")) {//草药
                    JSONArray jsonArray = hotKeysJson.getJSONArray("herb");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String herb = "";
                        if (!jsonArray.isNull(i)) {
                            herb = jsonArray.getString(i);
                        }
                        listHerbHotSearchKeywords.add(new HotSearchKeyword(herb));
                    }
                }
                if (hotKeysJson.has("doctor") && !hotKeysJson.isNull("doctor")) {//医生
                    JSONArray jsonArray = hotKeysJson.getJSONArray("doctor");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String doctor = "";
                        if (!jsonArray.isNull(i)) {
                            doctor = jsonArray.getString(i);
                        }
                        listDoctorHotSearchKeywords.add(new HotSearchKeyword(doctor));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
