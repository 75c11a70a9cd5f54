/*
 * Shows the signed-in user's history list from the server, page by page, and lets the user open an
 * entry or clear the whole history. Every request goes through one HttpUtils instance whose
 * callbacks, onPostExecut and onError, come back to this activity, and the shared field mark
 * decides whether a reply is read as a list page or as the clear result. The first load,
 * pull-to-refresh, reload and restart all ask for page 1 and replace the list, while load-more
 * asks for the current page and appends to it. Four views swap visibility: loading, failure with
 * reload, no data, and the refreshable list.
 */
package com.brilelio.zhiyi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.adapter.HistoryListAdapter;
import com.brilelio.zhiyi.application.MyApplication;
import com.brilelio.zhiyi.bean.History;
import com.brilelio.zhiyi.util.DateUtil;
import com.brilelio.zhiyi.util.HttpUtils;
import com.brilelio.zhiyi.util.StringAsyncTask;
import com.brilelio.zhiyi.view.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史记录界面
 */
public class HistoryRecordActivity extends Activity implements View.OnClickListener, StringAsyncTask, CustomLoadingDialog.OnDialogCancelListner, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private TextView tv_clear;
    private TextView tv_no_data;
    private TextView tv_reload;
    private SwipeRefreshLayout swipe_refresh_layout;
    private RecyclerView rv_history_list;
    private ImageView iv_return;
    private LinearLayout ll_loading;
    private LinearLayout ll_load_failure;
    private HttpUtils httpUtils;
    private int mark; // 标记请求接口类型  0：历史记录列表  1：清空历史记录
    /**
     * Parameters for the next request, shared by every request. It is cleared before each post, so
     * the clear request goes out with an empty map.
     */
    private Map<String, String> map = new HashMap<>();
    private String code = ""; // 响应码
    private String message = ""; // 响应信息
    /**
     * Holds the last "more" flag parsed from a list reply. It is not reset between replies, so a
     * reply without the flag reuses the previous value.
     */
    private String more = "";
    /**
     * Number of the page to ask for next. It starts at 1 and goes up by one after each successful
     * list reply, so load-more always sends the page after the last one received.
     */
    private int page = 1;
    private int limit = 10;
    /**
     * Set once the clear request has answered or failed, or at destroy; the delayed dialog check
     * reads it.
     */
    private boolean isFinishLoad; // 标记是否完成数据加载
    private CustomLoadingDialog customLoadingDialog; // 自定义加载中对话框
    private HistoryListAdapter historyListAdapter;
    /**
     * Backing list handed to the adapter when it is created. Parsing appends to this same list,
     * which is why notifyDataSetChanged alone is enough to show new rows.
     */
    private List<History> listHistorys = new ArrayList<>();
    private Intent intent;

    /**
     * Only finds views and registers click and refresh listeners. The RecyclerView gets its
     * adapter and layout manager later, on the first non-empty successful list reply.
     */
    private void init() {
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        ll_load_failure = (LinearLayout) findViewById(R.id.ll_load_failure);

        tv_clear = (TextView) findViewById(R.id.tv_clear);
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        tv_reload = (TextView) findViewById(R.id.tv_reload);
        tv_reload.setOnClickListener(this);
        tv_clear.setOnClickListener(this);

        iv_return = (ImageView) findViewById(R.id.iv_return);
        iv_return.setOnClickListener(this);

        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeResources(R.color.color_theme);
        swipe_refresh_layout.setOnRefreshListener(this);

        rv_history_list = (RecyclerView) findViewById(R.id.rv_history_list);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_record);
        init();

        MyApplication.getInstance().addActivity(this);
        httpUtils = new HttpUtils(this, this.getClass().getSimpleName());
        customLoadingDialog = new CustomLoadingDialog(this, null);

        // Asks for page 1 with the default limit, so the first request sends page=1, limit=10.
        map.clear();
        map.put("page", page + "");
        map.put("limit", limit + "");
        // 发起网络请求---获取历史记录列表
        httpUtils.post("record/historylist", map, this);
        mark = 0;

        // Only the loading view is visible until the first reply or error changes the layout.
        swipe_refresh_layout.setVisibility(View.GONE);
        tv_no_data.setVisibility(View.GONE);
        ll_loading.setVisibility(View.VISIBLE);
        ll_load_failure.setVisibility(View.GONE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resetting to page 1 makes the reply clear and replace the list instead of appending. The
        // visible views stay as they are until the reply arrives.
        page = 1;
        map.clear();
        map.put("page", page + "");
        map.put("limit", limit + "");
        // 发起网络请求---获取历史记录列表
        httpUtils.post("record/historylist", map, this);
        mark = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                this.finish();
                break;
            case R.id.tv_clear:
                // An empty local list skips the request and shows a toast instead.
                if (listHistorys.size() == 0) {
                    Toast.makeText(HistoryRecordActivity.this, "历史记录是空哒！", Toast.LENGTH_SHORT).show();
                    return;
                }
                map.clear();
                // 发起网络请求---清空历史记录
                httpUtils.post("record/cleanhistory", map, this);
                mark = 1;
                // Cleared before the delayed check so the dialog appears only when no reply or
                // error has set it back to true within 500 ms. For example, a reply after 200 ms
                // shows no dialog, while one after 800 ms shows it for about 300 ms.
                isFinishLoad = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishLoad) {
                            // 显示加载中对话框
                            customLoadingDialog.startLoadingDialog(HistoryRecordActivity.this);
                        }
                    }
                }, 500); // 0.5秒没有返回值,则加载中对话框出现
                break;
            case R.id.tv_reload:
                // 给Handler设置一个延时1秒更新UI的任务
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (httpUtils == null) {// 页面已销毁
                            return;
                        }
                        page = 1;
                        map.clear();
                        map.put("page", page + "");
                        map.put("limit", limit + "");
                        // 发起网络请求---获取历史记录列表
                        httpUtils.post("record/historylist", map, HistoryRecordActivity.this);
                        mark = 0;
                    }
                }, 1000);

                swipe_refresh_layout.setVisibility(View.GONE);
                tv_no_data.setVisibility(View.GONE);
                ll_loading.setVisibility(View.VISIBLE);
                ll_load_failure.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Only the types "video" and "article" open a detail screen, and any other contentType is
        // ignored. Video detail gets only the content id, while article detail also gets the
        // title.
        if ("video".equals(listHistorys.get(position).getContentType())) {// 视频
            intent = new Intent(this, VideoDetailActivity.class);
            intent.putExtra("id", listHistorys.get(position).getContentId());
            startActivity(intent);
        } else if ("article".equals(listHistorys.get(position).getContentType())) {// 文章
            intent = new Intent(this, ArticleDetailActivity.class);
            intent.putExtra("id", listHistorys.get(position).getContentId());
            intent.putExtra("title", listHistorys.get(position).getTitle());
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        map.clear();
        map.put("page", page + "");
        map.put("limit", limit + "");
        // 发起网络请求---获取历史记录列表
        httpUtils.post("record/historylist", map, this);
        mark = 0;
    }

    @Override
    public void onLoadMoreRequested() {
        map.clear();
        map.put("page", page + "");
        map.put("limit", limit + "");
        // 发起网络请求---获取历史记录列表
        httpUtils.post("record/historylist", map, this);
        mark = 0;
    }

    @Override
    public Object onPostExecut(String result) {
        // mark holds the type of the most recently sent request, so a reply is handled as
        // whichever request was sent last.
        switch (mark) {
            case 0:// 历史记录列表
                swipe_refresh_layout.setRefreshing(false);
                // A page-1 reply replaces the list: it is cleared before parsing appends the new
                // entries.
                if (page == 1) {
                    listHistorys.clear();
                }
                parseHistoryList(result);
                // A code of "1" means success. Parsing leaves code as "" when the JSON is invalid
                // or has no code, and that counts as failure.
                if ("1".equals(code)) {
                    // page moves to the next page on any success, even an empty one. For example,
                    // after a successful page 1 it becomes 2, and the next load-more sends page=2.
                    page++;
                    if (listHistorys.size() > 0) {
                        // The adapter is built once, on the first non-empty success, and that is
                        // also when load-more is hooked to the RecyclerView. Later successes only
                        // refresh the shared list.
                        if (historyListAdapter == null) {
                            historyListAdapter = new HistoryListAdapter(HistoryRecordActivity.this, listHistorys);
                            historyListAdapter.setOnItemClickListener(HistoryRecordActivity.this);
                            historyListAdapter.setOnLoadMoreListener(HistoryRecordActivity.this, rv_history_list);
                            rv_history_list.setAdapter(historyListAdapter);
                            rv_history_list.setLayoutManager(new LinearLayoutManager(HistoryRecordActivity.this, LinearLayoutManager.VERTICAL, false));
                        } else {
                            historyListAdapter.notifyDataSetChanged();
                        }
                        // A "more" of "true" lets the adapter ask for another page. Any other
                        // value ends load-more, so no further onLoadMoreRequested calls follow
                        // until a refresh.
                        if ("true".equals(more)) {
                            historyListAdapter.loadMoreComplete();
                        } else {
                            historyListAdapter.loadMoreEnd();
                        }
                        swipe_refresh_layout.setVisibility(View.VISIBLE);
                        tv_no_data.setVisibility(View.GONE);
                    } else {
                        swipe_refresh_layout.setVisibility(View.GONE);
                        tv_no_data.setVisibility(View.VISIBLE);
                    }
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failure.setVisibility(View.GONE);
                } else {
                    Toast.makeText(HistoryRecordActivity.this, message, Toast.LENGTH_SHORT).show();
                    if (historyListAdapter != null) {
                        historyListAdapter.loadMoreFail();
                    }
                    swipe_refresh_layout.setVisibility(View.GONE);
                    tv_no_data.setVisibility(View.GONE);
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failure.setVisibility(View.VISIBLE);
                }
                // code and message are reset after each reply so a later reply that lacks them
                // cannot reuse these values.
                message = "";
                code = "";
                break;
            case 1:// 清空历史记录
                // Stopping the dialog and setting isFinishLoad keeps the 500 ms check from showing
                // the dialog after this reply.
                customLoadingDialog.stopLoadingDialog();
                isFinishLoad = true;
                parseClearHistoryRecord(result);
                if ("1".equals(code)) {
                    Toast.makeText(HistoryRecordActivity.this, message, Toast.LENGTH_SHORT).show();
                    // On success the local list is emptied and the no-data view replaces the list.
                    // A later tap on clear then hits the empty-list toast without sending a
                    // request.
                    listHistorys.clear();
                    swipe_refresh_layout.setVisibility(View.GONE);
                    tv_no_data.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(HistoryRecordActivity.this, message, Toast.LENGTH_SHORT).show();
                }
                message = "";
                code = "";
                break;
        }
        return null;
    }

    @Override
    public void onError(VolleyError error) {
        // A network error of the list request shows the failure view with reload. A failed clear
        // closes its dialog and keeps the list shown.
        isFinishLoad = true;
        customLoadingDialog.stopLoadingDialog();
        if (mark != 0) {
            Toast.makeText(HistoryRecordActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
            return;
        }
        swipe_refresh_layout.setRefreshing(false);
        if (historyListAdapter != null) {
            historyListAdapter.loadMoreFail();
        }
        swipe_refresh_layout.setVisibility(View.GONE);
        tv_no_data.setVisibility(View.GONE);
        ll_loading.setVisibility(View.GONE);
        ll_load_failure.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDialogCancel() {
        // Cancelling the loading dialog cancels the request still in progress through the same
        // HttpUtils.
        if (httpUtils != null) {
            httpUtils.cancelRequest();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting httpUtils to null is what the delayed reload task checks to know the activity is
        // gone.
        if (httpUtils != null) {
            httpUtils.cancelRequest();
            httpUtils = null;
        }
        // 请求已取消，不再显示加载对话框
        isFinishLoad = true;
    }

    /**
     * Reads only code and message. Fields that are missing or null keep their earlier values,
     * which are "" after each handled reply.
     */
    private void parseClearHistoryRecord(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            if (jsonObj.has("code") && !jsonObj.isNull("code")) {
                code = jsonObj.getString("code");
            }
            if (jsonObj.has("message") && !jsonObj.isNull("message")) {
                message = jsonObj.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one History for each array element in order, including null elements, which become
     * entries with all fields empty. A missing or null field stays "". When a JSONException stops
     * parsing, the entries and top-level fields read before it are kept.
     */
    private void parseHistoryList(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            if (jsonObj.has("code") && !jsonObj.isNull("code")) {
                code = jsonObj.getString("code");
            }
            if (jsonObj.has("message") && !jsonObj.isNull("message")) {
                message = jsonObj.getString("message");
            }
            if (jsonObj.has("more") && !jsonObj.isNull("more")) {
                more = jsonObj.getString("more");
            }
            if (jsonObj.has("data") && !jsonObj.isNull("data")) {
                JSONArray jsonArray = jsonObj.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String contentId = "";
                    String contentType = "";
                    String time = "";
                    String title = "";
                    String image = "";
                    if (!jsonArray.isNull(i)) {
                        JSONObject jObj = jsonArray.getJSONObject(i);
                        if (jObj.has("contentId") && !jObj.isNull("contentId")) {
                            contentId = jObj.getString("contentId");
                        }
                        if (jObj.has("contentType") && !jObj.isNull("contentType")) {
                            contentType = jObj.getString("contentType");
                        }
                        if (jObj.has("time") && !jObj.isNull("time")) {
                            // 接口返回秒级时间戳，转为毫秒
                            time = DateUtil.getDateTime(Long.parseLong(jObj.getString("time")) * 1000L);
                        }
                        if (jObj.has("title") && !jObj.isNull("title")) {
                            title = jObj.getString("title");
                        }
                        if (jObj.has("image") && !jObj.isNull("image")) {
                            image = jObj.getString("image");
                        }
                    }
                    History history = new History(contentId, contentType, time, title, image);
                    listHistorys.add(history);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
