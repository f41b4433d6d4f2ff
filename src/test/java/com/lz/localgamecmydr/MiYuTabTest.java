/*
 * Exercises IndexActivity's riddle tab: the first batch, showing an answer, collecting, and
 * changing batch until the free count runs out. openRiddleTab taps the tab and waits until
 * FragmentMiYu's list holds three rows and its refresh button shows. changeBatch and waitForPage
 * then step through pages, judged by the pageno of the last queryMiyuList request and the success
 * toast. The free count and its day live in prefs(), which the last test sets directly to cover
 * the day reset and a paid change.
 */
package com.lz.localgamecmydr;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.localgamecmydr.activity.CzVipActivity;
import com.lz.localgamecmydr.activity.IndexActivity;
import com.lz.localgamecmydr.fragment.FragmentMiYu;
import com.lz.localgamecmydr.utils.db.DbService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MiYuTabTest extends AppTestBase {

    /** Taps the riddle tab and waits for its first batch and its free-change config. */
    static View openRiddleTab(IndexActivity activity) {
        activity.findViewById(R.id.rl_menu_my).performClick();
        // The fragment is looked up on every check, since it or its view may not exist yet; the
        // batch counts as loaded at three adapter items with the refresh button visible.
        waitFor("the riddle tab's first batch", () -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof FragmentMiYu && fragment.getView() != null) {
                    RecyclerView list = fragment.getView().findViewById(R.id.recyclerview);
                    return list.getAdapter().getItemCount() == 3
                            && fragment.getView().findViewById(R.id.ll_refresh_btn).getVisibility() == View.VISIBLE;
                }
            }
            return false;
        });
        // Returns the first FragmentMiYu's view, or null when none is attached.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentMiYu) {
                return fragment.getView();
            }
        }
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps "change batch" once the 1.5 s lock and the anti-shake window are over. */
    private static void changeBatch(View tab) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        tab.findViewById(R.id.ll_refresh_btn).performClick();
    }

    private static void waitForPage(View tab, int page) {
        // A page counts as loaded when the last list request carried that pageno and the success
        // toast shows. The toast is reset afterwards, so the next wait cannot match this one's
        // toast.
        waitFor("batch " + page, () -> ("" + page).equals(lastField("/miyu.ashx", "queryMiyuList", "pageno"))
                && "更换成功！".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    @Test
    public void theFirstBatchShowsAnswersAndCollectsAndUncollects() {
        IndexActivity activity = startAgreed().get();
        View tab = openRiddleTab(activity);
        // The first batch is requested with pageno 1.
        assertEquals("1", lastField("/miyu.ashx", "queryMiyuList", "pageno"));
        View row = row((RecyclerView) tab.findViewById(R.id.recyclerview), 0);
        assertEquals("一加一", text(row, R.id.tv_mimian));
        assertEquals("字谜", text(row, R.id.tv_type));
        // The answer stays hidden until tv_scan_midi is tapped, which also hides the show-answer
        // button.
        assertEquals(View.GONE, row.findViewById(R.id.ll_midi).getVisibility());

        row.findViewById(R.id.tv_scan_midi).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_midi).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ll_btn_showmidi).getVisibility());
        assertEquals("王", text(row, R.id.tv_midi));

        ImageView collect = row.findViewById(R.id.tv_sc);
        collect.performClick();
        // Collecting is checked both in the local database count and in the icon: mydq_sc when
        // collected, mydq_wsc when not.
        waitFor("collected", () -> DbService.getInstance().queryCollectMyCnt(activity) == 1
                && shadowOf(collect.getDrawable()).getCreatedFromResId() == R.mipmap.mydq_sc);
        collect.performClick();
        waitFor("uncollected", () -> DbService.getInstance().queryCollectMyCnt(activity) == 0
                && shadowOf(collect.getDrawable()).getCreatedFromResId() == R.mipmap.mydq_wsc);
    }

    @Test
    public void changingBatchStopsAfterTheFreeCount_thenTheOverlayOffersVipAndAnAdForOneMore() {
        IndexActivity activity = startAgreed().get();
        View tab = openRiddleTab(activity);
        RecyclerView list = tab.findViewById(R.id.recyclerview);
        // The server's tl_num for my_list_page is 2.
        changeBatch(tab);
        waitForPage(tab, 2);
        assertEquals("一人一口", text(row(list, 0), R.id.tv_mimian));
        changeBatch(tab);
        waitForPage(tab, 3);

        View overlay = activity.findViewById(R.id.fl_no_refresh_chance);
        // The list request count is taken before the third change, so the check below shows the
        // refused change sent nothing.
        int lists = sent("/miyu.ashx", "queryMiyuList");
        changeBatch(tab);
        settle(200);
        // Two free changes are used up, so this tap shows the overlay instead of loading a page.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(lists, sent("/miyu.ashx", "queryMiyuList"));

        activity.findViewById(R.id.fl_no_chance_czvip).performClick();
        // The VIP button hides the overlay and starts CzVipActivity.
        assertEquals(View.GONE, overlay.getVisibility());
        Intent vip = shadowOf(activity).getNextStartedActivity();
        assertEquals(CzVipActivity.class.getName(), vip.getComponent().getClassName());

        changeBatch(tab);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The ad button grants one more change: page 4 loads and the overlay hides.
        activity.findViewById(R.id.fl_get_chance_ad).performClick();
        waitForPage(tab, 4);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void aNewDayResetsTheFreeCount_andPayingFromTheOverlayChangesTheBatchWithoutCounting() {
        IndexActivity activity = startAgreed().get();
        View tab = openRiddleTab(activity);
        // A spent count of 2, stamped a day earlier, makes the next change start a new day, so the
        // count restarts and reads 1 after it.
        prefs().setSpendRefreshChanceCntByUser(2);
        prefs().setSpentRefreshChanceTimeByUser(System.currentTimeMillis() - 24 * 3600 * 1000L);
        changeBatch(tab);
        waitForPage(tab, 2);
        assertEquals(1, prefs().getSpendRefreshChanceCntByUser());

        changeBatch(tab);
        waitForPage(tab, 3);
        changeBatch(tab);
        activity.findViewById(R.id.fl_no_chance_czvip).performClick();
        Intent vip = shadowOf(activity).getNextStartedActivity();
        // The test plays a successful payment (tests only): the account is now a WeChat-logged-in VIP.
        prefs().setIsWxLogin(true);
        prefs().setIsVip(true);
        shadowOf(activity).receiveResult(vip, Activity.RESULT_OK, new Intent().putExtra("paysuccess", true));
        // Page 4 comes from the paid result and page 5 from a plain change now that the stored
        // flags mark a WeChat-logged-in VIP. The count stays at 2, the two changes made before the
        // payment.
        waitForPage(tab, 4);
        changeBatch(tab);
        waitForPage(tab, 5);
        assertEquals(2, prefs().getSpendRefreshChanceCntByUser());
    }
}
