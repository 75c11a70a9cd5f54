/*
 * Robolectric tests cover the browse path for traditional-exercise content. The subject screen
 * ContentMoreActivity lists items, an item opens ContentListActivity with its item_id, and a
 * content opens ContentDetailActivity with its video id. Before each test, loadSubjects signs in,
 * opens the subject screen and waits until its recycler has children. Row 0 of the subject list is
 * a header carrying title_tx, so the item at index i of the data appears at row i + 1.
 */
package com.brilelio.zhiyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelio.zhiyi.activity.OpenVIPMemberActivity;
import com.brilelio.zhiyi.oldsport.ContentDetailActivity;
import com.brilelio.zhiyi.oldsport.ContentListActivity;
import com.brilelio.zhiyi.oldsport.ContentMoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class OldSportTest extends AppTest {

    /**
     * Shared by every test and opened afresh before each one.
     */
    private ContentMoreActivity more;

    @Before
    public void loadSubjects() throws Exception {
        signIn();
        more = open(ContentMoreActivity.class);
        waitUntil(() -> rows(more).getChildCount() > 0);
    }

    private static RecyclerView rows(Activity activity) {
        return activity.findViewById(R.id.recycler);
    }

    /**
     * Scrolls so the holder gets bound, pauses, then returns the item view at that adapter
     * position.
     */
    private static View row(Activity activity, int position) {
        rows(activity).scrollToPosition(position);
        pass(50);
        return rows(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(Activity activity, int position, int id) {
        return ((TextView) row(activity, position).findViewById(id)).getText().toString();
    }

    /**
     * Builds an intent for opening ContentDetailActivity directly with a video id extra.
     */
    private static Intent detailIntent(int video) {
        return new Intent().putExtra("video", video);
    }

    @Test
    public void contentMoreShowsSubjectItemsAndOpensTheirContents() {
        assertEquals("传统运动", rowText(more, 0, R.id.title_tx));
        assertEquals("八段锦", rowText(more, 1, R.id.title));
        assertEquals("调理脏腑，舒筋活络", rowText(more, 1, R.id.summary));
        assertEquals("7370人练习", rowText(more, 1, R.id.count));
        assertTrue(row(more, 1).findViewById(R.id.avatar) instanceof ImageView);
        assertEquals("五禽戏", rowText(more, 2, R.id.title));

        // Row 2 holds the second item, so its click must start the list with item_id 2.
        row(more, 2).performClick();
        Intent list = started(more);
        assertEquals(ContentListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(2, list.getIntExtra("item_id", 0));

        // Opening the list for item 2 at once starts the detail for video 21 and finishes itself,
        // so no list is shown for this item.
        ContentListActivity single = open(ContentListActivity.class, list);
        Intent detail = started(single);
        assertEquals(ContentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(21, detail.getIntExtra("video", 0));
        assertTrue(single.isFinishing());

        // The header's back button finishes the subject screen.
        row(more, 0).findViewById(R.id.left_btn).performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    public void contentMoreIgnoresAnItemWithoutContents() {
        ContentMoreActivity.subjectModel.items.get(2).contents = null;//the item's JSON has no contents list
        // Index 2 of items sits at row 3 because of the header row. With its contents cleared, the
        // click must start nothing.
        row(more, 3).performClick();
        pass(100);
        assertNull(shadowOf(more).getNextStartedActivity());
    }

    @Test
    public void contentListShowsContentsAndOpensOne() {
        row(more, 1).performClick();
        // Item 1's list holds several contents, and row 2 is the content with video 12.
        ContentListActivity list = open(ContentListActivity.class, started(more));
        assertEquals("八段锦", rowText(list, 0, R.id.title_tx));
        assertEquals("八段锦·分解教学", rowText(list, 2, R.id.title));
        assertEquals("逐节讲解", rowText(list, 2, R.id.summary));
        assertEquals("2140人练习", rowText(list, 2, R.id.count));

        row(list, 2).performClick();
        Intent detail = started(list);
        assertEquals(ContentDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(12, detail.getIntExtra("video", 0));
    }

    @Test
    public void contentListOfUnknownItemSaysSoAndCloses() {
        // An item_id that matches no item shows a toast and finishes the screen.
        ContentListActivity list = open(ContentListActivity.class, new Intent().putExtra("item_id", 99));
        assertEquals("找不到内容", lastToast());
        assertTrue(list.isFinishing());
    }

    @Test
    public void contentDetailShowsContentAndAsksForVipBeforePlaying() {
        ContentDetailActivity detail = open(ContentDetailActivity.class, detailIntent(12));
        pass(200);
        assertEquals("八段锦·分解教学", ((CollapsingToolbarLayout) detail.findViewById(R.id.collape_bar)).getTitle().toString());
        assertEquals("25", text(detail, R.id.duration));
        assertEquals("2140", text(detail, R.id.times));
        assertEquals("<p>逐节分解讲解动作要领与呼吸配合。</p>",
                shadowOf((android.webkit.WebView) detail.findViewById(R.id.description)).getLastLoadData().data);
        // Video 12 hides the open-VIP bar, yet starting playback still asks for VIP in a dialog
        // whose positive button opens the VIP screen.
        assertEquals(View.GONE, detail.findViewById(R.id.open_vip_tips).getVisibility());

        // Row 0 of the related list is video 11. Opening it starts a new detail screen and
        // finishes this one.
        assertEquals("八段锦·完整版", rowText(detail, 0, R.id.title));
        assertEquals("00:12", rowText(detail, 0, R.id.duration));

        click(detail, R.id.controller_start);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("本视频为会员VIP视频，需要成为会员后才可观看哦~", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertStarted(detail, OpenVIPMemberActivity.class);

        row(detail, 0).performClick();
        Intent next = started(detail);
        assertEquals(ContentDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(11, next.getIntExtra("video", 0));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void contentDetailOpenVipBarAndBackWork() {
        ContentDetailActivity detail = open(ContentDetailActivity.class, detailIntent(21));
        // Video 21 shows the open-VIP bar, whose button opens the VIP screen, and the back button
        // finishes the detail.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.open_vip_tips).getVisibility());
        click(detail, R.id.btn_open_vip);
        assertStarted(detail, OpenVIPMemberActivity.class);
        click(detail, R.id.left_btn);
        assertTrue(detail.isFinishing());
    }
}
