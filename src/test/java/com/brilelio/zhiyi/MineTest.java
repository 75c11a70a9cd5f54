/*
 * Robolectric tests drive the signed-in user's personal screens: the Mine tab of the main screen,
 * collections, browsing history, health profile, account and order screens, and settings with
 * update checks and customer service. Most tests first seed server data through call, using the
 * token from signIn. They then open a screen, wait with waitUntil for its requests to land, and
 * check views, toasts, dialogs and the intents read through started. Several tests also destroy a
 * screen while its request is held or after it fails, and check that no dialog is left behind. The
 * row, clickRow and rows helpers read RecyclerView rows by adapter position.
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
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilelio.zhiyi.activity.ArticleDetailActivity;
import com.brilelio.zhiyi.activity.HealthFileActivity;
import com.brilelio.zhiyi.activity.HelperCenterActivity;
import com.brilelio.zhiyi.activity.HistoryRecordActivity;
import com.brilelio.zhiyi.activity.MainActivity;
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
import com.brilelio.zhiyi.activity.VideoDetailActivity;
import com.brilelio.zhiyi.util.ApkDownloadUtil;
import com.brilelio.zhiyi.fragment.FragmentMine;
import com.brilelio.zhiyi.util.DateUtil;
import com.brilelio.zhiyi.util.SharedPreferencesUtil;
import com.brilelio.zhiyi.view.AppUpdateProgressDialog;
import com.hyphenate.helpdesk.easeui.ui.ChatActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class MineTest extends AppTest {

    /**
     * Scrolls first so the holder at that position gets bound, because
     * findViewHolderForAdapterPosition returns null for a position that is not laid out. The pause
     * lets layout run before the text of the child view id is read.
     */
    private static String row(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        pass(100);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Uses the same scroll-then-wait as row. An id of 0 clicks the whole item view instead of a
     * child, which is how the tests open a row's detail screen. The second pause lets the click's
     * effects run before the caller checks them.
     */
    private static void clickRow(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        pass(100);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? item : item.findViewById(id)).performClick();
        pass(100);
    }

    /** Rows shown, without the load-more footer. */
    private static int rows(RecyclerView list) {
        // A result of -1 means there is no adapter yet, so waitUntil keeps polling. Otherwise one
        // item is taken off for the footer, so 11 adapter items give 10 rows.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount() - 1;
    }

    @Test
    public void mineTabShowsTheUserAndOpensEachScreen() throws Exception {
        // The nickname and sex are stored on the server before the screen opens, so the Mine tab
        // must show them as fetched data.
        String token = signIn();
        call("user/update", token, "nickName", "小明", "sex", "2");
        MainActivity main = open(MainActivity.class);
        click(main, R.id.ll_mine);
        waitUntil(() -> main.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
        assertEquals("小明", text(main, R.id.tv_nickname));
        // The expected health value is 20 here. The health-file test also sets ageRange, and there
        // the expected value is 30.
        assertEquals("我的健康值：20", text(main, R.id.tv_health_value));
        assertEquals(View.GONE, main.findViewById(R.id.ll_vip).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_guide).getVisibility());
        // The fetched user info is cached in the user_info preferences, with is_vip stored as the
        // string false. This matches the hidden VIP row and the visible guide image checked above.
        assertEquals("false", SharedPreferencesUtil.getString(main, "user_info", "is_vip"));

        // Each pair maps a clickable view to the screen it must start. Two entries lead to
        // SetAvatarAndNicknameActivity and two lead to SetActivity, so each of the views sharing a
        // target is checked separately.
        Object[][] rows = {{R.id.ll_personal_information_one, SetAvatarAndNicknameActivity.class},
                {R.id.ll_personal_information_two, SetAvatarAndNicknameActivity.class}, {R.id.ll_my_ask, MyAskActivity.class},
                {R.id.ll_order, MyOrderActivity.class}, {R.id.ll_my_point, MyPointActivity.class},
                {R.id.ll_my_account, MyAccountActivity.class}, {R.id.ll_my_file, HealthFileActivity.class},
                {R.id.ll_my_health_value, MyHealthValueActivity.class}, {R.id.ll_my_collection, MyCollectionActivity.class},
                {R.id.ll_history_record, HistoryRecordActivity.class}, {R.id.ll_my_share, MyShareActivity.class},
                {R.id.ll_set, SetActivity.class}, {R.id.iv_set, SetActivity.class}, {R.id.ll_help_center, HelperCenterActivity.class},
                {R.id.iv_guide, OpenVIPMemberActivity.class}, {R.id.iv_news, NewsActivity.class}};
        for (Object[] row : rows) {
            click(main, (Integer) row[0]);
            assertStarted(main, (Class<?>) row[1]);
        }
        // One click is repeated so its extra can be checked: the avatar screen must receive the
        // same token that signIn returned.
        click(main, R.id.ll_personal_information_one);
        assertEquals(token, started(main).getStringExtra("token"));

        click(main, R.id.ll_recommend);
        // The share choice opens a popup rather than a screen, so the latest popup recorded by the
        // application shadow is inspected.
        PopupWindow share = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.share_popup_window_wechat_good_friend).performClick();
        pass(100);
        // No WeChat client is installed under Robolectric, so choosing the friend share only shows
        // a toast.
        assertEquals("没有发现微信客户端", lastToast());
    }

    @Test
    public void collectionListsPagesUncollectsAndOpens() throws Exception {
        String token = signIn();
        // Eight videos and then three articles are collected, eleven items in all. That is one
        // more than the first page of ten holds.
        for (int i = 1; i <= 8; i++) {
            call("record/collect", token, "contentId", "" + i, "contentType", "video", "mark", "true");
        }
        for (int i = 1; i <= 3; i++) {
            call("record/collect", token, "contentId", "" + i, "contentType", "article", "mark", "true");
        }
        MyCollectionActivity collection = open(MyCollectionActivity.class);
        RecyclerView list = collection.findViewById(R.id.rv_collection_list);
        waitUntil(() -> rows(list) == 10);
        assertEquals("湿气重的五个信号", row(list, 0, R.id.tv_title));
        // Scrolling to the last row triggers the next page, which carries the single eleventh
        // item.
        list.scrollToPosition(10);
        waitUntil(() -> rows(list) == 11);
        assertEquals("山药小米粥", row(list, 10, R.id.tv_title));

        // The test expects the newest collections first. After row 0 is uncollected, the top row
        // becomes the article with id 2. The server list, asked for up to 20 entries, then keeps
        // 10, starting with contentId 2.
        clickRow(list, 0, R.id.tv_cancel_collect);
        waitUntil(() -> rows(list) == 10);
        assertEquals("睡不好？试试这几款安神食疗", row(list, 0, R.id.tv_title));
        JSONObject kept = call("record/collectlist", token, "page", "1", "limit", "20");
        assertEquals(10, kept.getJSONArray("data").length());
        assertEquals("2", kept.getJSONArray("data").getJSONObject(0).getString("contentId"));

        // Opening row 0 must pass the article's id and title as extras to the article screen.
        clickRow(list, 0, 0);
        Intent article = started(collection);
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("2", article.getStringExtra("id"));
        assertEquals("睡不好？试试这几款安神食疗", article.getStringExtra("title"));

        // A collection made outside the screen appears only after onRefresh. The wait checks both
        // that the first page again has 10 rows and that the top title has changed.
        call("record/collect", token, "contentId", "4", "contentType", "article", "mark", "true");
        collection.onRefresh();
        waitUntil(() -> rows(list) == 10 && !"睡不好？试试这几款安神食疗".equals(row(list, 0, R.id.tv_title)));
    }

    @Test
    public void historyListsPagesOpensAndClears() throws Exception {
        String token = signIn();
        // Six articles and five videos are viewed, which records eleven history entries, again one
        // more than a page.
        for (int i = 1; i <= 6; i++) {
            call("article/detail", token, "id", "" + i);
        }
        for (int i = 1; i <= 5; i++) {
            call("video/cookdetail", token, "id", "" + i);
        }
        HistoryRecordActivity history = open(HistoryRecordActivity.class);
        RecyclerView list = history.findViewById(R.id.rv_history_list);
        waitUntil(() -> rows(list) == 10);
        list.scrollToPosition(10);
        waitUntil(() -> rows(list) == 11);
        assertEquals("春季养生：养肝护阳正当时", row(list, 10, R.id.tv_title));

        // Row 0 is the video viewed last, id 5, so clicking it starts the video detail screen with
        // that id.
        clickRow(list, 0, 0);
        Intent video = started(history);
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("5", video.getStringExtra("id"));

        // Clearing must empty both the screen and the server history. This shows as the
        // empty-state view becoming visible and a server list of length 0.
        click(history, R.id.tv_clear);
        waitUntil(() -> "浏览记录已清空".equals(lastToast()));
        assertEquals(View.VISIBLE, history.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals(0, call("record/historylist", token, "page", "1", "limit", "10").getJSONArray("data").length());
        // A second clear with nothing recorded answers with its toast at once, with no wait
        // needed.
        click(history, R.id.tv_clear);
        assertEquals("历史记录是空哒！", lastToast());

        // A single new view after clearing gives exactly one row once the screen is refreshed.
        call("article/detail", token, "id", "3");
        history.onRefresh();
        waitUntil(() -> rows(list) == 1);
        assertEquals("湿气重的五个信号", row(list, 0, R.id.tv_title));
    }

    @Test
    public void healthFileAndHealthValueShowTheSavedProfile() throws Exception {
        String token = signIn();
        call("user/update", token, "nickName", "小明", "sex", "2", "ageRange", "3");
        HealthFileActivity file = open(HealthFileActivity.class);
        // The stored codes must be shown as text, with sex 2 and ageRange 3 appearing as the
        // labels asserted below.
        waitUntil(() -> "小明".equals(text(file, R.id.tv_nickname)));
        assertEquals("男", text(file, R.id.tv_sex));
        assertEquals("28-35岁", text(file, R.id.tv_age));

        MyHealthValueActivity value = open(MyHealthValueActivity.class);
        waitUntil(() -> "我的健康值：30".equals(text(value, R.id.tv_health_value)));
    }

    @Test
    public void healthFileAndHealthValueShowNoLoadingDialogAfterDestroy() throws Exception {
        signIn();
        // holdRequests keeps requests from completing until the returned Runnable runs. Both
        // screens are destroyed while their loading requests wait. The finally block releases the
        // requests even if opening or destroying throws.
        Runnable release = holdRequests();
        try {
            destroy(open(HealthFileActivity.class));
            destroy(open(MyHealthValueActivity.class));
            pass(700);
        } finally {
            release.run();
        }
        // Passes only if neither destroyed screen put up a dialog, such as a loading dialog,
        // during or after its held request.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void accountAskAndOrderScreensAnswerAsCoded() {
        // No signIn is done, because these checks need no server data.
        MyAccountActivity account = open(MyAccountActivity.class);
        click(account, R.id.tv_confirm_pay);
        assertEquals("暂未实现", lastToast());
        // Both screens share the same tab behaviour. Selecting the waiting-payment tab colours it
        // and shows its underline, while the all tab turns grey and its underline becomes
        // invisible.
        for (Class<? extends Activity> type : new Class[]{MyAskActivity.class, MyOrderActivity.class}) {
            Activity screen = open(type);
            click(screen, R.id.tv_wait_pay);
            assertEquals(Color.parseColor("#872518"), ((TextView) screen.findViewById(R.id.tv_wait_pay)).getCurrentTextColor());
            assertEquals(Color.parseColor("#8b8b8b"), ((TextView) screen.findViewById(R.id.tv_all)).getCurrentTextColor());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.view_wait_pay).getVisibility());
            assertEquals(View.INVISIBLE, screen.findViewById(R.id.view_all).getVisibility());
            click(screen, R.id.tv_stroll);
            assertEquals("去逛逛", lastToast());
        }
    }

    @Test
    public void helpNewsPointAndShareScreensShowTheirContent() {
        HelperCenterActivity help = open(HelperCenterActivity.class);
        // The help screen is a WebView, so the check is on the last URL loaded into it.
        assertEquals("http://help-center.example/help", shadowOf((WebView) help.findViewById(R.id.wv_content)).getLastLoadedUrl());
        // Each entry pairs a title with an empty-state text, in the same order as types.
        String[][] screens = {{"消息", "暂无消息"}, {"我的积分", "暂无积分"}, {"我的分享", "暂无分享"}};
        Class<?>[] types = {NewsActivity.class, MyPointActivity.class, MyShareActivity.class};
        for (int i = 0; i < types.length; i++) {
            Activity screen = open(types[i].asSubclass(Activity.class));
            assertEquals(screens[i][0], text(screen, R.id.tv_title));
            assertEquals(screens[i][1], text(screen, R.id.tv_empty));
        }
    }

    /**
     * Holds both storage permissions; it is used both to grant them and to build the permission
     * result.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Clicks check-update and waits until an alert dialog is both present and showing. It then
     * checks that the title names version 1.1.0 and returns the dialog so the caller can press its
     * buttons.
     */
    private static AlertDialog updateDialog(SetActivity set) {
        click(set, R.id.tv_check_update);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到新版本1.1.0", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void updateDownloadsThePackageAndInstallsIt() throws Exception {
        signIn();
        SetActivity set = open(SetActivity.class);
        AlertDialog dialog = updateDialog(set);
        assertEquals("立即下载", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(100);
        // Choosing download first asks for storage permission. Robolectric records this as a
        // started intent with the permission-request action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started(set).getAction());
        shadowOf(set.getApplication()).grantPermissions(STORAGE);
        // Robolectric does not answer the request by itself. The permissions are therefore granted
        // on the shadow, and the result callback is invoked by hand with request code 1000 and
        // both permissions granted.
        set.onRequestPermissionsResult(1000, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateProgressDialog);

        // Once the progress dialog appears, the next started intent is the install request. It
        // points at the downloaded file through the app's file provider and carries the
        // package-archive type.
        Intent install = started(set);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.brilelio.zhiyi.fileprovider/external/zhiyi-1.1.0.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The written file must be 64 × 1024 = 65536 bytes long, and the progress dialog must be
        // closed once the download ends.
        assertEquals(64 * 1024, new File(Environment.getExternalStorageDirectory(), "zhiyi-1.1.0.apk").length());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void interruptedPermissionRequestStartsNoDownload() throws Exception {
        signIn();
        SetActivity set = open(SetActivity.class);
        updateDialog(set).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(100);
        // Android delivers empty permission and result arrays when a permission request is
        // interrupted. After a pause of 1500, the screen must have shown no progress dialog and
        // written no file.
        set.onRequestPermissionsResult(1000, new String[0], new int[0]);
        pass(1500);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AppUpdateProgressDialog);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "zhiyi-1.1.0.apk").exists());
    }

    @Test
    public void failedUpdateDownloadClosesTheProgressDialog() throws Exception {
        SetActivity set = open(SetActivity.class);
        // The update endpoint, asked with version 1 and an empty token, returns the download URL.
        // Swapping the file name for missing.apk makes downloadApk fail.
        String url = call("update/check", "", "version", "1", "channel", "").getString("downloadUrl");
        ApkDownloadUtil.downloadApk(set, url.replace("zhiyi-1.1.0.apk", "missing.apk"));
        // Any toast marks the failure. The progress dialog must have been shown and then closed.
        waitUntil(() -> lastToast() != null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppUpdateProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void updateLaterStoresTheDateAndCurrentVersionIsSaid() throws Exception {
        signIn();
        SetActivity set = open(SetActivity.class);
        AlertDialog dialog = updateDialog(set);
        // Choosing later stores today's date under notify_update_version_date, in the format
        // DateUtil.getCurrentDate gives.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pass(100);
        assertEquals(DateUtil.getCurrentDate(), SharedPreferencesUtil.getString(set, "user_info", "notify_update_version_date"));

        // Raising the installed versionCode to 2 makes the next check report that the current
        // version needs no update.
        shadowOf(set.getPackageManager()).getInternalMutablePackageInfo(set.getPackageName()).versionCode = 2;
        click(set, R.id.tv_check_update);
        waitUntil(() -> "已是最新版本，无需更新！".equals(lastToast()));
    }

    @Test
    public void eightTapsOnAboutShowTheChannel() {
        SetActivity set = open(SetActivity.class);
        // Seven taps only show the version toast and no dialog. The eighth tap opens the channel
        // dialog, whose message is expected to be empty.
        for (int i = 0; i < 7; i++) {
            click(set, R.id.ll_about);
        }
        assertEquals("人子知医会安卓客户端，当前版本1.0", lastToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click(set, R.id.ll_about);
        AlertDialog channel = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("渠道信息", shadowOf(channel).getTitle().toString());
        assertEquals("", shadowOf(channel).getMessage().toString());
    }

    @Test
    public void customerServiceOpensTheHelpDeskChat() throws Exception {
        signIn();
        SetActivity set = open(SetActivity.class);
        // The customer-service row starts the help-desk library's ChatActivity.
        click(set, R.id.ll_ke_fu);
        assertStarted(set, ChatActivity.class);
    }

    @Test
    public void failedClearOrUncollectKeepsTheListAndShowsNoDialog() throws Exception {
        String token = signIn();
        call("record/collect", token, "contentId", "1", "contentType", "article", "mark", "true");
        call("article/detail", token, "id", "1");
        HistoryRecordActivity history = open(HistoryRecordActivity.class);
        RecyclerView historyList = history.findViewById(R.id.rv_history_list);
        waitUntil(() -> rows(historyList) == 1);
        // The click is made directly rather than through click, and failSentRequest then fails the
        // request it sent. The screen must show the network toast and no dialog, and keep its list
        // layout visible.
        history.findViewById(R.id.tv_clear).performClick();
        failSentRequest(history);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("请检查网络！", lastToast());
        assertEquals(View.VISIBLE, history.findViewById(R.id.swipe_refresh_layout).getVisibility());

        MyCollectionActivity collection = open(MyCollectionActivity.class);
        RecyclerView list = collection.findViewById(R.id.rv_collection_list);
        waitUntil(() -> rows(list) == 1);
        // The same check is made for uncollect: after the failed request, the single row stays.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_cancel_collect).performClick();
        failSentRequest(collection);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, collection.findViewById(R.id.swipe_refresh_layout).getVisibility());
        assertEquals(1, rows(list));
    }

    @Test
    public void reloadThenLeavingAsksNothingMore() throws Exception {
        signIn();
        // This test has no assertions. It passes if tapping reload, destroying the screen and then
        // waiting 1200 throws nothing.
        for (Class<? extends Activity> type : new Class[]{HistoryRecordActivity.class, MyCollectionActivity.class}) {
            Activity screen = open(type);
            screen.findViewById(R.id.tv_reload).performClick();
            destroy(screen);
            pass(1200);
        }
    }

    @Test
    public void mineViewRecreatedAndAnEmptyExpireStillShowTheUser() throws Exception {
        String token = signIn();
        MainActivity main = open(MainActivity.class);
        click(main, R.id.ll_mine);
        waitUntil(() -> main.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);
        FragmentMine mine = fragment(main, FragmentMine.class);
        // recreateView rebuilds the fragment's view, so the new view is read from getView and must
        // again reach the loaded state.
        recreateView(main, mine);
        View view = mine.getView();
        waitUntil(() -> view.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE);

        view.findViewById(R.id.scroll_view).setVisibility(View.GONE);
        // Feeds the user-info reply, with expire set to an empty string, straight into
        // onPostExecut. The content must still be shown and the guide image must stay visible.
        mine.onPostExecut(call("user/info", token).put("expire", "").toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.scroll_view).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_guide).getVisibility());

        // Tapping reload and then destroying the activity must throw nothing over the following
        // 1200 wait.
        view.findViewById(R.id.tv_reload).performClick();
        destroy(main);
        pass(1200);
    }
}
