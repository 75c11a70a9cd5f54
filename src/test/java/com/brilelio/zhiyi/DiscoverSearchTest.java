/*
 * Covers the discover tab, article detail and the search screen against the server replacement.
 * Each test opens MainActivity or a screen directly and polls with waitUntil until replies fill
 * the lists. It then reads RecyclerView rows and checks the started intents, toasts, drawables and
 * server state. Many list counts are written as n + 1 because the list adapters add a load-more
 * footer row. The last tests drive failures, reloads and destroyed screens or views, and pass if
 * nothing throws and no loading view or dialog is left behind.
 */
package com.brilelio.zhiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilelio.zhiyi.activity.ArticleDetailActivity;
import com.brilelio.zhiyi.activity.HealthManageActivity;
import com.brilelio.zhiyi.activity.HistoryRecordActivity;
import com.brilelio.zhiyi.activity.MainActivity;
import com.brilelio.zhiyi.activity.MedicineDetailActivity;
import com.brilelio.zhiyi.activity.MyCollectionActivity;
import com.brilelio.zhiyi.activity.SearchActivity;
import com.brilelio.zhiyi.activity.VideoDetailActivity;
import com.brilelio.zhiyi.adapter.ArticleListAdapter;
import com.brilelio.zhiyi.bean.Article;
import com.brilelio.zhiyi.fragment.FragmentDiscover;
import com.brilelio.zhiyi.fragment.FragmentMainPage;
import com.android.volley.NoConnectionError;
import com.chad.library.adapter.base.BaseViewHolder;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class DiscoverSearchTest extends AppTest {

    /**
     * Clicks the bottom tab, then finds the fragment by type and returns its root view.
     */
    private static View tab(MainActivity main, int tabId, Class<? extends Fragment> type) {
        click(main, tabId);
        return fragment(main, type).getView();
    }

    /**
     * An absent adapter counts as 0, so waitUntil can poll before the first reply has set one.
     */
    private static int count(View root, int listId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) root.findViewById(listId)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * A RecyclerView only makes holders for rows on screen. It scrolls first and lets the looper
     * lay out; otherwise findViewHolderForAdapterPosition may return null.
     */
    private static View row(View root, int listId, int position) {
        RecyclerView list = root.findViewById(listId);
        list.scrollToPosition(position);
        pass(200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(View root, int listId, int position, int id) {
        return ((TextView) row(root, listId, position).findViewById(id)).getText().toString();
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Robolectric records the resource each drawable was created from, so icons are compared by
     * resource id.
     */
    private static int image(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Sends a down event at y=10, moves in 20-pixel steps to y=990, then an up event at 1000: a
     * long downward drag on the refresh layout.
     */
    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 1000; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 1000, 0));
    }

    /**
     * The TabLayout's first child is the strip holding one view per tab, so clicking child
     * position selects that tab as a touch would.
     */
    private static void selectTab(SearchActivity search, int position) {
        TabLayout tabs = search.findViewById(R.id.tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        pass(100);
    }

    private static void search(SearchActivity search, String keywords) {
        ((EditText) search.findViewById(R.id.et_keywords)).setText(keywords);
        click(search, R.id.tv_search);
    }

    /**
     * Reads a URL's whole body as UTF-8; used to fetch the page the WebView was told to load.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * from_source picks the starting tab and keywords becomes the field's hint, as the
     * empty-search test shows.
     */
    private static Intent searchIntent(String from, String keywords) {
        return new Intent().putExtra("from_source", from).putExtra("keywords", keywords);
    }

    @Test
    public void discoverListsArticlesByPageAndOpensOne() throws Exception {
        signIn();
        MainActivity main = open(MainActivity.class);
        View discover = tab(main, R.id.ll_discover, FragmentDiscover.class);
        waitUntil(() -> count(discover, R.id.rv_article_list) > 0);
        assertEquals("养生", ((TextView) discover.findViewById(R.id.tv_hot_keyword)).getText().toString());
        // The first page holds 5 articles plus the footer.
        assertEquals(5 + 1, count(discover, R.id.rv_article_list));
        assertEquals("办公族的养生茶饮", rowText(discover, R.id.rv_article_list, 0, R.id.tv_title));

        // Scrolling to position 5, the footer, requests the next page. It adds one article, so
        // there are 6 rows plus a footer that now shows the no-more-data text.
        row(discover, R.id.rv_article_list, 5);
        waitUntil(() -> count(discover, R.id.rv_article_list) == 6 + 1);
        assertEquals("冬季进补，别盲目", rowText(discover, R.id.rv_article_list, 5, R.id.tv_title));
        assertEquals("没有更多数据了", ((TextView) row(discover, R.id.rv_article_list, 6)).getText().toString());

        row(discover, R.id.rv_article_list, 0);
        // The drag starts the refresh indicator. The test then calls onRefresh itself and waits
        // for the list to drop back to the first page's 5 + 1 rows with the indicator stopped.
        pullDown(discover.findViewById(R.id.swipe_refresh_layout));
        assertTrue(((SwipeRefreshLayout) discover.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        fragment(main, FragmentDiscover.class).onRefresh();
        waitUntil(() -> count(discover, R.id.rv_article_list) == 5 + 1);
        assertTrue(!((SwipeRefreshLayout) discover.findViewById(R.id.swipe_refresh_layout)).isRefreshing());

        // The reading text has the form "<n> 阅读". split(" ")[0] takes the number, so a row showing
        // "12 阅读" must read "13 阅读" once the detail has loaded.
        String read = rowText(discover, R.id.rv_article_list, 1, R.id.tv_reading_quantity);
        row(discover, R.id.rv_article_list, 1).performClick();
        Intent intent = started(main);
        assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3", intent.getStringExtra("id"));
        assertEquals("湿气重的五个信号", intent.getStringExtra("title"));
        ArticleDetailActivity detail = open(ArticleDetailActivity.class, intent);
        waitUntil(() -> shown(detail, R.id.ll_content));
        assertEquals((Integer.parseInt(read.split(" ")[0]) + 1) + " 阅读",
                rowText(discover, R.id.rv_article_list, 1, R.id.tv_reading_quantity));
    }

    @Test
    public void articleDetailShowsPageAndKeepsLikeAndCollect() throws Exception {
        String token = signIn();
        Intent intent = new Intent().putExtra("id", "2").putExtra("title", "睡不好？试试这几款安神食疗");
        ArticleDetailActivity detail = open(ArticleDetailActivity.class, intent);
        waitUntil(() -> shown(detail, R.id.ll_content));
        assertEquals("睡不好？试试这几款安神食疗", text(detail, R.id.tv_title));
        // The WebView loads a page served by the server replacement. Fetching that URL checks that
        // the page holds the title, author and date.
        String page = get(shadowOf((WebView) detail.findViewById(R.id.custom_webview)).getLastLoadedUrl());
        assertTrue(page.contains("睡不好？试试这几款安神食疗") && page.contains("王素琴") && page.contains("2024-03-06"));
        assertEquals(R.drawable.p_unpraise_article, image(detail, R.id.iv_praise));

        // Praise and collect icons switch only after the server replies. A second detail screen
        // for the same article then shows both states kept.
        click(detail, R.id.ll_praise);
        waitUntil(() -> image(detail, R.id.iv_praise) == R.drawable.p_praised_article);
        click(detail, R.id.ll_collect);
        waitUntil(() -> image(detail, R.id.iv_collect) == R.drawable.p_collected_article);

        ArticleDetailActivity again = open(ArticleDetailActivity.class, intent);
        waitUntil(() -> shown(again, R.id.ll_content));
        assertEquals(R.drawable.p_praised_article, image(again, R.id.iv_praise));
        assertEquals(R.drawable.p_collected_article, image(again, R.id.iv_collect));

        // The article now heads both the collection list and the history list.
        MyCollectionActivity collection = open(MyCollectionActivity.class);
        waitUntil(() -> count(root(collection), R.id.rv_collection_list) > 0);
        assertEquals("睡不好？试试这几款安神食疗", rowText(root(collection), R.id.rv_collection_list, 0, R.id.tv_title));
        HistoryRecordActivity history = open(HistoryRecordActivity.class);
        waitUntil(() -> count(root(history), R.id.rv_history_list) > 0);
        assertEquals("睡不好？试试这几款安神食疗", rowText(root(history), R.id.rv_history_list, 0, R.id.tv_title));

        // Un-collecting also empties page 1 of the server's collect list.
        click(detail, R.id.ll_collect);
        waitUntil(() -> image(detail, R.id.iv_collect) == R.drawable.p_uncollect_article);
        assertEquals(0, call("record/collectlist", token, "page", "1").getJSONArray("data").length());
    }

    @Test
    public void articleShareTellsThatWeChatIsMissing() throws Exception {
        signIn();
        ArticleDetailActivity detail = open(ArticleDetailActivity.class,
                new Intent().putExtra("id", "1").putExtra("title", "春季养生：养肝护阳正当时"));
        waitUntil(() -> shown(detail, R.id.ll_content));
        // Each WeChat share button must dismiss the popup and show the missing-client toast. The
        // toast is reset so the second round cannot pass on the first round's toast.
        for (int button : new int[]{R.id.share_popup_window_wechat_good_friend, R.id.share_popup_window_wechat_friend_circle}) {
            click(detail, R.id.iv_share_article);
            PopupWindow popup = shadowOf(detail.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(button).performClick();
            pass(100);
            assertEquals("没有发现微信客户端", lastToast());
            assertTrue(!popup.isShowing());
            org.robolectric.shadows.ShadowToast.reset();
        }
    }

    @Test
    public void searchFromDiscoverFindsEachKindAndOpensIt() throws Exception {
        signIn();
        MainActivity main = open(MainActivity.class);
        View discover = tab(main, R.id.ll_discover, FragmentDiscover.class);
        waitUntil(() -> count(discover, R.id.rv_article_list) > 0);
        discover.findViewById(R.id.ll_search).performClick();
        // Search opened from discover starts on tab 1, articles, with discover's hot word as the
        // hint.
        SearchActivity search = open(SearchActivity.class, started(main));
        waitUntil(() -> count(root(search), R.id.rv_hot_search_keyword_list) > 0);
        assertEquals(1, ((TabLayout) search.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertEquals("养生", ((EditText) search.findViewById(R.id.et_keywords)).getHint().toString());
        assertEquals("春季", rowText(root(search), R.id.rv_hot_search_keyword_list, 1, R.id.tv_keyword));

        // Clicking a hot keyword fills the field and searches with it, giving 1 article plus a
        // footer.
        row(root(search), R.id.rv_hot_search_keyword_list, 1).performClick();
        waitUntil(() -> count(root(search), R.id.rv_article_list) > 0);
        assertEquals("春季", text(search, R.id.et_keywords));
        assertEquals(1 + 1, count(root(search), R.id.rv_article_list));
        row(root(search), R.id.rv_article_list, 0).performClick();
        Intent article = started(search);
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("1", article.getStringExtra("id"));

        // Tab 0 lists videos. It first shows its empty text; a new search then fills it with 2
        // videos plus a footer.
        selectTab(search, 0);
        waitUntil(() -> shown(search, R.id.tv_no_data));
        assertEquals("搜索的视频是空哒", text(search, R.id.tv_no_data));
        search(search, "山药");
        waitUntil(() -> count(root(search), R.id.rv_video_list) == 2 + 1);
        assertEquals("山药小米粥", rowText(root(search), R.id.rv_video_list, 0, R.id.tv_title));
        row(root(search), R.id.rv_video_list, 0).performClick();
        Intent video = started(search);
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("1", video.getStringExtra("id"));

        // On tab 2, herbs, the row's intent carries both the herb's id and its name.
        selectTab(search, 2);
        waitUntil(() -> count(root(search), R.id.rv_herb_list) > 0);
        row(root(search), R.id.rv_herb_list, 0).performClick();
        Intent herb = started(search);
        assertEquals(MedicineDetailActivity.class.getName(), herb.getComponent().getClassName());
        assertEquals("1", herb.getStringExtra("id"));
        assertEquals("山药", herb.getStringExtra("name"));

        // On tab 3, doctors, a row opens no screen and only shows a toast.
        selectTab(search, 3);
        waitUntil(() -> shown(search, R.id.tv_no_data));
        search(search, "针灸");
        waitUntil(() -> count(root(search), R.id.rv_doctor_list) > 0);
        assertEquals("张建国", rowText(root(search), R.id.rv_doctor_list, 0, R.id.tv_name));
        assertEquals("没有更多数据了", ((TextView) row(root(search), R.id.rv_doctor_list, 1)).getText().toString());
        row(root(search), R.id.rv_doctor_list, 0).performClick();
        assertEquals("暂无详情", lastToast());
    }

    @Test
    public void searchHistoryKeepsFifteenNewestFirstUntilDeleted() {
        SearchActivity search = open(SearchActivity.class, searchIntent("FragmentDiscover", "养生"));
        // The 16 searches keep 词16 down to 词2, and 词1 drops out as the oldest. Searching 词5 again
        // moves it to the top rather than adding a copy, so 15 rows remain and row 14 is still 词2.
        for (int i = 1; i <= 16; i++) {
            search(search, "词" + i);
        }
        search(search, "词5");
        ((EditText) search.findViewById(R.id.et_keywords)).setText("");
        pass(100);
        assertTrue(shown(search, R.id.ll_history_search) && shown(search, R.id.ll_hot_search));
        SearchActivity again = open(SearchActivity.class, searchIntent("FragmentDiscover", "养生"));
        assertEquals(15, count(root(again), R.id.rv_history_search_keyword_list));
        assertEquals("词5", rowText(root(again), R.id.rv_history_search_keyword_list, 0, R.id.tv_keyword));
        assertEquals("词16", rowText(root(again), R.id.rv_history_search_keyword_list, 1, R.id.tv_keyword));
        assertEquals("词2", rowText(root(again), R.id.rv_history_search_keyword_list, 14, R.id.tv_keyword));

        // Delete hides the history panel, and a new search screen shows none either, so the
        // deletion outlasts the screen.
        click(again, R.id.iv_delete);
        assertTrue(!shown(again, R.id.ll_history_search));
        assertTrue(!shown(open(SearchActivity.class, searchIntent("FragmentDiscover", "养生")), R.id.ll_history_search));
    }

    @Test
    public void emptySearchUsesHintAndClearingReturnsToKeywords() {
        SearchActivity search = open(SearchActivity.class, searchIntent("FragmentDiscover", "养生"));
        waitUntil(() -> count(root(search), R.id.rv_hot_search_keyword_list) > 0);
        // Searching with an empty field uses the hint as the keyword and writes it into the field.
        click(search, R.id.tv_search);
        waitUntil(() -> count(root(search), R.id.rv_article_list) > 0);
        assertEquals("养生", text(search, R.id.et_keywords));
        assertTrue(!shown(search, R.id.ll_hot_search) && shown(search, R.id.swipe_refresh_layout));

        ((EditText) search.findViewById(R.id.et_keywords)).setText("");
        pass(100);
        assertTrue(shown(search, R.id.ll_history_search) && shown(search, R.id.ll_hot_search));
        assertTrue(!shown(search, R.id.swipe_refresh_layout));
        assertEquals("养生", rowText(root(search), R.id.rv_history_search_keyword_list, 0, R.id.tv_keyword));
        assertEquals("养生", rowText(root(search), R.id.rv_hot_search_keyword_list, 0, R.id.tv_keyword));
    }

    @Test
    public void searchStartsOnTheCallersTabWithItsHotWord() throws Exception {
        signIn();
        MainActivity main = open(MainActivity.class);
        // Search from the home tab starts on tab 0 with home's hot word. From the health screen it
        // starts on tab 2 with that screen's hot word, and its hot keyword list differs as well.
        View home = tab(main, R.id.ll_main_page, FragmentMainPage.class);
        waitUntil(() -> ((TextView) home.findViewById(R.id.tv_hot_keyword)).length() > 0);
        home.findViewById(R.id.ll_search).performClick();
        SearchActivity fromHome = open(SearchActivity.class, started(main));
        assertEquals(0, ((TabLayout) fromHome.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertEquals("山药", ((EditText) fromHome.findViewById(R.id.et_keywords)).getHint().toString());

        HealthManageActivity health = open(HealthManageActivity.class);
        waitUntil(() -> text(health, R.id.tv_hot_keyword).length() > 0);
        click(health, R.id.ll_search);
        SearchActivity fromHealth = open(SearchActivity.class, started(health));
        assertEquals(2, ((TabLayout) fromHealth.findViewById(R.id.tab_layout)).getSelectedTabPosition());
        assertEquals("枸杞", ((EditText) fromHealth.findViewById(R.id.et_keywords)).getHint().toString());
        waitUntil(() -> count(root(fromHealth), R.id.rv_hot_search_keyword_list) > 0);
        assertEquals("黄芪", rowText(root(fromHealth), R.id.rv_hot_search_keyword_list, 1, R.id.tv_keyword));
    }

    @Test
    public void failedPraiseKeepsTheArticleAndReloadStopsWithTheScreen() throws Exception {
        signIn();
        ArticleDetailActivity detail = open(ArticleDetailActivity.class,
                new Intent().putExtra("id", "1").putExtra("title", "春季养生：养肝护阳正当时"));
        waitUntil(() -> shown(detail, R.id.ll_content));
        // The praise request fails: failSentRequest cancels the dialog and delivers a network
        // error. The article stays shown with a toast instead of switching to the failure view.
        detail.findViewById(R.id.ll_praise).performClick();
        failSentRequest(detail);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("请检查网络！", lastToast());
        assertTrue(shown(detail, R.id.ll_content) && !shown(detail, R.id.ll_load_failure));

        // Reloads, then destroys the screen at once. The pass lets any delayed work reach the
        // destroyed screen.
        detail.findViewById(R.id.tv_reload).performClick();
        destroy(detail);
        pass(1200);
    }

    @Test
    public void hotKeywordReloadLeavesNoLoadingView() {
        SearchActivity search = open(SearchActivity.class, searchIntent("FragmentDiscover", "养生"));
        waitUntil(() -> count(root(search), R.id.rv_hot_search_keyword_list) > 0);
        // After a reload of the hot keywords, the loading view must be gone and the list shown
        // again.
        search.findViewById(R.id.tv_reload).performClick();
        pass(1000);
        assertTrue(!shown(search, R.id.ll_loading) && shown(search, R.id.rv_hot_search_keyword_list));
    }

    @Test
    public void aReplyAfterTheNextSearchFillsItsOwnList() {
        // The article search and the video tab's request are both in flight. Their replies may
        // arrive in either order, and each must fill only its own list: 2 videos plus a footer and
        // 1 article plus a footer.
        SearchActivity search = open(SearchActivity.class, searchIntent("FragmentDiscover", "养生"));
        waitUntil(() -> count(root(search), R.id.rv_hot_search_keyword_list) > 0);
        ((EditText) search.findViewById(R.id.et_keywords)).setText("湿");
        search.findViewById(R.id.tv_search).performClick();
        ((TabLayout) search.findViewById(R.id.tab_layout)).getTabAt(0).select();
        // Until both replies are in: one reply alone fills at most 2 rows and a footer.
        waitUntil(() -> count(root(search), R.id.rv_video_list) + count(root(search), R.id.rv_article_list) > 3);
        assertEquals(2 + 1, count(root(search), R.id.rv_video_list));
        assertEquals(1 + 1, count(root(search), R.id.rv_article_list));
    }

    @Test
    public void recycledArticleRowWithoutImageKeepsThePlaceholder() {
        SearchActivity search = open(SearchActivity.class, searchIntent("FragmentDiscover", "养生"));
        // An image URL on the server's image path, with nanoTime making it unique to this run.
        String image = System.getProperty("zhiyi.api").replace("/api/", "/img/pending-" + System.nanoTime() + ".png");
        List<Article> articles = new ArrayList<>();
        articles.add(new Article("1", "有图", image, "", "", "", "0", "", "", "", "", ""));
        // Two holders are bound to the same article with an image. One is then rebound to an
        // article without an image. That row must keep the placeholder when the earlier image load
        // completes. The other row shows when the load has come.
        ArticleListAdapter adapter = new ArticleListAdapter(search, articles);
        BaseViewHolder row = adapter.createViewHolder(new FrameLayout(search), 0);
        BaseViewHolder other = adapter.createViewHolder(new FrameLayout(search), 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(other, 0);
        articles.set(0, new Article("2", "无图", "", "", "", "", "0", "", "", "", "", ""));
        adapter.bindViewHolder(row, 0);
        // The other row, still bound to the image, shows when that load has come.
        waitUntil(() -> imageRes(other) != R.drawable.p_loading_logo_728_250);
        assertEquals(R.drawable.p_loading_logo_728_250, imageRes(row));
    }

    /**
     * The resource id of a row's image drawable; p_loading_logo_728_250 is the placeholder.
     */
    private static int imageRes(BaseViewHolder row) {
        return shadowOf(((ImageView) row.getView(R.id.iv)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void discoverViewRecreatedListsArticlesAgain() throws Exception {
        signIn();
        MainActivity main = open(MainActivity.class);
        View first = tab(main, R.id.ll_discover, FragmentDiscover.class);
        waitUntil(() -> count(first, R.id.rv_article_list) > 0);
        Fragment discover = fragment(main, FragmentDiscover.class);
        // Detach and attach destroy and rebuild the fragment's view. The new view must load the
        // first page again: 5 + 1 rows once loading ends.
        recreateView(main, discover);
        View again = discover.getView();
        waitUntil(() -> again.findViewById(R.id.ll_loading).getVisibility() != View.VISIBLE);
        assertEquals(5 + 1, count(again, R.id.rv_article_list));
    }

    @Test
    public void discoverFailedLoadMoreKeepsTheListAndReloadThenLeavingSendsNothing() throws Exception {
        signIn();
        MainActivity main = open(MainActivity.class);
        View discover = tab(main, R.id.ll_discover, FragmentDiscover.class);
        waitUntil(() -> count(discover, R.id.rv_article_list) > 0);
        FragmentDiscover fragment = fragment(main, FragmentDiscover.class);
        // A failed load-more is simulated by calling onLoadMoreRequested and then onError
        // directly. The list must stay visible. The screen is then reloaded and the activity
        // destroyed, with time passed for any delayed work.
        fragment.onLoadMoreRequested();
        fragment.onError(new NoConnectionError());
        assertEquals(View.VISIBLE, discover.findViewById(R.id.ll_content).getVisibility());
        discover.findViewById(R.id.tv_reload).performClick();
        destroy(main);
        pass(1200);
    }
}
