/*
 * Starts the app agreed, then enters ZHGameActivity either through a home-tab view or directly for
 * an mtype, and plays it by tapping tiles, buttons and popups. Assertions pair what is on screen
 * (texts, slot and tile strings, visibility) with the last request of each action the app sent.
 * Together the tests cover tili use, wrong and right answers, tips, collecting, VIP levels, and
 * the cleared page reached from the zm entry.
 */
package com.lz.localgamecmydr;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lz.localgamecmydr.activity.IndexActivity;
import com.lz.localgamecmydr.activity.ZHGameActivity;
import com.lz.localgamecmydr.bean.MiYuBean;
import com.lz.localgamecmydr.utils.db.DbService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ZHGameActivity, entered from the home tab's entries (zh first level: 七上八下, 七 given). */
public class ZhGameTest extends GameTestBase {

    @Test
    public void aLevelCostsOneTiliOnce_andTheRightTilesReportItAndLoadTheNext() {
        ActivityController<IndexActivity> index = startAgreed();
        ZHGameActivity game = enterFromHome(index, R.id.fl_zhcm, ZHGameActivity.class).get();
        // Entering level 1 already cost one tili, leaving 4; loading level 2 takes one more, down
        // to 3.
        assertEquals("4", text(game, R.id.tv_tili_count));
        assertEquals("第1关", text(game, R.id.tv_level));
        assertEquals("十五个吊桶打水", text(game, R.id.tv_mimian));
        // 七 is given, and the three blanks wait for tiles.
        assertEquals("七___", slots(game));

        // Leaving the unsolved level and coming back costs nothing more.
        game.finish();
        // lastSent returns the request's field map, so assertSame proves that re-entry sent no new
        // deductTili request, which would be a different map.
        Map<String, String> deducted = lastSent("deductTili");
        ZHGameActivity again = enterFromHome(index, R.id.fl_zhcm, ZHGameActivity.class).get();
        assertSame(deducted, lastSent("deductTili"));
        assertEquals("4", text(again, R.id.tv_tili_count));
        assertEquals("七___", slots(again));

        // The right tiles in order solve the level: it is reported as 第1关 under zh, and level 2
        // loads.
        tapTiles(again, "上八下");
        waitPlaying("the next level", () -> "第2关".equals(text(again, R.id.tv_level)));
        assertEquals("第1关", lastSent("updateUserLevel").get("level"));
        assertEquals("zh", lastSent("updateUserLevel").get("mtype"));
        assertEquals("3", text(again, R.id.tv_tili_count));
        assertEquals("最长的一天", text(again, R.id.tv_mimian));
        assertEquals("度___", slots(again));
    }

    @Test
    public void wrongTilesAreMarkedThenGivenBack_andATappedSlotGivesItsTileBack() {
        startAgreed();
        ZHGameActivity game = startGame(ZHGameActivity.class, "zh").get();
        String pool = sorted(tiles(game));
        ViewGroup row = game.findViewById(R.id.ll_midi);

        // A tile fills the next free slot; tapping that slot (child 1, just after the given 七)
        // returns the tile, and pools are compared sorted because their order can change.
        tapTiles(game, "上");
        row.getChildAt(1).performClick();
        assertEquals("七___", slots(game));
        assertEquals(pool, sorted(tiles(game)));

        tapTiles(game, "上下八");
        // The wrong order still fills every slot: the misplaced last tile turns #d15f45, the given
        // 七 keeps #8c5e45, and the answer-status image shows.
        assertEquals("七上下八", slots(game));
        assertEquals(Color.parseColor("#d15f45"), ((TextView) row.getChildAt(3).findViewById(R.id.tv_grid)).getCurrentTextColor());
        assertEquals(Color.parseColor("#8c5e45"), ((TextView) row.getChildAt(0).findViewById(R.id.tv_grid)).getCurrentTextColor());
        assertTrue(shown(game, R.id.iv_answer_status));
        // After 2.1 s of main-looper time the wrong tiles go back to the pool, and the level has
        // not been reported.
        shadowOf(game.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("七___", slots(game));
        assertEquals(pool, sorted(tiles(game)));
        assertNull(lastSent("updateUserLevel"));
        tapTiles(game, "上八下");
        waitFor("the level reported", () -> lastSent("updateUserLevel") != null);
    }

    @Test
    public void withNoTiliLeft_thePopupOffersVipAndAnAdThatBringsTiliBack() {
        startAgreed();
        useUpTili("zh");
        ZHGameActivity game = startGame(ZHGameActivity.class, "zh").get();
        // With no tili left, the add-tili popup covers the level, and tapping its backdrop does
        // not close it.
        assertTrue(shown(game, R.id.fl_add_tili_page));
        assertEquals("体力用完", text(game, R.id.tv_addtili_des));
        assertFalse(shown(game, R.id.ll_level_info));
        tap(game, R.id.fl_add_tili_page);
        assertTrue(shown(game, R.id.fl_add_tili_page));

        // The VIP button opens the VIP page; the ad button's reward sends addTili with tl 3, then
        // the level takes one, leaving 2.
        tap(game, R.id.fl_add_tili_czvip);
        assertNotNull(vipPageStarted(game));
        tap(game, R.id.fl_add_tili_page_getbtn);
        waitFor("the level", () -> shown(game, R.id.ll_level_info));
        assertEquals("体力获取成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("3", lastSent("addTili").get("tl"));
        assertEquals("2", text(game, R.id.tv_tili_count));
        assertFalse(shown(game, R.id.fl_add_tili_page));

        // Below the most, the tili button opens the same popup to top up, which back closes.
        tap(game, R.id.fl_tili_btn);
        // Below the maximum, the popup reads 补充体力 and hides its back-to-home button, unlike the
        // empty case.
        assertEquals("补充体力", text(game, R.id.tv_addtili_des));
        assertFalse(shown(game, R.id.fl_add_tili_back_index));
        game.onBackPressed();
        assertFalse(shown(game, R.id.fl_add_tili_page));
        assertFalse(game.isFinishing());
    }

    @Test
    public void aTipShowsAfterAnAd() {
        startAgreed();
        ZHGameActivity game = startGame(ZHGameActivity.class, "zh").get();
        tipByAd(game, "心里很不安定", "ts_zh");
        shadowOf(game.getMainLooper()).idle();
        assertFalse(shown(game, R.id.fl_tips));
    }

    @Test
    public void aRiddleMarkedWithTheHeartIsCollectedWhenSolved() {
        startAgreed();
        ZHGameActivity game = startGame(ZHGameActivity.class, "zh").get();
        waitFor("the heart", () -> shown(game, R.id.iv_sc));
        // Tapping the heart also records that this user has seen the guide.
        tap(game, R.id.iv_sc);
        assertTrue(prefs().getHasShowGuideByUser());
        tapTiles(game, "上八下");
        waitPlaying("the next level", () -> "第2关".equals(text(game, R.id.tv_level)));
        waitPlaying("the collection", () -> DbService.getInstance().queryCollectMyCnt(game) == 1);
        List<MiYuBean> collected = DbService.getInstance().queryAllCollectMy(RuntimeEnvironment.getApplication());
        assertEquals("七上八下", collected.get(0).getMidi());
        assertEquals("十五个吊桶打水", collected.get(0).getMimian());
    }

    @Test
    public void aVipLevelShowsTheForceVipOverlay_andPayingLoadsIt() {
        startAgreed();
        // Reporting level 2 as passed makes level 3 next, a VIP level, so the force-VIP overlay
        // hides it until payment; once paid, tili shows as unlimited.
        post("/miniapp/miyu/miyu.ashx", "action", "updateUserLevel", "mtype", "zh", "level", "第2关");
        ZHGameActivity game = startGame(ZHGameActivity.class, "zh").get();
        assertTrue(shown(game, R.id.fl_froce_vip_page));
        assertFalse(shown(game, R.id.ll_level_info));
        tap(game, R.id.tv_force_vip);
        pay(game);
        waitFor("the VIP level", () -> shown(game, R.id.ll_level_info));
        assertFalse(shown(game, R.id.fl_froce_vip_page));
        assertEquals("第3关", text(game, R.id.tv_level));
        assertEquals("哑巴打手势", text(game, R.id.tv_mimian));
        assertTrue(shown(game, R.id.ll_wuxiantili_text));
    }

    @Test
    public void allLevelsPassedShowsTheClearedPage_onTheSharedTiliPool() {
        ActivityController<IndexActivity> index = startAgreed();
        // With zm level 2 passed, zm is cleared. The zm entry opens the same activity and queries
        // under zm, but deducts tili under zh, the pool the two share.
        post("/miniapp/miyu/miyu.ashx", "action", "updateUserLevel", "mtype", "zm", "level", "第2关");
        ZHGameActivity game = enterFromHome(index, R.id.ll_czm, ZHGameActivity.class).get();
        assertTrue(shown(game, R.id.fl_tongguan_page));
        assertEquals("zm", lastSent("queryNextMiyu").get("mtype"));
        assertEquals("zh", lastSent("deductTili").get("mtype"));
        tap(game, R.id.tv_tongguan_back);
        assertTrue(game.isFinishing());
    }

    /**
     * Sorting the characters lets tile pools be compared regardless of order: "上八七" and "七八上" give
     * the same string.
     */
    private static String sorted(String text) {
        char[] chars = text.toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }
}
