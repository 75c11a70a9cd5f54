/*
 * Robolectric tests sign in, open the app's screens and check what they show and which activity
 * each tap starts. The screens covered are the main tab host, the home page, the category video
 * lists, the video and herb detail screens and the health management screen. Each test signs in
 * first, opens an activity and waits for a loading view to change before reading views through the
 * small helpers below. Several tests fetch the same server reply the screen uses, so ids shown on
 * screen can be compared with it. Other tests feed edited replies or errors straight into a
 * screen's callbacks. The failure tests destroy a screen right after starting a request and then
 * let time pass, so anything the screen does late surfaces while the test is still running.
 */
package com.brilelio.zhiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brilelio.zhiyi.activity.ArticleDetailActivity;
import com.brilelio.zhiyi.activity.CorporeityIdentifyActivity;
import com.brilelio.zhiyi.activity.CorporeityTestResultActivity;
import com.brilelio.zhiyi.activity.FiveVideoListActivity;
import com.brilelio.zhiyi.activity.FourVideoListActivity;
import com.brilelio.zhiyi.activity.HealthManageActivity;
import com.brilelio.zhiyi.activity.MainActivity;
import com.brilelio.zhiyi.activity.MedicineDetailActivity;
import com.brilelio.zhiyi.activity.NewsActivity;
import com.brilelio.zhiyi.activity.OpenVIPMemberActivity;
import com.brilelio.zhiyi.activity.SearchActivity;
import com.brilelio.zhiyi.activity.ThreeVideoListActivity;
import com.brilelio.zhiyi.activity.VideoDetailActivity;
import com.brilelio.zhiyi.fragment.FragmentDiscover;
import com.brilelio.zhiyi.fragment.FragmentMainPage;
import com.brilelio.zhiyi.oldsport.ContentMoreActivity;
import com.brilelio.zhiyi.util.DateUtil;
import com.brilelio.zhiyi.util.SharedPreferencesUtil;
import com.brilelio.zhiyi.util.StringAsyncTask;
import com.dueeeke.videoplayer.player.IjkVideoView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * signIn, open, waitUntil, pass, click, text, call, lastToast, started, destroy, fragment,
 * recreateView and failSentRequest come from AppTest. No test here keeps state between runs except
 * shared preferences and the shadow dialog record, which one test resets itself.
 */
public class HomeTest extends AppTest {

    /**
     * Tab labels are compared with these as whole ARGB ints. A six-digit hex string parses to an
     * opaque colour, so a label only matches if its colour is also fully opaque.
     */
    private static final int SELECTED = Color.parseColor("#872518");
    private static final int UNSELECTED = Color.parseColor("#a4a2a5");

    /**
     * With remindedToday set, today's date is stored under the update-reminder key first. That
     * keeps the new-version dialog from appearing, as updateDialogShowsUntilRemindedTomorrow
     * shows. Waiting for the scroll view means the home content has arrived, and the extra 300 ms
     * lets any following work run.
     */
    private static MainActivity home(boolean remindedToday) {
        if (remindedToday) {
            SharedPreferencesUtil.putString(context(), "user_info", "notify_update_version_date", DateUtil.getCurrentDate());
        }
        MainActivity main = open(MainActivity.class);
        waitUntil(() -> main.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
        pass(300);
        return main;
    }

    /**
     * Clicks, lets 100 ms pass and returns the intent that started reports for the activity.
     * Callers treat that intent as the one the click launched.
     */
    private static Intent tap(Activity activity, View view) {
        view.performClick();
        pass(100);
        return started(activity);
    }

    /**
     * The item view comes from the adapter with a null convertView, so no layout pass is needed.
     * The position is passed as both the position and the id, so a listener reading either one
     * gets the same index.
     */
    private static Intent tapItem(Activity activity, int gridId, int position) {
        AdapterView<?> grid = activity.findViewById(gridId);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        pass(100);
        return started(activity);
    }

    /**
     * Only the component class name is compared, not the package or the extras. If no activity was
     * started, getComponent is reached on a null intent and the test fails with an exception
     * rather than a message.
     */
    private static void assertTarget(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    /**
     * True only for VISIBLE on the view itself; INVISIBLE and GONE both count as not visible, and
     * parent visibility is not checked.
     */
    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int color(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    /**
     * The Robolectric shadow records which resource id the drawable was loaded from, so the
     * current icon can be compared directly with R.drawable constants.
     */
    private static int drawable(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Switching tabs is driven three ways: tapping a bar item, picking the last home grid item,
     * and posting an EventBus event. The test then checks that the first back press only shows a
     * toast and a second press 500 ms later finishes.
     */
    @Test
    public void tabsSwitchByTapEventAndBackTwiceExits() throws Exception {
        signIn();
        MainActivity main = home(true);

        click(main, R.id.ll_discover);
        assertEquals(SELECTED, color(main, R.id.tv_discover));
        assertEquals(UNSELECTED, color(main, R.id.tv_main_page));
        assertEquals(R.drawable.p_discover_selected, drawable(main, R.id.iv_discover));
        assertEquals(R.drawable.p_main_page_unselected, drawable(main, R.id.iv_main_page));
        // Only the Discover fragment may be shown; every other fragment in the manager must be
        // hidden.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            assertEquals(tab instanceof FragmentDiscover, !tab.isHidden());
        }

        click(main, R.id.ll_main_page);
        AdapterView<?> nav = main.findViewById(R.id.gv_navigation_list);
        // Position 6 is the last of the seven grid items counted in
        // homeShowsServerDataAndOpensScreens. It switches MainActivity to the mine tab instead of
        // starting another screen.
        nav.performItemClick(nav.getAdapter().getView(6, null, nav), 6, 6);
        pass(200);
        assertEquals(SELECTED, color(main, R.id.tv_mine));
        assertEquals(R.drawable.p_mine_selected, drawable(main, R.id.iv_mine));
        assertEquals(UNSELECTED, color(main, R.id.tv_main_page));

        // The tab switch is requested by a String array whose first element names the target tab,
        // posted on the default bus.
        EventBus.getDefault().post(new String[]{"online_ask"});
        pass(200);
        assertEquals(SELECTED, color(main, R.id.tv_online_ask));
        assertEquals(UNSELECTED, color(main, R.id.tv_mine));

        // Time passes before the first back press so that press is judged by itself. Without the
        // second press the activity must stay open, as the assertFalse checks.
        pass(2500);
        main.onBackPressed();
        assertEquals("再按一次退出程序", lastToast());
        assertFalse(main.isFinishing());
        pass(500);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeShowsServerDataAndOpensScreens() throws Exception {
        String token = signIn();
        // The reply is fetched with the same token the screen uses, so its first dayCooks and
        // timeCooks ids should match what the home page opens.
        JSONObject summary = call("summary/home", token);
        MainActivity main = home(true);

        assertEquals("false", SharedPreferencesUtil.getString(main, "user_info", "is_vip"));
        assertEquals("山药", text(main, R.id.tv_hot_keyword));
        assertEquals(7, ((AdapterView<?>) main.findViewById(R.id.gv_navigation_list)).getCount());
        assertEquals("时令食疗", text(main, R.id.tv_title_two));
        assertEquals("家常好菜", text(main, R.id.tv_title_three));
        assertEquals("猜你喜欢", text(main, R.id.tv_title_four));
        // No dialog is expected because home(true) stored today's reminder date.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        String firstPick = summary.getJSONObject("dayCooks").getJSONArray("data").getJSONObject(0).getString("id");
        assertEquals(firstPick, tap(main, main.findViewById(R.id.iv_left)).getStringExtra("id"));
        String firstTimeCook = summary.getJSONObject("timeCooks").getJSONArray("data").getJSONObject(0).getString("id");
        Intent video = tapItem(main, R.id.gv_video_list_two, 0);
        assertTarget(VideoDetailActivity.class, video);
        assertEquals(firstTimeCook, video.getStringExtra("id"));

        Intent search = tap(main, main.findViewById(R.id.ll_search));
        assertTarget(SearchActivity.class, search);
        // The search screen is told where it was opened from and gets the hot keyword shown on the
        // home page as its starting keywords.
        assertEquals("FragmentMainPage", search.getStringExtra("from_source"));
        assertEquals("山药", search.getStringExtra("keywords"));
        assertTarget(CorporeityIdentifyActivity.class, tap(main, main.findViewById(R.id.ll_corporeity_identify)));
        Intent improve = tap(main, main.findViewById(R.id.ll_corporeity_improve));
        assertTarget(CorporeityTestResultActivity.class, improve);
        assertEquals("0", improve.getStringExtra("id"));
        assertTarget(NewsActivity.class, tap(main, main.findViewById(R.id.iv_news)));
        // Grid positions 5 and 3 lead to fixed screens, while positions 0 to 2 open the category
        // lists tested below.
        assertTarget(HealthManageActivity.class, tapItem(main, R.id.gv_navigation_list, 5));
        assertTarget(ContentMoreActivity.class, tapItem(main, R.id.gv_navigation_list, 3));

        // The banner's first child is its ViewPager. Each page is set without smooth scrolling,
        // then the child whose left edge equals the pager's scrollX is taken as the page in view.
        // Off-screen neighbour pages are also children, so matching by index alone would tap the
        // wrong one. If no child matches, that slot stays null and the later asserts fail.
        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        Intent[] banners = new Intent[3];
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            pass(100);
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    banners[page] = tap(main, pager.getChildAt(i));
                }
            }
        }
        assertTarget(VideoDetailActivity.class, banners[0]);
        assertEquals("1", banners[0].getStringExtra("id"));
        assertTarget(ArticleDetailActivity.class, banners[1]);
        assertEquals("2", banners[1].getStringExtra("id"));
        assertTarget(ContentMoreActivity.class, banners[2]);
    }

    /**
     * No reminder date is stored, so the version dialog must appear. Its negative button saves
     * today's date.
     */
    @Test
    public void updateDialogShowsUntilRemindedTomorrow() throws Exception {
        signIn();
        home(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("检测到新版本1.1.0", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pass(100);
        assertEquals(DateUtil.getCurrentDate(), SharedPreferencesUtil.getString(context(), "user_info", "notify_update_version_date"));

        // The shadow's last-dialog record is cleared so the second check sees only dialogs from
        // the second home. That home(false) keeps the date the button saved, so no dialog should
        // appear.
        ShadowAlertDialog.reset();
        home(false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Grid positions 0, 1 and 2 open three different list activities with category_id "1", "2" and
     * "3". Those lists show 3, 4 and 5 tabs.
     */
    @Test
    public void categoryNavigationOpensListByCategoryCount() throws Exception {
        signIn();
        MainActivity main = home(true);
        Class<?>[] lists = {ThreeVideoListActivity.class, FourVideoListActivity.class, FiveVideoListActivity.class};
        for (int nav = 0; nav < 3; nav++) {
            Intent intent = tapItem(main, R.id.gv_navigation_list, nav);
            assertTarget(lists[nav], intent);
            assertEquals(String.valueOf(nav + 1), intent.getStringExtra("category_id"));

            Activity list = open(lists[nav].asSubclass(Activity.class), intent);
            waitUntil(() -> visible(list, R.id.ll_content));
            assertEquals(intent.getStringExtra("title"), text(list, R.id.tv_title));
            assertTrue(((ImageView) list.findViewById(R.id.iv_poster)).getDrawable() != null);
            TabLayout tabs = list.findViewById(R.id.tab_layout);
            assertEquals(nav + 3, tabs.getTabCount());
            assertEquals(tabs.getTabAt(1).getText().toString(), text(list, R.id.tv_title_two));

            ScrollView scroll = list.findViewById(R.id.scroll_changed_scroll_view);
            // Selecting tab 2 starts a smooth scroll. Forty computeScroll calls with 50 ms between
            // them drive it for about 2000 ms so it reaches its end.
            tabs.getTabAt(2).select();
            for (int frame = 0; frame < 40; frame++) {
                scroll.computeScroll();
                pass(50);
            }
            // The target is region three's top plus 5, capped at the furthest the view can scroll.
            // For example, with a region top of 1200, content height 2000 and viewport 1000, the
            // cap is 1000, so min(1205, 1000) gives 1000.
            int bottom = scroll.getChildAt(0).getHeight() - scroll.getHeight();
            assertEquals(Math.min(list.findViewById(R.id.ll_region_three).getTop() + 5, bottom), scroll.getScrollY());
            scroll.scrollTo(0, 0);
            // A down event at (10, 10) with zero times is sent before scrolling, so the scroll
            // that follows is handled as one the user made. Moving 10 px into region two must then
            // select the second tab view in the strip.
            scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            scroll.scrollTo(0, list.findViewById(R.id.ll_region_two).getTop() + 10);
            // A TabLayout's first child is the strip holding one view per tab, so its children
            // line up with tab indices.
            ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
            assertTrue(strip.getChildAt(1).isSelected());
            assertFalse(strip.getChildAt(2).isSelected());

            Intent video = tapItem(list, R.id.gv_video_list_one, 0);
            assertTarget(VideoDetailActivity.class, video);
        }
    }

    @Test
    public void listsScrollBackOnReselectedTabAndShowFewerCategories() throws Exception {
        signIn();
        Class<?>[] lists = {ThreeVideoListActivity.class, FourVideoListActivity.class, FiveVideoListActivity.class};
        for (int nav = 0; nav < 3; nav++) {
            // The lists are opened directly rather than from the home grid, with any title and one
            // of the three category ids.
            Intent intent = new Intent().putExtra("title", "x").putExtra("category_id", String.valueOf(nav + 1));
            Activity list = open(lists[nav].asSubclass(Activity.class), intent);
            waitUntil(() -> visible(list, R.id.ll_content));
            ScrollView scroll = list.findViewById(R.id.scroll_changed_scroll_view);
            scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            scroll.scrollTo(0, list.findViewById(R.id.ll_region_two).getTop() + 10);
            ((ViewGroup) ((TabLayout) list.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(0).performClick();
            for (int frame = 0; frame < 40; frame++) {
                scroll.computeScroll();
                pass(50);
            }
            assertEquals(list.findViewById(R.id.ll_region_one).getTop() + 5, scroll.getScrollY());
        }

        // A reply with only two categories: the regions without a category stay empty.
        JSONObject reply = call("video/cookcategory", "", "categoryId", "1");
        // Removing index 2 leaves the first two categories of the fetched reply.
        reply.getJSONArray("categorys").remove(2);
        for (Class<?> type : lists) {
            // Category "99" makes the list's own request end in the failure view. The edited reply
            // is then handed straight to onPostExecut, so the screen must switch to its content
            // with only two tabs.
            Activity list = open(type.asSubclass(Activity.class), new Intent().putExtra("title", "x").putExtra("category_id", "99"));
            waitUntil(() -> visible(list, R.id.ll_load_failure));
            ((StringAsyncTask) list).onPostExecut(reply.toString());
            assertTrue(visible(list, R.id.ll_content));
            assertEquals(2, ((TabLayout) list.findViewById(R.id.tab_layout)).getTabCount());
            assertEquals("", text(list, R.id.tv_title_three));
        }
    }

    @Test
    public void screensLeftSoonAfterReloadOrPraiseDoNothingLate() throws Exception {
        signIn();
        // Each of these screens is opened with ids that make loading fail.
        Intent[] failing = {new Intent(context(), ThreeVideoListActivity.class).putExtra("category_id", "99"),
                new Intent(context(), FourVideoListActivity.class).putExtra("category_id", "99"),
                new Intent(context(), FiveVideoListActivity.class).putExtra("category_id", "99"),
                new Intent(context(), VideoDetailActivity.class).putExtra("id", "99"),
                new Intent(context(), MedicineDetailActivity.class).putExtra("id", "99").putExtra("name", "x"),
                new Intent(context(), HealthManageActivity.class)};
        // For each failing screen the test waits until loading ends, presses reload and destroys
        // the screen at once. The 1200 ms that follow let delayed work run. The test passes only
        // if nothing throws after the screen is gone.
        for (Intent intent : failing) {
            Activity screen = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            waitUntil(() -> !visible(screen, R.id.ll_loading));
            screen.findViewById(R.id.tv_reload).performClick();
            destroy(screen);
            pass(1200);
        }

        // Praising and then destroying at once must leave no dialog shown once 700 ms have passed.
        VideoDetailActivity detail = open(VideoDetailActivity.class, new Intent().putExtra("id", "1"));
        waitUntil(() -> visible(detail, R.id.ll_content));
        detail.findViewById(R.id.iv_praise).performClick();
        destroy(detail);
        pass(700);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void reloadAsksAgainAfterFailure() throws Exception {
        signIn();
        Intent[] failing = {new Intent(context(), FiveVideoListActivity.class).putExtra("title", "x").putExtra("category_id", "99"),
                new Intent(context(), MedicineDetailActivity.class).putExtra("id", "99").putExtra("name", "x")};
        for (Intent intent : failing) {
            Activity screen = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            waitUntil(() -> visible(screen, R.id.ll_load_failure));
            // The toast count is taken before the click, so any toast shown after it counts as the
            // failure message. Reload must first show the loading view and then return to the
            // failure view.
            int toasts = ShadowToast.shownToastCount();
            click(screen, R.id.tv_reload);
            assertTrue(visible(screen, R.id.ll_loading));
            waitUntil(() -> ShadowToast.shownToastCount() > toasts);
            assertTrue(visible(screen, R.id.ll_load_failure));
        }
    }

    @Test
    public void videoDetailShowsRecipeAndKeepsLikeAndCollect() throws Exception {
        String token = signIn();
        VideoDetailActivity detail = open(VideoDetailActivity.class, new Intent().putExtra("id", "1"));
        waitUntil(() -> visible(detail, R.id.ll_content));
        assertEquals("山药小米粥", text(detail, R.id.tv_title));
        assertEquals("本方由李明华医师推荐", text(detail, R.id.tv_doctor_name_one));
        assertEquals("主任医师 中医内科", text(detail, R.id.tv_position_and_department));
        ((TabLayout) detail.findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertTrue(visible(detail, R.id.rl_raw_material_practice));
        assertFalse(visible(detail, R.id.ll_recipe_provenance));

        Intent herb = tapItem(detail, R.id.gv_food_material_list, 0);
        assertTarget(MedicineDetailActivity.class, herb);
        assertEquals("1", herb.getStringExtra("id"));
        assertEquals("山药", herb.getStringExtra("name"));

        // Each toggle waits for the icon resource to change, then the server reply is read to
        // confirm the state was saved. isZan and isLike come back as strings.
        click(detail, R.id.iv_praise);
        waitUntil(() -> drawable(detail, R.id.iv_praise) == R.drawable.p_praised_article);
        click(detail, R.id.iv_collect);
        waitUntil(() -> drawable(detail, R.id.iv_collect) == R.drawable.p_collected_video);
        JSONObject kept = call("video/cookdetail", token, "id", "1");
        assertEquals("true", kept.getString("isZan"));
        assertEquals("true", kept.getString("isLike"));
        click(detail, R.id.iv_collect);
        waitUntil(() -> drawable(detail, R.id.iv_collect) == R.drawable.p_uncollect_video);
        assertEquals("false", call("video/cookdetail", token, "id", "1").getString("isLike"));

        // Opening a recommended video from the detail must pick a different id and finish the
        // current detail screen.
        Intent next = tapItem(detail, R.id.gv_video_list, 0);
        assertTarget(VideoDetailActivity.class, next);
        assertFalse("1".equals(next.getStringExtra("id")));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void praiseOrCollectFailureKeepsTheDetail() throws Exception {
        signIn();
        VideoDetailActivity detail = open(VideoDetailActivity.class, new Intent().putExtra("id", "1"));
        waitUntil(() -> visible(detail, R.id.ll_content));
        // After each button click, failSentRequest makes that request fail. The detail must keep
        // its content with no failure view and no dialog, and report the failure only by toast.
        for (int button : new int[]{R.id.iv_praise, R.id.iv_collect}) {
            detail.findViewById(button).performClick();
            failSentRequest(detail);
            assertTrue(visible(detail, R.id.ll_content));
            assertFalse(visible(detail, R.id.ll_load_failure));
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals("请检查网络！", lastToast());
        }
    }

    @Test
    public void vipGatePlaysFreeAndTrialAndAsksForVipOtherwise() throws Exception {
        signIn();
        SharedPreferencesUtil.putString(context(), "user_info", "is_vip", "false");
        // Every media source the shadow player opens reports a 60000 ms duration and no
        // preparation delay, so playback can start without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Video 1 is free, video 2 is a trial and video 8 needs VIP, all for a user stored as not
        // VIP. The first two only ask about mobile data before playing.
        VideoDetailActivity free = open(VideoDetailActivity.class, new Intent().putExtra("id", "1"));
        waitUntil(() -> visible(free, R.id.ll_content));
        assertEquals("本视频限时免费", text(free, R.id.tv_video_type));
        assertFalse(visible(free, R.id.tv_open_vip));
        click(free, R.id.controller_start);
        AlertDialog mobileData = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("流量警告", shadowOf(mobileData).getTitle().toString());
        mobileData.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ((IjkVideoView) free.findViewById(R.id.ijk_video_view)).isPlaying());

        VideoDetailActivity trial = open(VideoDetailActivity.class, new Intent().putExtra("id", "2"));
        waitUntil(() -> visible(trial, R.id.ll_content));
        assertEquals("本内容为试看版本", text(trial, R.id.tv_video_type));
        click(trial, R.id.controller_start);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ((IjkVideoView) trial.findViewById(R.id.ijk_video_view)).isPlaying());
        assertTarget(OpenVIPMemberActivity.class, tap(trial, trial.findViewById(R.id.tv_open_vip)));

        VideoDetailActivity vip = open(VideoDetailActivity.class, new Intent().putExtra("id", "8"));
        waitUntil(() -> visible(vip, R.id.ll_content));
        click(vip, R.id.controller_start);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("会员VIP视频", shadowOf(ask).getTitle().toString());
        // The VIP dialog's positive button must start the membership screen rather than play.
        assertTarget(OpenVIPMemberActivity.class, tap(vip, ask.getButton(DialogInterface.BUTTON_POSITIVE)));
    }

    @Test
    public void herbDetailShowsHerbAndRecommendedVideos() throws Exception {
        signIn();
        MedicineDetailActivity herb = open(MedicineDetailActivity.class, new Intent().putExtra("id", "1").putExtra("name", "山药"));
        waitUntil(() -> visible(herb, R.id.scroll_view));
        assertEquals("山药", text(herb, R.id.tv_title));
        assertEquals("山药", text(herb, R.id.tv_name));
        assertEquals("[shan yao]", text(herb, R.id.tv_spelling));
        // Each row's text comes from the property list's adapter view, so the first row shows one
        // property label and its value.
        AdapterView<?> rows = herb.findViewById(R.id.lv_medicine_property_list);
        assertEquals(3, rows.getCount());
        assertEquals("【性味】 甘，平", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv)).getText().toString());
        assertEquals("相关食疗", text(herb, R.id.tv_video_title));
        Intent video = tapItem(herb, R.id.gv_video_list, 0);
        assertTarget(VideoDetailActivity.class, video);
        assertEquals("1", video.getStringExtra("id"));
    }

    @Test
    public void healthManageShowsConstitutionAndOpensScreens() throws Exception {
        String token = signIn();
        // Health status "2" is set on the server before the screen loads, so the shown
        // constitution follows that stored value.
        call("user/update", token, "healthStatus", "2");
        MainActivity main = home(true);
        Intent intent = tapItem(main, R.id.gv_navigation_list, 5);
        HealthManageActivity health = open(HealthManageActivity.class, intent);
        waitUntil(() -> visible(health, R.id.scroll_view));
        assertEquals("气虚体质", text(health, R.id.tv_corporeity));
        assertEquals("枸杞", text(health, R.id.tv_hot_keyword));

        // The tiles are listed in the order of the ids they pass, so the tile at index i must open
        // result id i + 1, from "1" to "8".
        int[] tiles = {R.id.rl_yang_xv_ti_zhi, R.id.rl_qi_xv_ti_zhi, R.id.rl_shi_re_ti_zhi, R.id.rl_tan_shi_ti_zhi,
                R.id.rl_qi_yv_ti_zhi, R.id.rl_xue_yv_ti_zhi, R.id.rl_te_bing_ti_zhi, R.id.rl_yin_xv_ti_zhi};
        for (int i = 0; i < tiles.length; i++) {
            Intent result = tap(health, health.findViewById(tiles[i]));
            assertTarget(CorporeityTestResultActivity.class, result);
            assertEquals(String.valueOf(i + 1), result.getStringExtra("id"));
        }
        assertTarget(VideoDetailActivity.class, tapItem(health, R.id.gv_video_list, 0));
        Intent food = tapItem(health, R.id.gv_food_material_list, 0);
        assertTarget(MedicineDetailActivity.class, food);
        assertEquals("山药", food.getStringExtra("name"));
        assertTarget(ContentMoreActivity.class, tap(health, health.findViewById(R.id.ll_sport_plan)));

        // More recommendations finishes the health screen and switches the MainActivity still
        // alive from home to the Discover tab.
        click(health, R.id.ll_more_recommend);
        assertTrue(health.isFinishing());
        assertEquals(SELECTED, color(main, R.id.tv_discover));
        assertEquals(UNSELECTED, color(main, R.id.tv_main_page));
    }

    @Test
    public void factoryOpensTheGivenTabAndRecreationShowsOneTab() throws Exception {
        signIn();
        // The factory intent asks for tab index 1, which shows Discover from the start.
        MainActivity main = open(MainActivity.class, MainActivity.createIntent(context(), 1));
        pass(100);
        assertEquals(SELECTED, color(main, R.id.tv_discover));
        assertEquals(UNSELECTED, color(main, R.id.tv_main_page));
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            assertEquals(tab instanceof FragmentDiscover, !tab.isHidden());
        }

        // This activity is built with the default intent and then recreated. Restored fragments
        // and any new ones must not be shown together, so exactly one is counted as not hidden.
        ActivityController<MainActivity> rotated = Robolectric.buildActivity(MainActivity.class).setup();
        rotated.recreate();
        pass(100);
        int shown = 0;
        for (Fragment tab : rotated.get().getSupportFragmentManager().getFragments()) {
            shown += tab.isHidden() ? 0 : 1;
        }
        assertEquals(1, shown);
    }

    @Test
    public void homeWithTwoPicksAndAFailedUpdateCheckKeepsItsContent() throws Exception {
        String token = signIn();
        JSONObject summary = call("summary/home", token);
        // Removing index 2 leaves two day picks in the fetched reply.
        summary.getJSONObject("dayCooks").getJSONArray("data").remove(2);
        MainActivity main = home(true);
        FragmentMainPage tab = fragment(main, FragmentMainPage.class);
        // The replies are fed straight into the fragment after its view is rebuilt: user info
        // first, then the shortened summary. The home content must still show.
        recreateView(main, tab);
        tab.onPostExecut(call("user/info", token).toString());
        tab.onPostExecut(summary.toString());
        assertTrue(visible(main, R.id.scrollview));
        assertEquals("时令食疗", text(main, R.id.tv_title_two));

        // A bare VolleyError reaching the fragment after content has loaded must only show a
        // toast. The loaded content stays visible and the failure view stays hidden.
        tab.onError(new VolleyError());
        assertTrue(visible(main, R.id.scrollview));
        assertFalse(visible(main, R.id.ll_load_failure));
        assertEquals("请检查网络！", lastToast());
        pass(500);
    }

    @Test
    public void reloadThenLeavingSendsNothing() throws Exception {
        signIn();
        MainActivity main = home(true);
        // Reload is pressed on the home fragment and the activity is destroyed right away. The
        // 1200 ms that follow let any late reply arrive, and the test passes if nothing fails
        // then.
        fragment(main, FragmentMainPage.class).getView().findViewById(R.id.tv_reload).performClick();
        destroy(main);
        pass(1200);
    }
}
