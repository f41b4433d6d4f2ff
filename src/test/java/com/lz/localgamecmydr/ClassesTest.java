/*
 * Exercises the riddle-class screens. The class list is opened from the riddle tab and its rows
 * are checked for count text and lock badges. Detail pages are built from the very intents the app
 * fires. The helpers wait on server request counts and adapter sizes, so each step depends on the
 * one before having finished. The tests cover paging with a per-class saved page, unlocking an
 * ad-locked class, opening a VIP class after a played payment, and the fallback for a stale saved
 * page.
 */
package com.lz.localgamecmydr;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lz.localgamecmydr.activity.ClassDetailActivity;
import com.lz.localgamecmydr.activity.ClassListActivity;
import com.lz.localgamecmydr.activity.CzVipActivity;
import com.lz.localgamecmydr.activity.IndexActivity;
import com.lz.localgamecmydr.utils.db.DbService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static com.lz.localgamecmydr.MiYuTabTest.openRiddleTab;
import static com.lz.localgamecmydr.MiYuTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClassesTest extends AppTestBase {

    /** Opens the class list from the riddle tab's "classes" entry and waits for its rows. */
    private static ClassListActivity openClassList(IndexActivity index) {
        View tab = openRiddleTab(index);
        tab.findViewById(R.id.ll_classes).performClick();
        // getNextStartedActivity pops the intent the click fired; Robolectric doesn't launch it,
        // so the activity is built here from that same intent.
        Intent intent = shadowOf(index).getNextStartedActivity();
        assertEquals(ClassListActivity.class.getName(), intent.getComponent().getClassName());
        ClassListActivity classes = Robolectric.buildActivity(ClassListActivity.class, intent).setup().get();
        RecyclerView list = classes.findViewById(R.id.recyclerview);
        // Exactly 3 rows are awaited; the tests rely on positions 0, 1 and 2.
        waitFor("the classes", () -> list.getAdapter().getItemCount() == 3);
        return classes;
    }

    private static View classRow(ClassListActivity classes, int position) {
        return row((RecyclerView) classes.findViewById(R.id.recyclerview), position);
    }

    /** Starts the page the app asked for and waits for its first list. */
    private static ClassDetailActivity openDetail(Intent intent) {
        assertEquals(ClassDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The request count taken before building lets the wait demand a new queryMiyuList call,
        // so a list left from an earlier page can't satisfy it.
        int lists = sent("/miyu.ashx", "queryMiyuList");
        ClassDetailActivity detail = Robolectric.buildActivity(ClassDetailActivity.class, intent).setup().get();
        RecyclerView list = detail.findViewById(R.id.recyclerview);
        waitFor("a class page", () -> sent("/miyu.ashx", "queryMiyuList") > lists && list.getAdapter().getItemCount() > 0);
        return detail;
    }

    private static void tapArrow(ClassDetailActivity detail, int id) {
        // idleFor advances the main looper's clock by 600 ms and runs what fell due, so each tap
        // is spaced from the last in simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        detail.findViewById(id).performClick();
    }

    private static String page(ClassDetailActivity detail) {
        return text(detail.getWindow().getDecorView(), R.id.tv_cuttent_page);
    }

    private static int icon(View view) {
        // Reads which drawable resource the ImageView was set from, so the tests can compare it
        // against mipmap ids.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void anOpenClassShowsItsPagedRiddles_withAnswersAndCollect() {
        IndexActivity index = startAgreed().get();
        ClassListActivity classes = openClassList(index);
        View first = classRow(classes, 0);
        assertEquals("字谜", text(first, R.id.tv_class_name));
        // The row text has two spaces before the unit, while the detail header below shows it
        // without one.
        assertEquals("4  题", text(first, R.id.tv_cnt));
        assertEquals(View.GONE, first.findViewById(R.id.iv_vip_icon).getVisibility());
        // Row 1 carries the lock badge and row 2 the VIP badge; the free class in row 0 hides its
        // badge.
        assertEquals(R.mipmap.lock, icon(classRow(classes, 1).findViewById(R.id.iv_vip_icon)));
        assertEquals(R.mipmap.vip_s, icon(classRow(classes, 2).findViewById(R.id.iv_vip_icon)));

        first.findViewById(R.id.fl_item_content).performClick();
        Intent intent = shadowOf(classes).getNextStartedActivity();
        ClassDetailActivity detail = openDetail(intent);
        View screen = detail.getWindow().getDecorView();
        assertEquals("字谜", text(screen, R.id.tv_title));
        assertEquals("4题", text(screen, R.id.tv_cnt));
        // 4 riddles over 2 pages: page 1 holds 3 rows and page 2 the one left, as the later waits
        // check.
        assertEquals("2页", text(screen, R.id.tv_total_page));
        assertEquals("1", page(detail));
        assertEquals(R.mipmap.front_2, icon(detail.findViewById(R.id.iv_bottom_front_btn)));
        RecyclerView list = detail.findViewById(R.id.recyclerview);
        View riddle = row(list, 0);
        assertEquals("一加一", text(riddle, R.id.tv_mimian));
        // Tapping reveals the answer, after which its container is VISIBLE.
        riddle.findViewById(R.id.tv_scan_midi).performClick();
        assertEquals("王", text(riddle, R.id.tv_midi));
        assertEquals(View.VISIBLE, riddle.findViewById(R.id.ll_midi).getVisibility());
        riddle.findViewById(R.id.tv_sc).performClick();
        // Collecting writes to the local DbService, so the wait polls its count rather than the
        // server.
        waitFor("collected from the class page", () -> DbService.getInstance().queryCollectMyCnt(detail) == 1);

        tapArrow(detail, R.id.iv_bottom_behind_btn);
        waitFor("page 2", () -> "2".equals(page(detail)) && list.getAdapter().getItemCount() == 1);
        assertEquals("一人一口", text(row(list, 0), R.id.tv_mimian));
        assertEquals(R.mipmap.behind_2, icon(detail.findViewById(R.id.iv_bottom_behind_btn)));
        tapArrow(detail, R.id.iv_bottom_front_btn);
        waitFor("back to page 1", () -> "1".equals(page(detail)) && list.getAdapter().getItemCount() == 3);
        tapArrow(detail, R.id.iv_bottom_behind_btn);
        waitFor("page 2 again", () -> "2".equals(page(detail)));
        // The page reached before closing, 2, is where the reopened page starts, and it is also
        // what that page sends as pageno.
        detail.findViewById(R.id.iv_close_page).performClick();
        assertTrue(detail.isFinishing());

        // The same intent is reused, so the class id is unchanged.
        ClassDetailActivity again = openDetail(intent);
        assertEquals("2", page(again));
        assertEquals("2", lastField("/miyu.ashx", "queryMiyuList", "pageno"));
    }

    @Test
    public void lockedClasses_anAdUnlocksTheAdLock_andTheVipLockOpensAfterPaying() {
        IndexActivity index = startAgreed().get();
        ClassListActivity classes = openClassList(index);

        classRow(classes, 1).findViewById(R.id.fl_item_content).performClick();
        // Tapping a locked class starts nothing; the unlock offer appears instead and is found by
        // its text.
        assertNull(shadowOf(classes).getNextStartedActivity());
        tapText(classes, "看视频解锁");
        // peek leaves the intent queued so that getNextStartedActivity below can take it.
        waitFor("the unlocked class page", () -> shadowOf(classes).peekNextStartedActivity() != null);
        Intent unlocked = shadowOf(classes).getNextStartedActivity();
        assertEquals("2", unlocked.getStringExtra("classId"));
        // The unlock is kept per user under fl_ followed by the class id.
        assertTrue(prefs().getUnlockStatusByUser("fl_2"));
        waitFor("the lock badge gone", () -> classRow(classes, 1).findViewById(R.id.iv_vip_icon).getVisibility() == View.GONE);

        classRow(classes, 2).findViewById(R.id.fl_item_content).performClick();
        Intent vip = shadowOf(classes).getNextStartedActivity();
        assertEquals(CzVipActivity.class.getName(), vip.getComponent().getClassName());
        // The test plays a successful payment (tests only): the account is now a WeChat-logged-in VIP.
        prefs().setIsWxLogin(true);
        prefs().setIsVip(true);
        // receiveResult delivers the VIP page's result with paysuccess true, after which the class
        // list starts class 3's page.
        shadowOf(classes).receiveResult(vip, Activity.RESULT_OK, new Intent().putExtra("paysuccess", true));
        Intent paid = shadowOf(classes).getNextStartedActivity();
        assertEquals("3", paid.getStringExtra("classId"));
        ClassDetailActivity detail = openDetail(paid);
        assertEquals("1页", text(detail.getWindow().getDecorView(), R.id.tv_total_page));
    }

    @Test
    public void theSavedPageIsPerClass_aStalePageFallsBackToOne_andTheArrowsStopAtTheEnds() {
        IndexActivity index = startAgreed().get();
        // Saved pages: class 1 at 2 and class 3 at 5, while class 2 has none and opens at 1.
        prefs().setClassDetailPageNum("1", 2);
        prefs().setClassDetailPageNum("3", 5);
        ClassDetailActivity other = openDetail(new Intent(index, ClassDetailActivity.class).putExtra("classId", "2"));
        assertEquals("1", page(other));
        int lists = sent("/miyu.ashx", "queryMiyuList");
        // On page 1 the previous arrow must send no list request; settle gives any request time to
        // arrive before the count is compared.
        tapArrow(other, R.id.iv_bottom_front_btn);
        settle(200);
        assertEquals(lists, sent("/miyu.ashx", "queryMiyuList"));

        ClassDetailActivity saved = openDetail(new Intent(index, ClassDetailActivity.class).putExtra("classId", "1"));
        assertEquals("2", page(saved));
        lists = sent("/miyu.ashx", "queryMiyuList");
        // On class 1's last page, 2 of 2, the next arrow likewise sends nothing.
        tapArrow(saved, R.id.iv_bottom_behind_btn);
        settle(200);
        assertEquals(lists, sent("/miyu.ashx", "queryMiyuList"));

        // Class 3 has a single page, so the saved 5 is out of range. The page opens at 1, requests
        // pageno 1 and overwrites the stored value with 1.
        ClassDetailActivity stale = openDetail(new Intent(index, ClassDetailActivity.class).putExtra("classId", "3"));
        assertEquals("1", page(stale));
        assertEquals("1", lastField("/miyu.ashx", "queryMiyuList", "pageno"));
        assertEquals(1, prefs().getClassDetailPageNum("3"));
    }
}
