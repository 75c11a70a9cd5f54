/*
 * Drives the membership and paid-consultation screens against the test server. It covers buying
 * membership with Alipay and WeChat, activating a card from a scanned code, the online-ask tab,
 * the paid-consultation dialog, and responses arriving through the WeChat entry activities. Tests
 * open screens through AppTest helpers, act on them by view id or by navigation title, and check
 * toasts, started intents, views and the ask_pay preferences. The private helpers play the outside
 * apps: scan answers the capture screen, and fromWeChat builds the intent WeChat would deliver.
 */
package com.brilelio.zhiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelio.zhiyi.activity.ActivateVIPMemberActivity;
import com.brilelio.zhiyi.activity.LoginActivity;
import com.brilelio.zhiyi.activity.MainActivity;
import com.brilelio.zhiyi.activity.OpenVIPMemberActivity;
import com.brilelio.zhiyi.fragment.FragmentOnlineAsk;
import com.brilelio.zhiyi.util.DateUtil;
import com.brilelio.zhiyi.util.SharedPreferencesUtil;
import com.brilelio.zhiyi.wxapi.WXEntryActivity;
import com.brilelio.zhiyi.wxapi.WXPayEntryActivity;
import com.hyphenate.helpdesk.easeui.ui.ChatActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class VipPayTest extends AppTest {

    @Test
    public void openVipShowsItemAndPaymentEndsUnpaid() throws Exception {
        // The token lets the test ask the server for the user's record at the end, apart from what
        // the screen shows.
        String token = signIn();
        OpenVIPMemberActivity vip = open(OpenVIPMemberActivity.class);
        // The price arrives from the server after the screen opens, so the other fields are read
        // only once it is filled.
        waitUntil(() -> !text(vip, R.id.tv_price).isEmpty());
        assertTrue(text(vip, R.id.tv_nickname).startsWith("知医用户"));
        assertEquals("您还不是会员", text(vip, R.id.tv_expire_time));
        assertEquals("VIP会员（年卡）", text(vip, R.id.tv_vip_member_type));
        assertEquals("198.0", text(vip, R.id.tv_price));
        assertTrue(((CheckBox) vip.findViewById(R.id.checkbox_zhifubao)).isChecked());

        // Alipay is the preselected method; paying with it ends in the 支付失败 toast here.
        click(vip, R.id.btn_pay_now);
        waitUntil(() -> "支付失败".equals(lastToast()));

        // Choosing the WeChat row unchecks Alipay, so the two checkboxes act as one choice. With
        // no WeChat client present, the payment stops at the not-installed toast.
        click(vip, R.id.ll_wxpay_pay);
        assertFalse(((CheckBox) vip.findViewById(R.id.checkbox_zhifubao)).isChecked());
        assertTrue(((CheckBox) vip.findViewById(R.id.checkbox_weixin)).isChecked());
        click(vip, R.id.btn_pay_now);
        waitUntil(() -> "您还未安装微信客户端".equals(lastToast()));

        // isVip comes back as the string "false" and the expiry line is unchanged, so neither
        // attempt made the user a member.
        assertEquals("false", call("user/info", token).getString("isVip"));
        assertEquals("您还不是会员", text(vip, R.id.tv_expire_time));
    }

    @Test
    public void scannedCardOpensActivationAndServerRefusesIt() throws Exception {
        signIn();
        // On a device Settings.System "android_id" answers the Android ID kept in Settings.Secure; Robolectric keeps none.
        Settings.System.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        MainActivity main = openHome();
        click(main, R.id.ll_scan);
        // The scanned text is a JSON object whose id and key become the card number and password
        // on the activation screen.
        scan(main, "{\"id\":\"88001234\",\"key\":\"556677\"}");

        Intent next = started(main);
        assertEquals(ActivateVIPMemberActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("88001234", next.getStringExtra("id"));
        assertEquals("556677", next.getStringExtra("key"));

        // The activation screen is opened with the very intent the home screen started, so its two
        // fields come from those extras.
        ActivateVIPMemberActivity activate = open(ActivateVIPMemberActivity.class, next);
        assertEquals("88001234", text(activate, R.id.et_card_number));
        assertEquals("556677", text(activate, R.id.et_password));
        waitUntil(() -> "您还不是会员".equals(text(activate, R.id.tv_expire_time)));
        assertTrue(text(activate, R.id.tv_nickname).startsWith("知医用户"));

        // The server refuses the card; the screen keeps its membership line and the typed card
        // number.
        click(activate, R.id.btn_activate_now);
        waitUntil(() -> "激活卡无效或已被使用".equals(lastToast()));
        assertEquals("您还不是会员", text(activate, R.id.tv_expire_time));
        assertEquals("88001234", text(activate, R.id.et_card_number));
    }

    @Test
    public void nonCardScanAndEmptyCardFieldsAreRefused() throws Exception {
        signIn();
        MainActivity main = openHome();
        click(main, R.id.ll_scan);
        // Text that is not the card JSON gives a toast and starts nothing.
        scan(main, "https://example.com/not-a-card");
        assertEquals("解析激活卡二维码失败", lastToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        ActivateVIPMemberActivity activate = open(ActivateVIPMemberActivity.class,
                new Intent().putExtra("id", "88001234").putExtra("key", "556677"));
        ((EditText) activate.findViewById(R.id.et_card_number)).setText("");
        click(activate, R.id.btn_activate_now);
        assertEquals("请输入卡号！", lastToast());
        ((EditText) activate.findViewById(R.id.et_card_number)).setText("88001234");
        ((EditText) activate.findViewById(R.id.et_password)).setText(" ");
        click(activate, R.id.btn_activate_now);
        assertEquals("请输入密码！", lastToast());
    }

    @Test
    public void onlineAskTabShowsCoverKeywordAndDepartments() throws Exception {
        signIn();
        // Unlike openHome, this opens the home screen without granting the camera, without storing
        // the update date and without waiting for its scroll view.
        MainActivity main = open(MainActivity.class);
        click(main, R.id.ll_online_ask);
        View ask = fragment(main, FragmentOnlineAsk.class).getView();
        TextView hotKeyword = ask.findViewById(R.id.tv_hot_keyword);
        waitUntil(() -> hotKeyword.length() > 0);
        assertEquals("中医内科", hotKeyword.getText().toString());
        ImageView cover = ask.findViewById(R.id.iv);
        // The cover counts as loaded once Picasso has set its drawable; the class is compared by
        // simple name, so the test never refers to that class.
        waitUntil(() -> cover.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        GridView departments = ask.findViewById(R.id.gv_department_list);
        // Six departments come back, and the third one (position 2) is 针灸推拿科.
        assertEquals(6, departments.getAdapter().getCount());
        assertEquals("针灸推拿科", itemText(departments, 2));
    }

    @Test
    public void paidConsultWithoutPaidWindowAsksToPayAndOpensNoChat() throws Exception {
        signIn();
        MainActivity main = openHome();
        clickNavigation(main, "名医在线");
        // With no paid window stored, the 名医在线 item shows the 付费咨询 dialog instead of starting a
        // chat.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("付费咨询", shadowOf(dialog).getTitle().toString());

        // The positive button starts a payment that fails here; after pass(500), no chat has
        // started and the isPay flag is still false.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "支付失败".equals(lastToast()));
        pass(500);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(SharedPreferencesUtil.getBoolean(main, "ask_pay", "isPay"));
    }

    @Test
    public void paidConsultWithinPaidWindowOpensChat() throws Exception {
        signIn();
        // isPay true with payExpire one hour ahead (3600000 ms) marks a paid window that is still
        // open, so the same item goes straight to ChatActivity.
        SharedPreferencesUtil.putBoolean(context(), "ask_pay", "isPay", true);
        SharedPreferencesUtil.putLong(context(), "ask_pay", "payExpire", System.currentTimeMillis() + 3600000);
        MainActivity main = openHome();
        clickNavigation(main, "名医在线");
        assertStarted(main, ChatActivity.class);
    }

    @Test
    public void weChatPayResponseReachesHomeScreen() throws Exception {
        signIn();
        MainActivity main = openHome();
        clickNavigation(main, "名医在线");
        // The negative button takes the WeChat payment path, as the not-installed toast confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> "您还未安装微信客户端".equals(lastToast()));

        // A cancelled payment shows 支付失败, finishes the entry screen and starts no chat from the
        // home screen.
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXPayEntryActivity entry = open(WXPayEntryActivity.class, fromWeChat(cancelled));
        assertEquals("支付失败", lastToast());
        assertTrue(entry.isFinishing());
        pass(200);
        assertNull(shadowOf(main).getNextStartedActivity());

        // A successful payment starts ChatActivity from the home screen that is still open and
        // stores isPay as true.
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        open(WXPayEntryActivity.class, fromWeChat(paid));
        assertEquals("支付成功", lastToast());
        assertStarted(main, ChatActivity.class);
        assertTrue(SharedPreferencesUtil.getBoolean(main, "ask_pay", "isPay"));
    }

    @Test
    public void weChatEntryFinishesOnShareAndHandsLoginCodeToLoginScreen() throws Exception {
        // The login screen is opened first so that the WeChat login code has an open screen to
        // reach; it must stay open after the reply.
        LoginActivity login = open(LoginActivity.class);

        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        // A share response only finishes the entry screen.
        assertTrue(open(WXEntryActivity.class, fromWeChat(shared)).isFinishing());

        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "wx-auth-code";
        assertTrue(open(WXEntryActivity.class, fromWeChat(auth)).isFinishing());
        // The auth code ends in a toast on the login screen saying WeChat login is unavailable and
        // asking for phone-number login.
        waitUntil(() -> "微信登录服务暂不可用，请使用手机号登录".equals(lastToast()));
        assertFalse(login.isFinishing());
    }

    /**
     * Grants CAMERA and stores today's date under notify_update_version_date before the home
     * screen is created, then waits until its scroll view is visible.
     */
    private MainActivity openHome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SharedPreferencesUtil.putString(context(), "user_info", "notify_update_version_date", DateUtil.getCurrentDate());
        MainActivity main = open(MainActivity.class);
        waitUntil(() -> main.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
        return main;
    }

    /** Answers the CaptureActivity the screen started with the given scanned text, typed into its field. */
    private static void scan(Activity from, String text) {
        // The request must target CaptureActivity. The capture screen is opened on a copy, while
        // the original request is what receiveResult is given later.
        Intent request = started(from);
        assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
        CaptureActivity capture = open(CaptureActivity.class, new Intent(request));
        // Only the direct children of the content view's first child are searched: every EditText
        // there gets the text and every Button there is clicked, and a nested field or button
        // would be missed.
        ViewGroup root = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof EditText) {
                ((EditText) root.getChildAt(i)).setText(text);
            }
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof Button) {
                root.getChildAt(i).performClick();
            }
        }
        // The capture screen's result code and intent are delivered to the starting activity as
        // its result, and pass(100) follows before the test goes on.
        shadowOf(from).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        pass(100);
    }

    private static String itemText(AdapterView<?> grid, int position) {
        // A null convertView makes the adapter build a fresh row, so the text comes from the data
        // at that position, not from the row on screen.
        View item = grid.getAdapter().getView(position, null, grid);
        return ((TextView) item.findViewById(R.id.tv_name)).getText().toString();
    }

    /**
     * As in itemText, each row is built fresh. The first row whose tv_title matches is clicked,
     * with its position also used as the id, and a title with no match fails the test.
     */
    private static void clickNavigation(MainActivity main, String title) {
        GridView grid = main.findViewById(R.id.gv_navigation_list);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (title.equals(((TextView) item.findViewById(R.id.tv_title)).getText().toString())) {
                grid.performItemClick(item, i, i);
                pass(100);
                return;
            }
        }
        throw new AssertionError("no navigation " + title);
    }

    /** The Intent WeChat sends back to the app's entry activity with a response. */
    private static Intent fromWeChat(BaseResp resp) {
        // The response's own fields go into the extras, next to WeChat's message content, SDK
        // version and package.
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        int sdkVersion = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        String appPackage = "com.tencent.mm";
        // The _mmessage_checksum extra is derived from the same content, SDK version and package
        // values, so changing any of them means deriving it again from the new values.
        return new Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", appPackage)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, appPackage));
    }

    @Test
    public void onlineAskViewRecreatedListsDepartmentsOnce() throws Exception {
        signIn();
        MainActivity main = open(MainActivity.class);
        click(main, R.id.ll_online_ask);
        Fragment ask = fragment(main, FragmentOnlineAsk.class);
        GridView first = ask.getView().findViewById(R.id.gv_department_list);
        waitUntil(() -> first.getAdapter() != null);
        // After the fragment's view is recreated, the department grid still holds six items, not a
        // second copy added to the first.
        recreateView(main, ask);
        GridView again = ask.getView().findViewById(R.id.gv_department_list);
        waitUntil(() -> again.getAdapter() != null);
        assertEquals(6, again.getAdapter().getCount());
    }
}
