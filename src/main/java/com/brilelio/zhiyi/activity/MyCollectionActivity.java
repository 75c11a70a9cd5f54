/*
 * Lists the user's collected items page by page from record/collectlist, with pull-to-refresh,
 * load-more, and tap-to-open for video or article detail. It also removes an item when a
 * cancel_collect event arrives over EventBus. Every request goes through one HttpUtils whose
 * replies come back to onPostExecut or onError, and the shared field mark tells them which request
 * is answering: 0 for the list, 1 for the cancel. The map, page and position fields are likewise
 * shared by all requests. The parsers write code, message and more into fields that the callbacks
 * read and then reset. Visibility toggles switch between the list, an empty-data text, a loading
 * view and a failure view.
 */
package com.brilelio.zhiyi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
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
import com.brilelio.zhiyi.adapter.CollectionListAdapter;
import com.brilelio.zhiyi.application.MyApplication;
import com.brilelio.zhiyi.bean.Collection;
import com.brilelio.zhiyi.util.DateUtil;
import com.brilelio.zhiyi.util.HttpUtils;
import com.brilelio.zhiyi.util.StringAsyncTask;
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

public class MyCollectionActivity extends Activity implements View.OnClickListener,BaseQuickAdapter.OnItemClickListener,
        StringAsyncTask,CustomLoadingDialog.OnDialogCancelListner,SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener{

    /**
     * Reused for each detail screen launched from onItemClick.
     */
    private Intent intent;

    /**
     * Shared by every post; each request clears it first, so cancel keys (contentId, contentType,
     * mark) never reach a list request and list keys never reach a cancel request.
     */
    private Map<String,String> map = new HashMap<>();

    private int mark;//1表示取消收藏
    /**
     * Set to false before the cancel request and to true when its response or error arrives, or
     * at destroy. The delayed runnable checks it, so the dialog appears only if the response takes
     * longer than 500 ms.
     */
    private boolean isFinishLoad;//是否完成接口和执行框关闭
    //声明返回信息
    private String code = "",message = "",more = "";

    private HttpUtils httpUtils;
    private CustomLoadingDialog customLoadingDialog;

    private ImageView iv_return;
    private LinearLayout ll_loading,ll_load_failure;
    private TextView tv_reload,tv_no_data;
    private SwipeRefreshLayout swipe_refresh_layout;

    //当前页,每页请求的条数
    private int page = 1,limit = 10;
    private RecyclerView rv_collection_list;
    /**
     * Owned by the activity and handed to the adapter as the same object, so changes here show up
     * after the adapter is notified. A page-1 reply clears it; later pages append.
     */
    private List<Collection> listCollections = new ArrayList<>();
    private CollectionListAdapter collectionListAdapter;
    /**
     * Row index of the item being uncollected, taken from the event and used when the cancel reply
     * succeeds; it is unrelated to the position parameter of onItemClick.
     */
    private int position;

    /**
     * Finds the loading, failure, empty and list views and wires the reload, back and refresh
     * listeners. The RecyclerView only gets its adapter and layout manager once the first
     * non-empty page arrives.
     */
    private void init(){
        //在布局中找到加载对象
        ll_loading = (LinearLayout)findViewById(R.id.ll_loading);
        ll_load_failure = (LinearLayout)findViewById(R.id.ll_load_failure);
        tv_no_data = (TextView)findViewById(R.id.tv_no_data);

        tv_reload = (TextView)findViewById(R.id.tv_reload);
        tv_reload.setOnClickListener(this);

        iv_return = (ImageView)findViewById(R.id.iv_return);
        iv_return.setOnClickListener(this);

        swipe_refresh_layout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeResources(R.color.color_theme);
        swipe_refresh_layout.setOnRefreshListener(this);

        rv_collection_list = (RecyclerView)findViewById(R.id.rv_collection_list);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_collection);

        init();//初始化

        //加入Activity管理栈
        MyApplication.getInstance().addActivity(this);

        //注册EventBus
        EventBus.getDefault().register(this);

        //初始化网络请求和加载框
        httpUtils = new HttpUtils(this,this.getClass().getSimpleName());
        // Created once and reused; it is started only for cancel-collect requests, after the 500
        // ms delay.
        customLoadingDialog = new CustomLoadingDialog(this,null);

        //请求收藏列表
        map.clear();
        // page starts at 1, so the first request asks for page 1 with 10 items.
        map.put("page",page+"");
        map.put("limit",limit+"");
        httpUtils.post("record/collectlist",map,this);
        // Tags the pending reply as a list response for onPostExecut and onError.
        mark = 0;
        //控件显示
        swipe_refresh_layout.setVisibility(View.GONE);
        tv_no_data.setVisibility(View.GONE);
        ll_loading.setVisibility(View.VISIBLE);
        ll_load_failure.setVisibility(View.GONE);
    }

    //从其他activity返回时执行
    @Override
    protected void onRestart() {
        super.onRestart();

        //重新请求收藏列表
        page = 1;
        // Starting again at page 1 makes onPostExecut clear the list before parsing, so returning
        // from a detail screen replaces the rows instead of appending duplicates.
        map.clear();
        map.put("page",page+"");
        map.put("limit",limit+"");
        httpUtils.post("record/collectlist",map,this);
        mark = 0;
    }

    //EventBus接收广播事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] str){
        // Events are String arrays with the event name at index 0. For cancel_collect, index 1 is
        // the content id, 2 the content type and 3 the row position as a decimal string. Other
        // names are ignored.
        switch (str[0]){
            case "cancel_collect":
                // Integer.parseInt throws NumberFormatException if index 3 is not an integer
                // string.
                position = Integer.parseInt(str[3]);

                //取消收藏
                map.clear();
                map.put("contentId",str[1]);
                map.put("contentType",str[2]);
                map.put("mark","false");
                httpUtils.post("record/collect",map,this);
                mark = 1;
                isFinishLoad = false;
                // new Handler() binds to the current looper, which is the main one here because of
                // ThreadMode.MAIN.
                new Handler().postDelayed(new Runnable(){//延迟500毫秒出现
                    @Override
                    public void run() {
                        if(!isFinishLoad) customLoadingDialog.startLoadingDialog(MyCollectionActivity.this);
                    }
                },500);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_return:
                finish();
                break;
            case R.id.tv_reload:
                //延迟1000毫秒重新加载数据
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(httpUtils==null){//页面已销毁
                            return;
                        }
                        //从第一页重新请求
                        page = 1;
                        map.clear();
                        map.put("page",page+"");
                        map.put("limit",limit+"");
                        httpUtils.post("record/collectlist",map,MyCollectionActivity.this);
                        mark = 0;
                    }
                },1000);

                //显示加载中布局，其它影藏
                swipe_refresh_layout.setVisibility(View.GONE);
                tv_no_data.setVisibility(View.GONE);
                ll_loading.setVisibility(View.VISIBLE);
                ll_load_failure.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // position indexes listCollections directly because the adapter was built on that same
        // list. Content types other than video and article do nothing.
        if("video".equals(listCollections.get(position).getContentType())){
            intent = new Intent(this,VideoDetailActivity.class);
            intent.putExtra("id",listCollections.get(position).getContentId());
            startActivity(intent);
        }else if("article".equals(listCollections.get(position).getContentType())){
            intent = new Intent(this,ArticleDetailActivity.class);
            intent.putExtra("id",listCollections.get(position).getContentId());
            // Only article detail also receives the title.
            intent.putExtra("title",listCollections.get(position).getTitle());
            startActivity(intent);
        }
    }

    @Override
    public Object onPostExecut(String result) {
        switch (mark){
            case 0://请求收藏列表
                // Stops the pull-to-refresh spinner for every list reply, whether it came from
                // refresh, reload or load-more.
                swipe_refresh_layout.setRefreshing(false);

                // Page 1 means a fresh load, so old rows are dropped before parsing appends new
                // ones; later pages keep the existing rows.
                if(page==1){
                    listCollections.clear();//清空列表
                }

                parseCollectlist(result);//解析收藏列表

                // "1" is the success code. page advances only on success, so a failed load-more
                // retries the same page. Example: after pages 1 and 2 succeed, page is 3, and the
                // next load-more asks for page 3.
                if("1".equals(code)){
                    page++;
                    int count = listCollections.size();

                    // count is the total of all accumulated rows, not just this page, so an empty
                    // later page still leaves the list on screen.
                    if(count>0){//有数据
                        // The adapter is built only on the first non-empty page. Later replies
                        // just notify it, because it holds the same list object.
                        if(collectionListAdapter==null){
                            collectionListAdapter = new CollectionListAdapter(MyCollectionActivity.this,listCollections);
                            collectionListAdapter.setOnItemClickListener(this);//注册适配器Item点击监听器
                            collectionListAdapter.setOnLoadMoreListener(this,rv_collection_list);//注册在加载适配器Item时触发该事件，即加载下一页数据
                            rv_collection_list.setAdapter(collectionListAdapter);
                            rv_collection_list.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
                            rv_collection_list.setItemAnimator(new DefaultItemAnimator());//设置Item增加、移除动画
                        }else{
                            collectionListAdapter.notifyDataSetChanged();
                        }

                        // more keeps its value from the last reply that carried it. The string
                        // true keeps load-more active; anything else shows the end-of-list footer.
                        if("true".equals(more)){
                            collectionListAdapter.loadMoreComplete();//完成本次数据加载
                        }else{
                            collectionListAdapter.loadMoreEnd();//显示没有更多的布局
                        }

                        swipe_refresh_layout.setVisibility(View.VISIBLE);
                        tv_no_data.setVisibility(View.GONE);
                    }else{//没有数据
                        swipe_refresh_layout.setVisibility(View.GONE);
                        tv_no_data.setVisibility(View.VISIBLE);
                    }
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failure.setVisibility(View.GONE);
                }else{
                    // On failure the server message is toasted and the failure view replaces the
                    // list, even when earlier pages were already loaded.
                    Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
                    //若不是第一次加载，则启动加载失败布局
                    if(collectionListAdapter!=null) collectionListAdapter.loadMoreFail();

                    swipe_refresh_layout.setVisibility(View.GONE);
                    tv_no_data.setVisibility(View.GONE);
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failure.setVisibility(View.VISIBLE);
                }
                // Reset so a later reply that lacks these keys does not inherit this reply's
                // values; more is not reset.
                message = "";
                code = "";
                break;
            case 1://取消收藏
                // Stopped before parsing; if the reply came within 500 ms, the dialog was never
                // started.
                customLoadingDialog.stopLoadingDialog();//关闭加载框
                isFinishLoad = true;

                parseCollect(result);//解析返回信息

                if("1".equals(code)){
                    //移除数据
                    listCollections.remove(position);
                    collectionListAdapter.notifyItemRemoved(position);

                    // Removing the last row switches to the empty-data text.
                    if(listCollections.size()==0){
                        swipe_refresh_layout.setVisibility(View.GONE);
                        tv_no_data.setVisibility(View.VISIBLE);
                    }
                }else{
                    Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
                }

                message = "";
                code = "";
                break;
        }
        return null;
    }

    @Override
    public void onError(VolleyError error) {
        // Set first so a still-pending delayed runnable will not open the dialog after the
        // failure.
        isFinishLoad = true;
        customLoadingDialog.stopLoadingDialog();//关闭加载框
        //取消收藏失败时保留列表，只提示
        if(mark==1){
            Toast.makeText(this,"请检查网络！",Toast.LENGTH_SHORT).show();
            return;
        }
        //访问错误、访问超时、解析错误，处理为加载失败
        swipe_refresh_layout.setRefreshing(false);

        //若不是第一次加载，则启动加载失败布局
        if(collectionListAdapter!=null) collectionListAdapter.loadMoreFail();

        swipe_refresh_layout.setVisibility(View.GONE);
        tv_no_data.setVisibility(View.GONE);
        ll_loading.setVisibility(View.GONE);
        ll_load_failure.setVisibility(View.VISIBLE);
    }

    /**
     * Callback of CustomLoadingDialog.OnDialogCancelListner. httpUtils is null after onDestroy,
     * hence the check.
     */
    @Override
    public void onDialogCancel() {
        //取消请求
        if(httpUtils!=null) httpUtils.cancelRequest();
    }

    /**
     * Pull-to-refresh reloads from page 1, so the list is replaced rather than extended.
     */
    @Override
    public void onRefresh() {
        //重新请求收藏列表
        page = 1;
        map.clear();
        map.put("page",page+"");
        map.put("limit",limit+"");
        httpUtils.post("record/collectlist",map,this);
        mark = 0;
    }

    /**
     * Uses the current page, which onPostExecut already advanced past the last successful page, so
     * each load-more fetches the next one.
     */
    @Override
    public void onLoadMoreRequested() {
        //上拉加载更多
        map.clear();
        map.put("page",page+"");
        map.put("limit",limit+"");
        httpUtils.post("record/collectlist",map,this);
        mark = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //注销EventBus
        EventBus.getDefault().unregister(this);

        //取消请求
        if(httpUtils!=null){
            // The delayed reload runnable and onDialogCancel both test httpUtils for null to
            // detect a destroyed screen.
            httpUtils.cancelRequest();
            httpUtils = null;
        }
        //请求已取消，不再显示加载对话框
        isFinishLoad = true;
    }

    //解析收藏返回信息
    private void parseCollect(String result){
        // Reads only code and message. Absent or null keys leave the previous field values, and
        // malformed JSON is logged and changes nothing.
        try {
            JSONObject jsonObject = new JSONObject(result);

            if(jsonObject.has("code")&&!jsonObject.isNull("code")){
                code = jsonObject.getString("code");
            }
            if(jsonObject.has("message")&&!jsonObject.isNull("message")){
                message = jsonObject.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //解析收藏列表
    private void parseCollectlist(String result){
        // Fills code, message and more, then appends one Collection per data element. A
        // JSONException stops parsing but keeps any rows already appended.
        try {
            JSONObject jsonObject = new JSONObject(result);

            if(jsonObject.has("code")&&!jsonObject.isNull("code")){
                code = jsonObject.getString("code");
            }
            if(jsonObject.has("message")&&!jsonObject.isNull("message")){
                message = jsonObject.getString("message");
            }
            if(jsonObject.has("more")&&!jsonObject.isNull("more")){
                more = jsonObject.getString("more");
            }

            if(jsonObject.has("data")&&!jsonObject.isNull("data")){
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                //解析
                String time = "",title = "",image = "",contentId = "",contentType = "";

                // Every index yields a row, even a null element, which becomes a Collection with
                // all five fields empty.
                for(int i=0;i<jsonArray.length();i++){
                    time = "";
                    title = "";
                    image = "";
                    contentId = "";
                    contentType = "";

                    if(!jsonArray.isNull(i)){
                        jsonObject = jsonArray.getJSONObject(i);

                        if(jsonObject.has("contentId")&&!jsonObject.isNull("contentId")){
                            contentId = jsonObject.getString("contentId");
                        }
                        if(jsonObject.has("contentType")&&!jsonObject.isNull("contentType")){
                            contentType = jsonObject.getString("contentType");
                        }
                        if(jsonObject.has("time")&&!jsonObject.isNull("time")){
                            // time is read as seconds and multiplied by 1000 into milliseconds
                            // before DateUtil formats it; for example, 1500000000 becomes
                            // 1500000000000.
                            time = DateUtil.getDateTime(Long.parseLong(jsonObject.getString("time"))*1000);
                        }
                        if(jsonObject.has("title")&&!jsonObject.isNull("title")){
                            title = jsonObject.getString("title");
                        }
                        if(jsonObject.has("image")&&!jsonObject.isNull("image")){
                            image = jsonObject.getString("image");
                        }
                    }

                    Collection collection = new Collection(contentId,contentType,time,title,image);
                    listCollections.add(collection);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
