/*
 * Checks ZhuTiGameActivity, the themed riddle game, opened from the home tab's banner or directly
 * for mtype xccm. Entering sends no deductTili, wrong tiles are given back after about two
 * seconds, and a solve is reported under xccm. A hearted riddle is collected when solved, and when
 * the collection is full it is held until VIP is bought.
 */
package com.lz.localgamecmydr;

import android.view.View;
import android.view.ViewGroup;

import com.lz.localgamecmydr.activity.IndexActivity;
import com.lz.localgamecmydr.activity.ZhuTiGameActivity;
import com.lz.localgamecmydr.bean.MiYuBean;
import com.lz.localgamecmydr.utils.db.DbService;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ZhuTiGameActivity, opened by the home tab's banner (xccm first level: 鸟语花香, 鸟 given). */
public class ZhuTiGameTest extends GameTestBase {

    /**
     * Waits until the banner is shown on the home tab, then enters the game by tapping it.
     */
    private static ZhuTiGameActivity openFromBanner() {
        ActivityController<IndexActivity> index = startAgreed();
        waitFor("the banner", () -> index.get().findViewById(R.id.iv_zhuti_banner).isShown());
        return enterFromHome(index, R.id.iv_zhuti_banner, ZhuTiGameActivity.class).get();
    }

    /**
     * Counts the views with that id in the whole tree, the root included; two overlays built from
     * the same layout give 2.
     */
    private static int count(View view, int id) {
        int n = view.getId() == id ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += count(((ViewGroup) view).getChildAt(i), id);
        }
        return n;
    }

    @Test
    public void theBannerOpensThemedRiddles_takingTheRightTilesOnly() {
        ZhuTiGameActivity game = openFromBanner();
        assertEquals("xccm", lastSent("queryNextMiyu").get("mtype"));
        // Themed levels take no tili: no deductTili request is made.
        assertNull(lastSent("deductTili"));
        assertEquals("第1关", text(game, R.id.tv_level));
        assertEquals("形容春天景色美好", text(game, R.id.tv_mimian));
        assertEquals("鸟___", slots(game));

        // 花语香 is the wrong order: after 2.1 s the slots fall back to just the given 鸟, and no
        // level is reported.
        tapTiles(game, "花语香");
        assertEquals("鸟花语香", slots(game));
        shadowOf(game.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("鸟___", slots(game));
        assertNull(lastSent("updateUserLevel"));

        tapTiles(game, "语花香");
        waitPlaying("the next level", () -> "第2关".equals(text(game, R.id.tv_level)));
        assertEquals("第1关", lastSent("updateUserLevel").get("level"));
        assertEquals("xccm", lastSent("updateUserLevel").get("mtype"));
        assertEquals("百___", slots(game));
    }

    @Test
    public void aTipShowsAfterAnAd() {
        ZhuTiGameActivity game = openFromBanner();
        tipByAd(game, "鸟在叫，花在开", "ts_xccm");
    }

    @Test
    public void aRiddleMarkedWithTheHeartIsCollectedWhenSolved() {
        ZhuTiGameActivity game = openFromBanner();
        waitFor("the heart", () -> shown(game, R.id.iv_sc));
        tap(game, R.id.iv_sc);
        tapTiles(game, "语花香");
        waitPlaying("the collection", () -> DbService.getInstance().queryCollectMyCnt(game) == 1);
        List<MiYuBean> collected = DbService.getInstance().queryAllCollectMy(game);
        assertEquals("鸟语花香", collected.get(0).getMidi());
        assertEquals("xccm", collected.get(0).getMtype());
    }

    @Test
    public void aHeartedRiddleThatFindsTheCollectionFull_isCollectedOnceVipIsBought() {
        ZhuTiGameActivity game = openFromBanner();
        // A cap of 1, filled by one earlier riddle, makes the collection full before the heart is
        // tapped.
        prefs().setMaxCollectionVolumeByUser(1);
        MiYuBean earlier = new MiYuBean();
        earlier.setMyid("earlier");
        DbService.getInstance().insertCollectMY(game, earlier);
        waitFor("the heart", () -> shown(game, R.id.iv_sc));
        tap(game, R.id.iv_sc);
        tapTiles(game, "语花香");
        // The heart's check and the failed add each show the full-collection overlay.
        View decor = game.getWindow().getDecorView();
        waitPlaying("the next level and the failed add", () -> "第2关".equals(text(game, R.id.tv_level))
                && count(decor, R.id.fl_kuorong_page) == 2);
        // Only the first matching overlay's VIP button is tapped; after payment the held riddle is
        // added, giving 2 together with the earlier one.
        decor.findViewById(R.id.fl_kuorong_page).findViewById(R.id.fl_czvip).performClick();
        pay(game);
        waitFor("the solved riddle collected", () -> DbService.getInstance().queryCollectMyCnt(game) == 2);
        assertTrue(DbService.getInstance().queryAllCollectMy(game).stream().anyMatch(b -> "鸟语花香".equals(b.getMidi())));
    }

    @Test
    public void allThemedLevelsPassedShowsTheClearedPage() {
        startAgreed();
        // Reporting themed level 2 as passed clears xccm, so the cleared page shows instead of the
        // level info.
        post("/miniapp/miyu/miyu.ashx", "action", "updateUserLevel", "mtype", "xccm", "level", "第2关");
        ZhuTiGameActivity game = startGame(ZhuTiGameActivity.class, "xccm").get();
        assertTrue(shown(game, R.id.fl_tongguan_page));
        assertFalse(shown(game, R.id.ll_level_info));
        tap(game, R.id.tv_tongguan_back);
        assertTrue(game.isFinishing());
    }
}
