/*
 * Shows the signed-in user's profile page: avatar, nickname, health value and VIP state are
 * fetched from the "user/info" endpoint, and fixed rows open other screens. onCreateView wires the
 * views, shows a loading panel and sends the first request. The JSON reply comes back through
 * onPostExecut, which picks the handler by the shared mark field, parses into string fields and
 * switches between the content, loading and failure panels. EventBus messages after avatar,
 * nickname or payment changes trigger the same request again, and share events send a download
 * link through WeChat. The share popup dims the window on show and brightens it on dismiss through
 * one shared animation toggle.
 */
package com.brilelio.zhiyi.fragment;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brilelio.zhiyi.R;
import com.brilelio.zhiyi.activity.HealthFileActivity;
import com.brilelio.zhiyi.activity.HelperCenterActivity;
import com.brilelio.zhiyi.activity.HistoryRecordActivity;
import com.brilelio.zhiyi.activity.MyAccountActivity;
import com.brilelio.zhiyi.activity.MyAskActivity;
import com.brilelio.zhiyi.activity.MyCollectionActivity;
import com.brilelio.zhiyi.activity.MyHealthValueActivity;
import com.brilelio.zhiyi.activity.MyOrderActivity;
import com.brilelio.zhiyi.activity.MyPointActivity;
import com.brilelio.zhiyi.activity.MyShareActivity;
import com.brilelio.zhiyi.activity.NewsActivity;
import com.brilelio.zhiyi.activity.OpenVIPMemberActivity;
import com.brilelio.zhiyi.activity.SetActivity;
import com.brilelio.zhiyi.activity.SetAvatarAndNicknameActivity;
import com.brilelio.zhiyi.application.MyApplication;
import com.brilelio.zhiyi.util.AnimUtil;
import com.brilelio.zhiyi.util.DateUtil;
import com.brilelio.zhiyi.util.DpAndPxUtil;
import com.brilelio.zhiyi.util.HttpUtils;
import com.brilelio.zhiyi.util.ScreenWidthAndHeightUtil;
import com.brilelio.zhiyi.util.SharedPreferencesUtil;
import com.brilelio.zhiyi.util.StringAsyncTask;
import com.brilelio.zhiyi.util.WeChatUtil;
import com.brilelio.zhiyi.view.CustomLoadingDialog;
import com.brilelio.zhiyi.view.SharePopupWindow;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, its own network callback (onPostExecut and onError) and its own
 * loading-dialog cancel listener, so all replies and taps land in this one instance.
 */
public class FragmentMine extends Fragment implements View.OnClickListener, StringAsyncTask, CustomLoadingDialog.OnDialogCancelListner {
    private LinearLayout ll_personal_information_one;
    private LinearLayout ll_my_ask;
    private LinearLayout ll_order;
    private LinearLayout ll_my_point;
    private LinearLayout ll_my_account;
    private LinearLayout ll_my_file;
    private LinearLayout ll_my_health_value;
    private LinearLayout ll_personal_information_two;
    private LinearLayout ll_my_collection;
    private LinearLayout ll_history_record;
    private LinearLayout ll_my_share;
    private LinearLayout ll_set;
    private LinearLayout ll_help_center;
    private LinearLayout ll_recommend;
    private LinearLayout ll_vip;

    private TextView tv_nickname;
    private TextView tv_health_value;
    private TextView tv_indate;
    private TextView tv_reload;

    private ImageView iv_set;
    private ImageView iv_news;
    private ImageView iv_avatar;
    private ImageView iv_guide;

    /**
     * Reused for every navigation tap; each branch of onClick replaces it before starting the
     * activity.
     */
    private Intent intent;

    /**
     * Created once per view in initPopupWindow; its dismiss listener drives the brightening half
     * of changeAlpha.
     */
    private SharePopupWindow sharePopupWindow;
    /**
     * Root layout used only as the anchor view when the share popup is shown at the bottom.
     */
    private LinearLayout ll;

    private AnimUtil animUtil;

    /**
     * Window alpha written on each animation frame; starts at 1.0, fully opaque.
     */
    private float alpha;
    /**
     * False means the next changeAlpha call dims the window, true means it brightens it; the
     * animation end listener flips it.
     */
    private boolean isBright;

    /**
     * Set to null in onDestroy, which is how delayed work and dialog cancels detect that the page
     * is gone.
     */
    private HttpUtils httpUtils;
    /**
     * Request parameters, shared by every call; it is cleared before each post, so "user/info" is
     * always sent with no parameters.
     */
    private Map<String, String> map = new HashMap<>();

    /**
     * Result code and message of the latest reply; onPostExecut resets both to "" after each use,
     * so a reply without a code counts as failure.
     */
    private String code = "";
    private String message = "";
    /**
     * Parsed profile values; unlike code and message they are never reset, so a missing or null
     * key keeps the value from an earlier reply.
     */
    private String nickName = "";
    private String avatar = "";
    private String health = "";
    private String isVip = "";
    private String expire = "";

    private ScrollView scroll_view;
    private LinearLayout ll_loading;
    private LinearLayout ll_load_failure;

    // 标记当前请求的类型，用于区分返回结果
    private int mark;

    private CustomLoadingDialog customLoadingDialog;

    /**
     * Brightness state is set here rather than in onCreateView, so it survives view recreation
     * while the fragment instance lives.
     */
    public FragmentMine() {
        alpha = 1.0f;
        isBright = false;
    }

    /**
     * Looks up every view in the inflated layout and sets this fragment as click listener on each
     * tappable row and icon; must run before anything touches the view fields.
     */
    public void init(View view) {
        ll = (LinearLayout) view.findViewById(R.id.ll);
        ll_vip = (LinearLayout) view.findViewById(R.id.ll_vip);
        ll_personal_information_one = (LinearLayout) view.findViewById(R.id.ll_personal_information_one);
        ll_my_ask = (LinearLayout) view.findViewById(R.id.ll_my_ask);
        ll_order = (LinearLayout) view.findViewById(R.id.ll_order);
        ll_my_point = (LinearLayout) view.findViewById(R.id.ll_my_point);
        ll_my_account = (LinearLayout) view.findViewById(R.id.ll_my_account);
        ll_my_file = (LinearLayout) view.findViewById(R.id.ll_my_file);
        ll_my_health_value = (LinearLayout) view.findViewById(R.id.ll_my_health_value);
        ll_personal_information_two = (LinearLayout) view.findViewById(R.id.ll_personal_information_two);
        ll_my_collection = (LinearLayout) view.findViewById(R.id.ll_my_collection);
        ll_history_record = (LinearLayout) view.findViewById(R.id.ll_history_record);
        ll_my_share = (LinearLayout) view.findViewById(R.id.ll_my_share);
        ll_set = (LinearLayout) view.findViewById(R.id.ll_set);
        ll_help_center = (LinearLayout) view.findViewById(R.id.ll_help_center);
        ll_recommend = (LinearLayout) view.findViewById(R.id.ll_recommend);
        ll_loading = (LinearLayout) view.findViewById(R.id.ll_loading);
        ll_load_failure = (LinearLayout) view.findViewById(R.id.ll_load_failure);

        ll_personal_information_one.setOnClickListener(this);
        ll_my_ask.setOnClickListener(this);
        ll_order.setOnClickListener(this);
        ll_my_point.setOnClickListener(this);
        ll_my_account.setOnClickListener(this);
        ll_my_file.setOnClickListener(this);
        ll_my_health_value.setOnClickListener(this);
        ll_personal_information_two.setOnClickListener(this);
        ll_my_collection.setOnClickListener(this);
        ll_history_record.setOnClickListener(this);
        ll_my_share.setOnClickListener(this);
        ll_set.setOnClickListener(this);
        ll_help_center.setOnClickListener(this);
        ll_recommend.setOnClickListener(this);
        ll_vip.setOnClickListener(this);

        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        tv_health_value = (TextView) view.findViewById(R.id.tv_health_value);
        tv_indate = (TextView) view.findViewById(R.id.tv_indate);
        tv_reload = (TextView) view.findViewById(R.id.tv_reload);
        tv_reload.setOnClickListener(this);

        iv_news = (ImageView) view.findViewById(R.id.iv_news);
        iv_set = (ImageView) view.findViewById(R.id.iv_set);
        iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
        iv_guide = (ImageView) view.findViewById(R.id.iv_guide);

        iv_news.setOnClickListener(this);
        iv_set.setOnClickListener(this);
        iv_guide.setOnClickListener(this);

        scroll_view = (ScrollView) view.findViewById(R.id.scroll_view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching; the container adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        init(view);
        // Needs the activity for the popup, so it runs here rather than in the constructor.
        initPopupWindow();
        animUtil = new AnimUtil();

        if (!EventBus.getDefault().isRegistered(this)) { // 视图重建时已注册，不再重复注册
            EventBus.getDefault().register(this); // 注册EventBus
        }

        // The simple class name is passed alongside the activity, presumably as a tag so
        // cancelRequest can target this page's requests.
        httpUtils = new HttpUtils(getActivity(), getClass().getSimpleName()); // 获得网络请求工具类的实例
        customLoadingDialog = new CustomLoadingDialog(getActivity(), this);

        // Cleared first because the map is shared with the event and reload paths.
        map.clear();
        httpUtils.post("user/info", map, this); // 发送获得用户信息请求
        // mark selects the parse branch in onPostExecut; 0 means user info, the only branch
        // handled.
        mark = 0;

        // Loading state: content and failure panels hidden until the reply arrives.
        scroll_view.setVisibility(View.GONE);
        ll_loading.setVisibility(View.VISIBLE);
        ll_load_failure.setVisibility(View.GONE);

        // Posted to the view queue so the size is set after the view is attached, when getActivity
        // is available for the screen metrics.
        iv_guide.post(new Runnable() {
            @Override
            public void run() {
                // Example: on a 1080px-wide screen where 30dp is 90px, width is 990 and height is
                // 990 * 124 / 660 = 186 after integer division.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenWidthAndHeightUtil.getScreenWidth(getActivity()) - DpAndPxUtil.dp2px(getActivity(), 30),
                        (ScreenWidthAndHeightUtil.getScreenWidth(getActivity()) - DpAndPxUtil.dp2px(getActivity(), 30)) * 124 / 660); // 宽度为屏幕宽度减去30dp，高度按124 : 660的比例计算
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                // The new LayoutParams replace any margins from the layout file, so the 20dp top
                // margin is set again here.
                layoutParams.topMargin = DpAndPxUtil.dp2px(getActivity(), 20);
                iv_guide.setLayoutParams(layoutParams);
            }
        });

        return view;
    }

    // EventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] eventBusArray) {
        // Expects at least one element; only the first string is used as the event name, and
        // unknown names fall through with no effect.
        switch (eventBusArray[0]) {
            // Both profile edits reload user info so the header shows the new avatar or nickname.
            case "update_avatar_success":
            case "update_nickname_success":
                map.clear();
                httpUtils.post("user/info", map, this); // 发送获得用户信息请求
                mark = 0;
                break;

            // After a payment the VIP state and expiry may have changed, so user info is fetched
            // again.
            case "pay_success":
                map.clear();
                httpUtils.post("user/info", map, this); // 发送获得用户信息请求
                mark = 0;
                break;

            // The friend-share event passes 0 as the first argument to shareUrl; the link carries
            // the app channel from MyApplication as its id.
            case "wechat_good_friend_share_article": // 分享文章给微信好友
                if (WeChatUtil.getInstance().getApi().isWXAppInstalled()) { // 已安装微信客户端
                    WeChatUtil.getInstance().shareUrl(0, getActivity(), "https://app.example/download/latest?id=" + MyApplication.getInstance().getChannel(), "人子知医会");
                } else {
                    Toast.makeText(getActivity(), "没有发现微信客户端", Toast.LENGTH_SHORT).show();
                }
                break;

            // Same as the friend share but with 1 as the first argument; without the WeChat client
            // only a toast is shown.
            case "wechat_friend_circle_share_article": // 分享文章给微信朋友圈
                if (WeChatUtil.getInstance().getApi().isWXAppInstalled()) { // 已安装微信客户端
                    WeChatUtil.getInstance().shareUrl(1, getActivity(), "https://app.example/download/latest?id=" + MyApplication.getInstance().getChannel(), "人子知医会");
                } else {
                    Toast.makeText(getActivity(), "没有发现微信客户端", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both personal-information rows open the same screen with this fragment's simple
            // class name as from_type and the stored token.
            case R.id.ll_personal_information_one:
                intent = new Intent(getActivity(), SetAvatarAndNicknameActivity.class);
                intent.putExtra("from_type", getClass().getSimpleName());
                intent.putExtra("token", SharedPreferencesUtil.getString(getActivity(), "user_info", "token"));
                startActivity(intent);
                break;

            case R.id.ll_personal_information_two:
                intent = new Intent(getActivity(), SetAvatarAndNicknameActivity.class);
                intent.putExtra("from_type", getClass().getSimpleName());
                intent.putExtra("token", SharedPreferencesUtil.getString(getActivity(), "user_info", "token"));
                startActivity(intent);
                break;

            case R.id.ll_my_ask:
                intent = new Intent(getActivity(), MyAskActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_order:
                intent = new Intent(getActivity(), MyOrderActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_my_point:
                intent = new Intent(getActivity(), MyPointActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_my_account:
                intent = new Intent(getActivity(), MyAccountActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_my_file:
                intent = new Intent(getActivity(), HealthFileActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_my_health_value:
                intent = new Intent(getActivity(), MyHealthValueActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_my_collection:
                intent = new Intent(getActivity(), MyCollectionActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_history_record:
                intent = new Intent(getActivity(), HistoryRecordActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_my_share:
                intent = new Intent(getActivity(), MyShareActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_set:
                intent = new Intent(getActivity(), SetActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_help_center:
                intent = new Intent(getActivity(), HelperCenterActivity.class);
                startActivity(intent);
                break;

            // Shows the share popup from the bottom, then dims the window; the dismiss listener
            // set in initPopupWindow brightens it again.
            case R.id.ll_recommend:
                sharePopupWindow.setAnimationStyle(R.style.popupwindow_anim_up_and_down);
                sharePopupWindow.showAtLocation(ll, Gravity.BOTTOM, 0, 0);
                changeAlpha();
                break;

            // The VIP row and the guide banner open the same membership screen; which of the two
            // is visible depends on isVip.
            case R.id.ll_vip:
            case R.id.iv_guide:
                intent = new Intent(getActivity(), OpenVIPMemberActivity.class);
                startActivity(intent);
                break;

            case R.id.iv_news:
                intent = new Intent(getActivity(), NewsActivity.class);
                startActivity(intent);
                break;

            case R.id.iv_set:
                intent = new Intent(getActivity(), SetActivity.class);
                startActivity(intent);
                break;

            // The request is deferred by 1000 ms while the loading panel is shown at once, so the
            // retry visibly reaches the loading state first.
            case R.id.tv_reload:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // onDestroy nulls httpUtils, so a tap just before the page is destroyed
                        // does not send a request afterwards.
                        if (httpUtils == null) { // 页面已销毁
                            return;
                        }
            	        map.clear();
                        // FragmentMine.this is needed because plain this here refers to the
                        // Runnable.
                        httpUtils.post("user/info", map, FragmentMine.this); // 发送获得用户信息请求
                        mark = 0;
                    }
                }, 1000);

                scroll_view.setVisibility(View.GONE);
                ll_loading.setVisibility(View.VISIBLE);
                ll_load_failure.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public Object onPostExecut(String jsonString) {
        switch (mark) {
            case 0: // 获取用户信息
                // Fills the string fields; on malformed JSON code stays "", so the failure branch
                // runs with an empty toast message.
                parseUserInfo(jsonString);

                // The server's success code is compared as a string, so a numeric 1 in the JSON
                // also matches after getString.
                if ("1".equals(code)) { // 成功
                    if (!TextUtils.isEmpty(avatar)) {
                        // Loads the avatar at 70dp square, center-cropped, with the default avatar
                        // as placeholder and on error; an empty URL skips loading and sets the
                        // default directly.
                        Picasso.with(getActivity()).load(avatar).resize(DpAndPxUtil.dp2px(getActivity(), 70), DpAndPxUtil.dp2px(getActivity(), 70)).centerCrop()
                                .placeholder(R.drawable.p_avatar).error(R.drawable.p_avatar).into(iv_avatar);
                    } else {
                        iv_avatar.setImageResource(R.drawable.p_avatar);
                    }

                    tv_nickname.setText(nickName);
                    tv_health_value.setText("我的健康值：" + health);

                    // Only the exact string "true" counts as VIP; a missing key, "false" or "" all
                    // show the guide banner instead of the membership row.
                    if ("true".equals(isVip)) {
                        ll_vip.setVisibility(View.VISIBLE);
                        iv_guide.setVisibility(View.GONE);
                        // expire is already formatted by parseUserInfo; if it was not numeric, the
                        // raw text is shown.
                        tv_indate.setText("有效期：" + expire);
                    } else {
                        ll_vip.setVisibility(View.GONE);
                        iv_guide.setVisibility(View.VISIBLE);
                    }

                    // The VIP flag is stored so other screens can read it from the "user_info"
                    // preferences without a request.
                    SharedPreferencesUtil.putString(getActivity(), "user_info", "is_vip", isVip);

                    scroll_view.setVisibility(View.VISIBLE);
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failure.setVisibility(View.GONE);
                } else { // 失败
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                    scroll_view.setVisibility(View.GONE);
                    ll_loading.setVisibility(View.GONE);
                    ll_load_failure.setVisibility(View.VISIBLE);
                }

                // Reset after each reply so a later reply lacking these keys is not read as a
                // stale success.
                message = "";
                code = "";
                break;
        }
        return null;
    }

    @Override
    public void onError(VolleyError error) {
        scroll_view.setVisibility(View.GONE);
        ll_loading.setVisibility(View.GONE);
        ll_load_failure.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the share popup once; each dismissal, by any means, runs changeAlpha to undo the
     * dimming done on show.
     */
    protected void initPopupWindow() {
        sharePopupWindow = new SharePopupWindow(getActivity());
        sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                changeAlpha();
            }
        });
    }

    /**
     * Animates progress from 0.5 to 1.0; the dimming pass maps it to 1.5 - progress (1.0 down to
     * 0.5), the brightening pass uses it directly (0.5 up to 1.0). Example: progress 0.7 gives
     * alpha 0.8 while dimming and 0.7 while brightening.
     */
    private void changeAlpha() {
        animUtil.setValueAnimator(0.5f, 1.0f, 300);
        animUtil.addUpdateListener(new AnimUtil.UpdateListener() {
            @Override
            public void progress(float progress) {
                // isBright is read on every frame, so it must not change until the end listener
                // runs; flipping it mid-animation would reverse the fade.
                if (isBright) {
                    alpha = progress;
                } else if (!isBright) {
                    alpha = 1.5f - progress;
                }

                WindowManager.LayoutParams windowManagerLayoutParams = getActivity().getWindow().getAttributes();
                windowManagerLayoutParams.alpha = alpha;
                getActivity().getWindow().setAttributes(windowManagerLayoutParams);
                // FLAG_DIM_BEHIND is added on every frame along with the new alpha.
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });
        animUtil.addEndListner(new AnimUtil.EndListener() {
            @Override
            public void endUpdate(Animator animator) {
                // Flipping only at the end makes show and dismiss alternate: the first call dims,
                // the next brightens.
                isBright = !isBright;
            }
        });

        animUtil.startAnimator();
    }

    @Override
    public void onDialogCancel() {
        if (httpUtils != null) {
            httpUtils.cancelRequest(); // 取消网络请求
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters unconditionally, matching the guarded register in onCreateView, so no events
        // reach a destroyed fragment.
        EventBus.getDefault().unregister(this); // 取消注册EventBus

        if (httpUtils != null) {
            httpUtils.cancelRequest(); // 取消网络请求
            // Nulling marks the page as gone for the delayed reload runnable and onDialogCancel.
            httpUtils = null;
        }
    }

    // 解析返回的用户信息
    private void parseUserInfo(String jsonString) {
        // Each key is read only when present and non-null, so absent keys leave the field
        // unchanged instead of throwing.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            if (jsonObject.has("code") && !jsonObject.isNull("code")) {
                code = jsonObject.getString("code");
            }

            if (jsonObject.has("message") && !jsonObject.isNull("message")) {
                message = jsonObject.getString("message");
            }

            if (jsonObject.has("nickName") && !jsonObject.isNull("nickName")) {
                nickName = jsonObject.getString("nickName");
            }

            if (jsonObject.has("avatar") && !jsonObject.isNull("avatar")) {
                avatar = jsonObject.getString("avatar");
            }

            if (jsonObject.has("health") && !jsonObject.isNull("health")) {
                health = jsonObject.getString("health");
            }

            if (jsonObject.has("isVip") && !jsonObject.isNull("isVip")) {
                isVip = jsonObject.getString("isVip");
            }

            if (jsonObject.has("expire") && !jsonObject.isNull("expire")) {
                expire = jsonObject.getString("expire");

                // expire is treated as a count of seconds and scaled to milliseconds, e.g. 1000
                // becomes 1,000,000, before DateUtil formats it. A value that is not a number
                // (e.g. "") is kept as sent.
                expire = DateUtil.getDateTime(Long.parseLong(expire) * 1000);
            }
        } catch (JSONException | NumberFormatException e) {
            // A parse error is only logged; fields set before the failing step keep their new
            // values.
            e.printStackTrace();
        }
    }
}
