/*
 * Shows a discover screen that first fetches a summary holding a hot search keyword, then pages
 * through an article list in a pull-to-refresh, load-more RecyclerView. Every request goes through
 * one HttpUtils with this fragment as callback, and the mark field tells onPostExecut and onError
 * whether the pending result is the summary (0) or an article page (1). A shared parameter map,
 * the page counter and listArticles carry state between requests, while the parse methods fill
 * code, message, more and searchKey for the callback to read. The loading, content, no-data and
 * failure panels are switched by each result. Article taps open a detail screen, an EventBus
 * message updates the tapped article's read count, and a result for request CAMERA_SAO is parsed
 * for an id and key that open activation.
 */
package com.brilelio.zhiyi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.activity.ActivateVIPMemberActivity;
import com.brilelio.zhiyi.activity.ArticleDetailActivity;
import com.brilelio.zhiyi.activity.SearchActivity;
import com.brilelio.zhiyi.adapter.ArticleListAdapter;
import com.brilelio.zhiyi.bean.Article;
import com.brilelio.zhiyi.util.DateUtil;
import com.brilelio.zhiyi.util.HttpUtils;
import com.brilelio.zhiyi.util.StringAsyncTask;
import com.brilelio.zhiyi.view.CustomLoadingDialog;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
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

public class FragmentDiscover extends Fragment implements View.OnClickListener,
        StringAsyncTask, CustomLoadingDialog.OnDialogCancelListner,
        SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.RequestLoadMoreListener{
    private LinearLayout ll_content;                                                                //内容
    private LinearLayout ll_search;                                                                 //搜索
    private LinearLayout ll_loading;                                                                //加载
    /**
     * Shown when a request fails; tv_reload then re-runs the summary request.
     */
    private LinearLayout ll_load_failure;
    private TextView tv_hot_keyword, tv_no_data, tv_reload;
    private SwipeRefreshLayout swipe_refresh_layout;
    private RecyclerView rv_article_list;

    private HttpUtils httpUtils;
    /**
     * Request parameters shared by every post; each request clears it first so keys from an
     * earlier request are not sent again.
     */
    private Map<String, String> map = new HashMap<>();
    /**
     * Filled by the parse methods from the last response. code and message are reset to empty
     * after each result is handled, while searchKey and more keep their last value until a
     * response replaces them.
     */
    private String code = "", message = "", searchKey = "", more = "";
    /**
     * mark is 0 while the summary request is pending and 1 while an article page is pending; page
     * is the next page number to request and limit the page size sent with it.
     */
    private int mark, page = 1, limit = 5;
    /**
     * Index of the last tapped article, used when an update_read_number event arrives to change
     * that article's popular value.
     */
    private int position;
    /**
     * Handed to the adapter and changed in place, so a notifyDataSetChanged call is enough to show
     * new or cleared articles.
     */
    private List<Article> listArticles = new ArrayList<>();
    private BaseQuickAdapter<Article, BaseViewHolder> articleListAdapter;
    private CustomLoadingDialog customLoadingDialog;

    private boolean isFinishLoad;
    private Intent intent;
    /**
     * Request code matched in onActivityResult to pick out the scan result.
     */
    private static final int CAMERA_SAO = 52;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        init(view);
        //注册EventBus（视图重建时已注册，不再重复注册）
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //初始化httpUtils
        httpUtils = new HttpUtils(getActivity(), this.getClass().getSimpleName());
        //初始化progressDialog
        customLoadingDialog = new CustomLoadingDialog(getActivity(), this);
        //查询热门搜索
        map.clear();
        // The summary request carries no parameters; if it succeeds, onPostExecut chains the first
        // article page request.
        httpUtils.post("summary/discover", map, this);
        // Tells onPostExecut and onError to treat the next result as the summary response.
        mark = 0;
        //显示加载界面
        ll_content.setVisibility(View.GONE);
        tv_no_data.setVisibility(View.GONE);
        ll_loading.setVisibility(View.VISIBLE);
        ll_load_failure.setVisibility(View.GONE);
        return view;
    }

    private void init(View view) {
        ll_content = view.findViewById(R.id.ll_content);
        ll_search = view.findViewById(R.id.ll_search);
        ll_loading = view.findViewById(R.id.ll_loading);
        ll_load_failure = view.findViewById(R.id.ll_load_failure);
        ll_search.setOnClickListener(this);
        tv_hot_keyword = view.findViewById(R.id.tv_hot_keyword);
        tv_no_data = view.findViewById(R.id.tv_no_data);
        tv_reload = view.findViewById(R.id.tv_reload);
        tv_reload.setOnClickListener(this);
        swipe_refresh_layout = view.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeResources(R.color.color_theme);
        swipe_refresh_layout.setOnRefreshListener(this);
        rv_article_list = view.findViewById(R.id.rv_article_list);
    }

    /**
     * Runs on the main thread because it touches the adapter. types[0] names the event; for
     * update_read_number, types[1] is the new popular value for the article at position, which was
     * set by the last onItemClick.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] types) {
        switch (types[0]) {
            case "update_read_number":
                listArticles.get(position).setPopular(types[1]);
                articleListAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search:
                // Passes the current hot keyword, which stays empty until a summary response
                // supplies one, along with this class's simple name as the source.
                intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("from_source", this.getClass().getSimpleName());
                intent.putExtra("keywords", searchKey);
                startActivity(intent);
                break;
            case R.id.tv_reload:
                // The summary request is retried after one second, while the loading panel is
                // shown at once below.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (httpUtils == null) {//页面已销毁
                            return;
                        }
                        map.clear();
                        httpUtils.post("summary/discover", map, FragmentDiscover.this);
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
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Kept so a later read-count event can update the article that was opened.
        this.position = position;
        intent = new Intent(getActivity(), ArticleDetailActivity.class);
        intent.putExtra("id", listArticles.get(position).getId());
        intent.putExtra("title", listArticles.get(position).getTitle());
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Resetting page to 1 makes onPostExecut clear listArticles before parsing, so a refresh
        // replaces the list instead of appending to it.
        page = 1;
        map.clear();
        map.put("page", "" + page);
        map.put("limit", "" + limit);
        httpUtils.post("article/list", map, this);
        mark = 1;
    }

    @Override
    public void onLoadMoreRequested() {
        // Unlike onRefresh, page is left as advanced by the last successful result. Example: after
        // the first page succeeds page is 2, so this asks for page 2 with limit 5, and success
        // moves page to 3.
        map.clear();
        map.put("page", "" + page);
        map.put("limit", "" + limit);
        httpUtils.post("article/list", map, this);
        mark = 1;
    }

    //服务端返回结果处理
    @Override
    public Object onPostExecut(String result) {
        // mark values other than 0 and 1 fall through and the result is ignored.
        switch (mark) {
            case 0:
                parseDiscover(result);
                // A code of "1" means success: the hot keyword is shown and the first article page
                // is requested, leaving the loading panel up until that page arrives.
                if ("1".equals(code)) {
                    tv_hot_keyword.setText(searchKey);
                    page = 1;
                    map.clear();
                    map.put("page", "" + page);
                    map.put("limit", "" + limit);
                    httpUtils.post("article/list", map, this);
                    mark = 1;
                } else {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    //显示加载失败页面
                    ll_content.setVisibility(View.GONE);
                    tv_no_data.setVisibility(View.GONE);
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failure.setVisibility(View.VISIBLE);
                }
                // Cleared so a later response that lacks these keys does not inherit the old
                // values.
                message = "";
                code = "";
                break;
            case 1:
                // Stops the pull-to-refresh spinner whether this page came from a refresh, a
                // load-more or the chained first request.
                swipe_refresh_layout.setRefreshing(false);
                // Page 1 means a fresh list, so old articles are dropped before the new page is
                // appended.
                if (page == 1) {
                    listArticles.clear();
                }
                parseArticleList(result);
                if ("1".equals(code)) {
                    // page only advances on success, so a failed load-more asks for the same page
                    // again.
                    ++page;
                    if (listArticles.size() > 0) {
                        // The adapter is built and attached on the first non-empty result, and
                        // again when the view was recreated and its list has no adapter yet.
                        // Later results just notify the adapter that was created with
                        // listArticles.
                        if (articleListAdapter == null || rv_article_list.getAdapter() == null) {
                            articleListAdapter = new ArticleListAdapter(getActivity(), listArticles);
                            articleListAdapter.setOnItemClickListener(this);
                            articleListAdapter.setOnLoadMoreListener(this, rv_article_list);
                            rv_article_list.setAdapter(articleListAdapter);
                            rv_article_list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                        } else {
                            articleListAdapter.notifyDataSetChanged();
                        }
                        //显示内容界面
                        ll_content.setVisibility(View.VISIBLE);
                        tv_no_data.setVisibility(View.GONE);
                    } else {
                        //显示暂无数据界面
                        ll_content.setVisibility(View.GONE);
                        tv_no_data.setVisibility(View.VISIBLE);
                    }
                    // A more value of "true" keeps load-more active; any other value ends it. more
                    // is not reset between results, so a response without it reuses the previous
                    // value.
                    if (articleListAdapter != null) {
                        if ("true".equals(more)) {
                            articleListAdapter.loadMoreComplete();
                        } else {
                            articleListAdapter.loadMoreEnd();
                        }
                    }
                    //隐藏加载中界面
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failure.setVisibility(View.GONE);
                } else {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    // Takes the adapter out of its load-more state when the server reports
                    // failure.
                    if (articleListAdapter != null) {
                        articleListAdapter.loadMoreFail();
                    }
                    //显示加载失败页面
                    ll_content.setVisibility(View.GONE);
                    tv_no_data.setVisibility(View.GONE);
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failure.setVisibility(View.VISIBLE);
                }
                message = "";
                code = "";
                break;
        }
        return null;
    }

    @Override
    public void onError(VolleyError error) {
        // A network error also ends any refresh spinner and pending load-more.
        swipe_refresh_layout.setRefreshing(false);
        if (articleListAdapter != null) {
            articleListAdapter.loadMoreFail();
        }
        //首次加载失败时显示加载失败页面，刷新、加载更多失败时保留已加载的文章
        if (mark == 0 || articleListAdapter == null) {
            ll_content.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.GONE);
            ll_loading.setVisibility(View.GONE);
            ll_load_failure.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(getActivity(), "请检查网络！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns early when the fragment is detached, since the toasts and startActivity below
        // need the activity.
        FragmentActivity curActivity = getActivity();
        if (curActivity == null) return;
        // Only results for the scan request that carry data are handled.
        if(requestCode == CAMERA_SAO && data != null) {
            Bundle bundle = data.getExtras();
            if(bundle == null) return;
            // result_type 1 carries the scanned text in result_string; 2 gets the same failure
            // toast; any other type is ignored.
            if(bundle.getInt("result_type") == 1) {
                String ans = bundle.getString("result_string");
                ans = ans == null ? "" : ans;
                // Re-decodes the text before JSON parsing; a null string was turned into empty
                // text above so the encoder check gets a value.
                ans = isoToGb2312(ans);
                String id = "", key = "";
                try {
                    // A JSONException leaves id and key empty, which leads to the failure toast
                    // below.
                    JSONObject jsonObject = new JSONObject(ans);
                    if(jsonObject.has("id") && !jsonObject.isNull("id")) {
                        id = jsonObject.getString("id");
                    }
                    if(jsonObject.has("key") && !jsonObject.isNull("key")) {
                        key = jsonObject.getString("key");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Both id and key must be non-empty for the activation screen to open.
                if(TextUtils.isEmpty(id) || TextUtils.isEmpty(key)) {
                    Toast.makeText(curActivity, "解析激活卡二维码失败", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent1 = new Intent(curActivity, ActivateVIPMemberActivity.class);
                    intent1.putExtra("id", id);
                    intent1.putExtra("key", key);
                    curActivity.startActivity(intent1);
                }
            }else if(bundle.getInt("result_type") == 2) {
                Toast.makeText(curActivity, "解析激活卡二维码失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Re-reads text whose characters all fit in ISO-8859-1: each char becomes one byte and the
     * byte sequence is decoded as GB2312. Text with any character above U+00FF cannot be encoded
     * and is returned unchanged, and ASCII-only text comes back the same, since GB2312 keeps bytes
     * below 0x80 as ASCII.
     */
    public static String isoToGb2312(String str) {
        String result = str;
        try {
            String isoEncStr = "ISO-8859-1";
            String jtfEncStr = "GB2312";
            CharsetEncoder charsetEncoder = Charset.forName(isoEncStr).newEncoder();
            if (charsetEncoder.canEncode(str)) {
                result = new String(str.getBytes(isoEncStr), jtfEncStr);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onDialogCancel() {
        // httpUtils is null once onDestroy has run, so nothing is cancelled then.
        if (httpUtils != null) {
            httpUtils.cancelRequest();
        }
    }

    //解析数据
    private void parseArticleList(String result) {
        // Appends every entry of data to listArticles; the caller clears the list first for page
        // 1. A null entry still adds an Article with all fields empty, and a missing field stays
        // empty. A JSONException stops parsing, but articles already added stay in the list.
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("code") && !jsonObject.isNull("code")) {
                code = jsonObject.getString("code");
            }
            if (jsonObject.has("message") && !jsonObject.isNull("message")) {
                message = jsonObject.getString("message");
            }
            if (jsonObject.has("more") && !jsonObject.isNull("more")) {
                more = jsonObject.getString("more");
            }
            if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    String id, title, image, summary, avatar, author, popular, url, time;
                    id = title = image = summary = avatar = author = popular = url = time = "";
                    if(!jsonArray.isNull(i)) {
                        JSONObject articleObject = jsonArray.getJSONObject(i);
                        if(articleObject.has("id") && !articleObject.isNull("id")) {
                            id = articleObject.getString("id");
                        }
                        if(articleObject.has("title") && !articleObject.isNull("title")) {
                            title = articleObject.getString("title");
                        }
                        if(articleObject.has("image") && !articleObject.isNull("image")) {
                            image = articleObject.getString("image");
                        }
                        if(articleObject.has("summary") && !articleObject.isNull("summary")) {
                            summary = articleObject.getString("summary");
                        }
                        if(articleObject.has("avatar") && !articleObject.isNull("avatar")) {
                            avatar = articleObject.getString("avatar");
                        }
                        if(articleObject.has("author") && !articleObject.isNull("author")) {
                            author = articleObject.getString("author");
                        }
                        if(articleObject.has("popular") && !articleObject.isNull("popular")) {
                            popular = articleObject.getString("popular");
                        }
                        if(articleObject.has("url") && !articleObject.isNull("url")) {
                            url = articleObject.getString("url");
                        }
                        if(articleObject.has("time") && !articleObject.isNull("time")) {
                            // time is read as epoch seconds and multiplied by 1000 for millisecond
                            // formatting, e.g. 1500000000 becomes 1500000000000.
                            time = DateUtil.getDateTimeFour(Long.parseLong(articleObject.getString("time")) * 1000);
                        }
                    }
                    Article article = new Article(id, title, image, summary, avatar,
                            author, popular, url, time, "", "", "");
                    listArticles.add(article);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //解析发现
    private void parseDiscover(String result) {
        // Keys that are missing or null leave the field's previous value, so searchKey survives a
        // response without one.
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("code") && !jsonObject.isNull("code")) {
                code = jsonObject.getString("code");
            }
            if (jsonObject.has("message") && !jsonObject.isNull("message")) {
                message = jsonObject.getString("message");
            }
            if (jsonObject.has("searchKey") && !jsonObject.isNull("searchKey")) {
                searchKey = jsonObject.getString("searchKey");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        //反注销EventBus
        EventBus.getDefault().unregister(this);
        // httpUtils is nulled so the delayed reload runnable and onDialogCancel treat the fragment
        // as gone and send no request.
        if (httpUtils != null) {
            httpUtils.cancelRequest();
            httpUtils = null;
        }
    }
}
