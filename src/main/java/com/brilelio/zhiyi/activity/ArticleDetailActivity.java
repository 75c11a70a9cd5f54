/*
 * Shows one article: it fetches the article's details by the id passed in the starting intent,
 * loads the article's url into a web view, and lets the user toggle praise and collect and share
 * the page. All three request types reply through the same onPostExecut and onError callbacks. The
 * mark field records which request is outstanding, so the callback knows how to parse and react.
 * The parse methods write into the shared code and message fields, and each response branch clears
 * them afterwards. Share choices from the popup come back as EventBus string-array events. Praise,
 * collect and share all read the article field, which is set by parseArticleDetail.
 */
package com.brilelio.zhiyi.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.application.MyApplication;
import com.brilelio.zhiyi.bean.Article;
import com.brilelio.zhiyi.util.DateUtil;
import com.brilelio.zhiyi.util.HttpUtils;
import com.brilelio.zhiyi.util.StringAsyncTask;
import com.brilelio.zhiyi.util.WeChatUtil;
import com.brilelio.zhiyi.view.CustomLoadingDialog;
import com.brilelio.zhiyi.view.CustomWebView;
import com.brilelio.zhiyi.view.LoadingView;
import com.brilelio.zhiyi.view.SharePopupWindow;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailActivity extends Activity implements View.OnClickListener, StringAsyncTask, CustomLoadingDialog.OnDialogCancelListner
{
	private RelativeLayout	rl;
	private TextView		tv_title, tv_reload;
	private ImageView		iv_share_article, iv_return;
	private LoadingView		loading_view;
	private CustomWebView	custom_webview;
	private LinearLayout	ll_praise, ll_collect, ll_content, ll_loading, ll_load_failure;
	private ImageView		iv_praise, iv_collect;
	
	/**
	 * Says which request the next HttpUtils callback answers: 0 is the article detail, 1 is the
	 * praise toggle, 2 is the collect toggle.
	 */
	private int				mark;
	/**
	 * Reused for every request's parameters and cleared before each one is filled.
	 */
	private Map<String, String> map = new HashMap<>();
	/**
	 * Set by the parse methods, where "1" means success, and reset to "" after each response so a
	 * reply lacking these keys does not reuse the last values.
	 */
	private String code = "", message = "";
	
	/**
	 * Set only by parseArticleDetail; the praise, collect and share handlers dereference it.
	 */
	private Article article;
	
	private HttpUtils			httpUtils;
	private CustomLoadingDialog	customLoadingDialog;
	/**
	 * False while a praise or collect request is pending; the runnable posted with a 500 ms delay
	 * shows the loading dialog only if this is still false, so fast replies never show the dialog.
	 */
	private boolean				isFinishLoad;
	
	private Intent intent;
	/**
	 * Taken from the intent extra "id" and reused by the reload button.
	 */
	private String id = "";// 文章id
	
	private SharePopupWindow sharePopupWindow;
	/**
	 * Dimming layer shown behind the share popup and hidden again by the popup's dismiss listener.
	 */
	private View				view_bg;
	
	
	/**
	 * Looks up the views and wires the click listeners; it dereferences views, so it must run
	 * after setContentView.
	 */
	private void init()
	{
		ll_praise= (LinearLayout) findViewById(R.id.ll_praise);
		ll_collect= (LinearLayout) findViewById(R.id.ll_collect);
		ll_content= (LinearLayout) findViewById(R.id.ll_content);
		ll_loading= (LinearLayout) findViewById(R.id.ll_loading);
		ll_load_failure= (LinearLayout) findViewById(R.id.ll_load_failure);
		ll_praise.setOnClickListener(this);
		ll_collect.setOnClickListener(this);
		
		rl= (RelativeLayout) findViewById(R.id.rl);
		tv_title= (TextView) findViewById(R.id.tv_title);
		
		tv_reload= (TextView) findViewById(R.id.tv_reload);
		tv_reload.setOnClickListener(this);
		iv_return= (ImageView) findViewById(R.id.iv_return);
		iv_share_article= (ImageView) findViewById(R.id.iv_share_article);
		iv_collect= (ImageView) findViewById(R.id.iv_collect);
		iv_praise= (ImageView) findViewById(R.id.iv_praise);
		iv_return.setOnClickListener(this);
		iv_share_article.setOnClickListener(this);
		
		loading_view= (LoadingView) findViewById(R.id.loading_view);
		custom_webview= (CustomWebView) findViewById(R.id.custom_webview);
		
		view_bg= findViewById(R.id.view_bg);
	}
	
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detail);
		init();
		initPopupWindow();
		MyApplication.getInstance().addActivity(this);
		
		// Needed for share choices to reach onEventMainThread; undone in onDestroy.
		EventBus.getDefault().register(this);
		httpUtils= new HttpUtils(this, getClass().getSimpleName());
		customLoadingDialog= new CustomLoadingDialog(this, null);
		
		intent= getIntent();
		id= intent.getStringExtra("id");
		String title= intent.getStringExtra("title");
		tv_title.setText(title);
		// The title starts fully transparent and fades in as the web view scrolls.
		tv_title.setTextColor(Color.argb(0, 41, 41, 41));
		
		//访问网络
		map.clear();
		map.put("id", id);

		//访问服务器
		httpUtils.post("article/detail", map, this);

		// Marks the pending reply as the detail load; the panels show the loading state until
		// onPostExecut or onError switches them.
		mark= 0;
		ll_content.setVisibility(View.GONE);
		ll_loading.setVisibility(View.VISIBLE);
		ll_load_failure.setVisibility(View.GONE);
	}
	
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_return:
				finish();
				break;
			case R.id.iv_share_article:
				// Slides the share popup up from the bottom of rl and fades the dimming layer in
				// behind it.
				sharePopupWindow.setAnimationStyle(R.style.popupwindow_anim_up_and_down);
				sharePopupWindow.showAtLocation(rl, Gravity.BOTTOM, 0, 0);
				view_bg.setVisibility(View.VISIBLE);
				Animation animation= AnimationUtils.loadAnimation(ArticleDetailActivity.this, R.anim.anim_alpha_show);
				view_bg.startAnimation(animation);
				break;

			// Sends the opposite of the current isZan as mark; if isZan is neither "true" nor
			// "false", for example "" when the detail had no such key, no mark parameter is sent.
			case R.id.ll_praise:
				map.clear();
				map.put("contentId", article.getId());
				map.put("contentType", "article");
				if ("true".equals(article.getIsZan()))
				{
					map.put("mark", "false");
				} else if ("false".equals(article.getIsZan()))
				{
					map.put("mark", "true");
				}
				httpUtils.post("record/support", map, ArticleDetailActivity.this);
				
				// The dialog appears only if no reply or error has arrived within 500 ms; either
				// callback sets isFinishLoad to true.
				mark= 1;
				isFinishLoad= false;
				new Handler().postDelayed(new Runnable()
				{
					
					@Override
					public void run()
					{
						if (!isFinishLoad)
						{
							customLoadingDialog.startLoadingDialog(ArticleDetailActivity.this);
						}
					}
				}, 500);
				break;
			case R.id.tv_reload:
				// The panels switch to loading at once and the request goes out 1000 ms later; the
				// runnable checks httpUtils because onDestroy nulls it.
				new Handler().postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						if (httpUtils == null)
						{//页面已销毁
							return;
						}
						map.clear();
						map.put("id", id);

						//访问服务器
						httpUtils.post("article/detail", map, ArticleDetailActivity.this);

						mark= 0;
					}
				}, 1000);
				ll_content.setVisibility(View.GONE);
				ll_loading.setVisibility(View.VISIBLE);
				ll_load_failure.setVisibility(View.GONE);
				break;
			// Works like the praise branch, but uses isLike, the "record/collect" endpoint and
			// mark 2.
			case R.id.ll_collect:
				map.clear();
				map.put("contentId", article.getId());
				map.put("contentType", "article");
				if ("true".equals(article.getIsLike()))
				{
					map.put("mark", "false");
				} else if ("false".equals(article.getIsLike()))
				{
					map.put("mark", "true");
				}
				httpUtils.post("record/collect", map, ArticleDetailActivity.this);
				
				mark= 2;
				isFinishLoad= false;
				new Handler().postDelayed(new Runnable()
				{
					
					@Override
					public void run()
					{
						if (!isFinishLoad)
						{
							customLoadingDialog.startLoadingDialog(ArticleDetailActivity.this);
						}
					}
				}, 500);
				break;
		}
	}
	
	
	@Subscribe(threadMode= ThreadMode.MAIN)
	public void onEventMainThread(final String[] items)
	{
		// Only the two WeChat share events are handled; shareUrl receives 0 for the friend case
		// and 1 for the moments case, and a toast replaces the share when WeChat is not installed.
		switch (items[0])
		{
			case "wechat_good_friend_share_article":
				if (WeChatUtil.getInstance().getApi().isWXAppInstalled()){
					WeChatUtil.getInstance().shareUrl(0, ArticleDetailActivity.this, article.getUrl(), article.getTitle());
				}else {
					Toast.makeText(ArticleDetailActivity.this, "没有发现微信客户端", Toast.LENGTH_SHORT).show();
				}
				break;
			case "wechat_friend_circle_share_article":
				if (WeChatUtil.getInstance().getApi().isWXAppInstalled()){
					WeChatUtil.getInstance().shareUrl(1, ArticleDetailActivity.this, article.getUrl(), article.getTitle());
				}else {
					Toast.makeText(ArticleDetailActivity.this, "没有发现微信客户端", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
	
	
	@Override
	public Object onPostExecut(String string)
	{
		// Picks the parser and UI update from mark, which names the request this reply belongs to.
		switch (mark)
		{
			case 0:
				// 文章详情页面
				parseArticleDetail(string);
				// On code "1" it posts "update_read_number" with the article's popular value, sets
				// the title and both icons, configures the web view and loads the article url;
				// otherwise it toasts the server message and shows the failure panel.
				if ("1".equals(code))
				{
					EventBus.getDefault().post(new String[]{"update_read_number", article.getPopular()});
					
					tv_title.setText(article.getTitle());
					if ("true".equals(article.getIsZan()))
					{
						iv_praise.setImageResource(R.drawable.p_praised_article);
					} else {
						iv_praise.setImageResource(R.drawable.p_unpraise_article);
					}
					
					if ("true".equals(article.getIsLike()))
					{
						iv_collect.setImageResource(R.drawable.p_collected_article);
					} else {
						iv_collect.setImageResource(R.drawable.p_uncollect_article);
					}

					custom_webview.getSettings().setJavaScriptEnabled(true);
					custom_webview.setOnScrollChangeListener(new CustomWebView.OnScrollChangeListener() {
						@Override
						public void onPageEnd(int l, int t, int oldl, int oldt) {

						}

						@Override
						public void onPageTop(int l, int t, int oldl, int oldt) {
							tv_title.setTextColor(Color.argb(0,41,41,41));
						}

						@Override
						public void onScrollChanged(int l, int t, int oldl, int oldt) {
							// title fades in over the 100px scrolled after the first 70px
							int alpha = Math.max(t - 70, 0);
							alpha = Math.min(alpha, 100);

							// The fade maps a scroll offset t to an alpha of 0 to 255; for
							// example, t = 120 gives min(max(50, 0), 100) = 50 and 50 * 255 / 100
							// = 127, while any t of 170 or more gives 255.
							tv_title.setTextColor(Color.argb(alpha * 255 / 100,41,41,41));
						}
					});

					custom_webview.setVerticalScrollBarEnabled(true);
					custom_webview.setHorizontalScrollBarEnabled(false);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						custom_webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
					}
					custom_webview.getSettings().setBlockNetworkImage(false);
					custom_webview.getSettings().setDomStorageEnabled(true);
					// Returning false keeps followed links inside this web view, and
					// onPageFinished stops the loading animation.
					custom_webview.setWebViewClient(new WebViewClient() {

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							return false;
						}

						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
							loading_view.setLoading(false);
						}
					});

					// The back key first steps back through the web view's history; when there is
					// nothing to go back to, returning false lets the activity handle back and
					// close.
					custom_webview.setOnKeyListener(new View.OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								//表示按返回键时的操作
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									//后退
									if (custom_webview.canGoBack()){
										custom_webview.goBack();
										return true;
									}
								}
							}
							return false;
						}
					});

					custom_webview.loadUrl(article.getUrl());

					ll_content.setVisibility(View.VISIBLE);
					ll_loading.setVisibility(View.GONE);
					ll_load_failure.setVisibility(View.GONE);
				} else {
					Toast.makeText(ArticleDetailActivity.this, message, Toast.LENGTH_SHORT).show();
					ll_content.setVisibility(View.GONE);
					ll_loading.setVisibility(View.GONE);
					ll_load_failure.setVisibility(View.VISIBLE);
				}
				// Cleared so the next response starts from empty values.
				message= "";
				code= "";
				break;
			case 1:
				// The dialog is stopped and the flag set before parsing, so a pending 500 ms
				// runnable that has not yet run will not show the dialog.
				customLoadingDialog.stopLoadingDialog();
				isFinishLoad= true;

				parseSupport(string);
				if ("1".equals(code))
				{
					// On success the local isZan and its icon are flipped in place without
					// refetching the article.
					if ("true".equals(article.getIsZan()))
					{
						article.setIsZan("false");
						iv_praise.setImageResource(R.drawable.p_unpraise_article);
					}else if ("false".equals(article.getIsZan())) {
						article.setIsZan("true");
						iv_praise.setImageResource(R.drawable.p_praised_article);
					}
				}else {
					Toast.makeText(ArticleDetailActivity.this, message, Toast.LENGTH_SHORT).show();
				}
				message= "";
				code= "";
				break;
			case 2:
				customLoadingDialog.stopLoadingDialog();
				isFinishLoad= true;

				// Mirrors the praise branch for isLike and the collect icon.
				parseCollect(string);
				if ("1".equals(code))
				{
					if ("true".equals(article.getIsLike()))
					{
						article.setIsLike("false");
						iv_collect.setImageResource(R.drawable.p_uncollect_article);
					}else if ("false".equals(article.getIsLike())) {
						article.setIsLike("true");
						iv_collect.setImageResource(R.drawable.p_collected_article);
					}
				}else {
					Toast.makeText(ArticleDetailActivity.this, message, Toast.LENGTH_SHORT).show();
				}
				message= "";
				code= "";
				break;
		}
		return null;
	}
	
	
	@Override
	public void onError(VolleyError error)
	{
		// Setting the flag stops a pending 500 ms runnable from showing the dialog after the
		// error.
		customLoadingDialog.stopLoadingDialog();
		isFinishLoad= true;
		// A failed praise or collect keeps the article shown; only the detail request switches to
		// the failure panel.
		if (mark != 0)
		{
			Toast.makeText(ArticleDetailActivity.this, "请检查网络！", Toast.LENGTH_SHORT).show();
			return;
		}
		ll_content.setVisibility(View.GONE);
		ll_loading.setVisibility(View.GONE);
		ll_load_failure.setVisibility(View.VISIBLE);
	}
	
	
	protected void initPopupWindow()
	{
		// When the popup closes, its dismiss listener fades the dimming layer out.
		sharePopupWindow= new SharePopupWindow(this);
		sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			
			@Override
			public void onDismiss()
			{
				view_bg.setVisibility(View.GONE);
				Animation animation= AnimationUtils.loadAnimation(ArticleDetailActivity.this, R.anim.anim_alpha_hide);
				view_bg.startAnimation(animation);
			}
		});
	}

	
	@Override
	public void onDialogCancel()
	{
		// Cancelling the loading dialog cancels the in-flight request through HttpUtils.
		if (httpUtils != null)
		{
			httpUtils.cancelRequest();
		}
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Nulling httpUtils makes a pending reload runnable return early, and setting isFinishLoad
		// keeps a pending 500 ms runnable from showing the dialog.
		if (httpUtils != null)
		{
			httpUtils.cancelRequest();
			httpUtils= null;
		}
		//请求已取消，不再显示加载对话框
		isFinishLoad= true;
	}
	
	
	//收藏
	private void parseCollect(String string)
	{
		// Reads only code and message; a missing or null key leaves that field's earlier value,
		// and on a JSONException both fields stay as they were.
		try
		{
			JSONObject jsonObject= new JSONObject(string);
			if (jsonObject.has("code") && !jsonObject.isNull("code"))
			{
				code= jsonObject.getString("code");
			}
			if (jsonObject.has("message") && !jsonObject.isNull("message"))
			{
				message= jsonObject.getString("message");
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	
	// 点赞
	private void parseSupport(String string)
	{
		// Same parsing as parseCollect, applied to the praise response.
		try
		{
			JSONObject jsonObject= new JSONObject(string);
			if (jsonObject.has("code") && !jsonObject.isNull("code"))
			{
				code= jsonObject.getString("code");
			}
			if (jsonObject.has("message") && !jsonObject.isNull("message"))
			{
				message= jsonObject.getString("message");
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	
	private void parseArticleDetail(String string)
	{
		// Every missing or null key becomes "". If the text is not valid JSON, code stays "" and
		// article keeps its previous value, so the detail branch shows the failure panel.
		try
		{
			JSONObject jsonObject= new JSONObject(string);
			// code
			if (jsonObject.has("code") && !jsonObject.isNull("code"))
			{
				code= jsonObject.getString("code");
			}
			// message
			if (jsonObject.has("message") && !jsonObject.isNull("message"))
			{
				message= jsonObject.getString("message");
			}
			String id= "";
			String title= "";
			String image= "";
			String summary= "";
			String avatar= "";
			String author= "";
			String popular= "";
			String url= "";
			String time= "";
			String isLike= "";
			String isZan= "";
			String comments= "";
			// id
			if (jsonObject.has("id") && !jsonObject.isNull("id"))
			{
				id= jsonObject.getString("id");
			}
			// title
			if (jsonObject.has("title") && !jsonObject.isNull("title"))
			{
				title= jsonObject.getString("title");
			}
			// image
			if (jsonObject.has("image") && !jsonObject.isNull("image"))
			{
				image= jsonObject.getString("image");
			}
			// summary
			if (jsonObject.has("summary") && !jsonObject.isNull("summary"))
			{
				summary= jsonObject.getString("summary");
			}
			// avatar
			if (jsonObject.has("avatar") && !jsonObject.isNull("avatar"))
			{
				avatar= jsonObject.getString("avatar");
			}
			// author
			if (jsonObject.has("author") && !jsonObject.isNull("author"))
			{
				author= jsonObject.getString("author");
			}
			// popular
			if (jsonObject.has("popular") && !jsonObject.isNull("popular"))
			{
				popular= jsonObject.getString("popular");
			}
			// url
			if (jsonObject.has("url") && !jsonObject.isNull("url"))
			{
				url= jsonObject.getString("url");
			}
			// time
			if (jsonObject.has("time") && !jsonObject.isNull("time"))
			{
				time= jsonObject.getString("time");
				// The server time is in seconds and is scaled to milliseconds before formatting;
				// for example, "1500000000" becomes 1500000000000.
				long timer=Long.parseLong(time)*1000;
				time=DateUtil.getDateTimeFour(timer);
			}
			// isLike
			if (jsonObject.has("isLike") && !jsonObject.isNull("isLike"))
			{
				isLike= jsonObject.getString("isLike");
			}
			// isZan
			if (jsonObject.has("isZan") && !jsonObject.isNull("isZan"))
			{
				isZan= jsonObject.getString("isZan");
			}
			// comments
			if (jsonObject.has("comments") && !jsonObject.isNull("comments"))
			{
				comments= jsonObject.getString("comments");
			}
			// The article is replaced whenever parsing reaches this point, even when code is not
			// "1".
			article= new Article(id, title, image, summary, avatar, author, popular, url, time, isLike, isZan, comments);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
