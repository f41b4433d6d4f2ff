/*
 * Drives the favourites flow. Riddles are collected from the riddle tab's rows into the local
 * DbService. My collection is then opened from the Mine tab and checked for order, counts,
 * removal, re-adding and capacity. Capacity grows by 10 through an ad, offered on the collection
 * page or on the tab's full-collection overlay, and becomes unlimited after a played VIP payment.
 * Every step waits on the stored count, a shown text or a server request, so the steps must run in
 * this order.
 */
package com.lz.localgamecmydr;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lz.localgamecmydr.activity.CzVipActivity;
import com.lz.localgamecmydr.activity.IndexActivity;
import com.lz.localgamecmydr.activity.MyCollectionActivity;
import com.lz.localgamecmydr.fragment.FragmentMine;
import com.lz.localgamecmydr.utils.db.DbService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.lz.localgamecmydr.MiYuTabTest.openRiddleTab;
import static com.lz.localgamecmydr.MiYuTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CollectionTest extends AppTestBase {

    /**
     * Taps the collect button of the tab's row at that position and waits until the stored count
     * reaches expected; a refused collect times out here.
     */
    private static void collect(IndexActivity index, View tab, int position, int expected) {
        row((RecyclerView) tab.findViewById(R.id.recyclerview), position).findViewById(R.id.tv_sc).performClick();
        waitFor(expected + " collected", () -> DbService.getInstance().queryCollectMyCnt(index) == expected);
    }

    /** Opens My collection from the Mine tab's entry and waits for its list. */
    private static MyCollectionActivity openCollection(IndexActivity index) {
        index.findViewById(R.id.rl_menu_mine).performClick();
        settle(200);
        // The Mine fragment is looked up among those attached after the tab click and the settle,
        // and its collection entry is clicked.
        for (Fragment fragment : index.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentMine) {
                fragment.getView().findViewById(R.id.fl_scj).performClick();
            }
        }
        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(MyCollectionActivity.class.getName(), intent.getComponent().getClassName());
        MyCollectionActivity collection = Robolectric.buildActivity(MyCollectionActivity.class, intent).setup().get();
        // 300 ms lets the collection's load run before the caller inspects the page.
        settle(300);
        return collection;
    }

    private static void tap(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(id).performClick();
    }

    @Test
    public void theCollectionListsNewestFirst_countsRemovalsAndReAdds_andExpandsByAnAdOrVip() throws Exception {
        IndexActivity index = startAgreed().get();
        View tab = openRiddleTab(index);
        collect(index, tab, 0, 1);
        // Keeps the two collect times at least a second apart, which the newest-first check below
        // relies on.
        Thread.sleep(1100);
        collect(index, tab, 1, 2);
        String newest = text(row((RecyclerView) tab.findViewById(R.id.recyclerview), 1), R.id.tv_mimian);

        MyCollectionActivity collection = openCollection(index);
        RecyclerView list = collection.findViewById(R.id.recyclerview);
        waitFor("the two collected listed", () -> list.getAdapter().getItemCount() == 2);
        // A row reads as the riddle, a space and the class in full-width brackets, then the
        // answer; row 1 is the earlier collect.
        assertTrue(text(row(list, 0), R.id.tv_miyu).startsWith(newest + " （"));
        assertTrue(text(row(list, 1), R.id.tv_miyu).startsWith("一加一 （字谜）谜底：王"));
        assertEquals("2", text(collection.getWindow().getDecorView(), R.id.tv_current_cnt));
        // The default capacity is 20, shown in its own view beside the current count.
        assertEquals("/20", text(collection.getWindow().getDecorView(), R.id.tv_rongliang_cnt));

        // The same star is tapped twice: the first tap removes the item and the second adds it
        // back, each moving the shown count and the DbService count together.
        View star = row(list, 0).findViewById(R.id.iv_sc);
        star.performClick();
        waitFor("removed", () -> "1".equals(text(collection.getWindow().getDecorView(), R.id.tv_current_cnt)));
        assertEquals(1, DbService.getInstance().queryCollectMyCnt(index));
        star.performClick();
        waitFor("re-added", () -> "2".equals(text(collection.getWindow().getDecorView(), R.id.tv_current_cnt)));
        assertEquals(2, DbService.getInstance().queryCollectMyCnt(index));

        View overlay = collection.findViewById(R.id.fl_kuorong_page);
        tap(collection, R.id.ll_kuorong);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        tap(collection, R.id.fl_getbtn);
        // The ad adds 10 slots, taking 20 to 30; the overlay closes with a toast, and the ad is
        // reported with scene add_collection.
        waitFor("10 more slots", () -> "/30".equals(text(collection.getWindow().getDecorView(), R.id.tv_rongliang_cnt)));
        assertEquals("已增加10条收藏容量!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, overlay.getVisibility());
        waitFor("the ad reported", () -> "add_collection".equals(lastField("/adtongji.ashx", "addAdAction", "scene")));

        tap(collection, R.id.ll_kuorong);
        tap(collection, R.id.fl_czvip);
        Intent vip = shadowOf(collection).getNextStartedActivity();
        assertEquals(CzVipActivity.class.getName(), vip.getComponent().getClassName());
        // The test plays a successful payment (tests only).
        shadowOf(collection).receiveResult(vip, Activity.RESULT_OK, new Intent().putExtra("paysuccess", true));
        // After payment the limit shows as unlimited, and both the expand entry and its overlay
        // are hidden.
        assertEquals("/无限", text(collection.getWindow().getDecorView(), R.id.tv_rongliang_cnt));
        assertEquals(View.GONE, collection.findViewById(R.id.ll_kuorong).getVisibility());
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void anEmptyCollectionShowsItsEmptyPage_andCollectingPastCapacityShowsTheFullOverlay() {
        IndexActivity index = startAgreed().get();
        MyCollectionActivity empty = openCollection(index);
        // With nothing collected, the info bar is hidden and the empty page is shown.
        waitFor("the empty page", () -> empty.findViewById(R.id.ll_collection_info).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_kong_page).getVisibility());

        // With capacity 1 the first collect fits and the second is refused with the full overlay
        // on the tab.
        prefs().setMaxCollectionVolumeByUser(1);
        View tab = openRiddleTab(index);
        collect(index, tab, 0, 1);
        row((RecyclerView) tab.findViewById(R.id.recyclerview), 1).findViewById(R.id.tv_sc).performClick();
        waitFor("the full overlay", () -> findText(index.getWindow().getDecorView(), "收藏夹已满") != null);
        tapText(index, "看视频扩容+10");
        waitFor("the overlay gone after the ad", () -> findText(index.getWindow().getDecorView(), "收藏夹已满") == null);
        // 1 + 10 gives 11 slots after the ad, so the refused row can now be collected as the
        // second.
        assertEquals(11, prefs().getMaxCollectionVolumeByUser());
        collect(index, tab, 1, 2);

        // Setting capacity back to 2 while 2 are stored makes the third collect refused again.
        prefs().setMaxCollectionVolumeByUser(2);
        row((RecyclerView) tab.findViewById(R.id.recyclerview), 2).findViewById(R.id.tv_sc).performClick();
        waitFor("the full overlay again", () -> findText(index.getWindow().getDecorView(), "收藏夹已满") != null);
        // Choosing VIP closes the overlay at once and starts the VIP page.
        tapText(index, "开通VIP无限收藏");
        assertNull(findText(index.getWindow().getDecorView(), "收藏夹已满"));
        Intent vip = shadowOf(index).getNextStartedActivity();
        assertEquals(CzVipActivity.class.getName(), vip.getComponent().getClassName());
        // The test plays a successful payment (tests only): the account is now a WeChat-logged-in VIP.
        prefs().setIsWxLogin(true);
        prefs().setIsVip(true);
        shadowOf(index).receiveResult(vip, Activity.RESULT_OK, new Intent().putExtra("paysuccess", true));
        // After the played payment the refused riddle ends up collected without another tap,
        // making 3.
        waitFor("the refused riddle collected after paying", () -> DbService.getInstance().queryCollectMyCnt(index) == 3);
    }
}
