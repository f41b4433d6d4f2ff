/*
 * Plays KtGameActivity's first level through GameTestBase's helpers: the tili spent on entry, a
 * wrong and a right tile order, running out of tili, and a tip taken by ad. Each test starts the
 * game directly with mtype kt after startAgreed, and reads the server's log through lastSent.
 */
package com.lz.localgamecmydr;

import android.widget.ImageView;

import com.lz.localgamecmydr.activity.KtGameActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** KtGameActivity with the extra the home tab's kt entry puts (first level: the picture kt1, 对牛弹琴, 对 given). */
public class KtGameTest extends GameTestBase {

    @Test
    public void aLevelCostsOneKtTili_showsItsPicture_andTakesTheRightTilesOnly() {
        startAgreed();
        KtGameActivity game = startGame(KtGameActivity.class, "kt").get();
        assertEquals("kt", lastSent("deductTili").get("mtype"));
        // The five tili useUpTili would spend, less the one spent on entry, leave 4.
        assertEquals("4", text(game, R.id.tv_tili_count));
        assertEquals("第1关", text(game, R.id.tv_level));
        assertEquals("对___", slots(game));
        waitFor("the picture", () -> ((ImageView) game.findViewById(R.id.iv_ccy)).getDrawable() != null);

        tapTiles(game, "琴弹牛");
        assertEquals("对琴弹牛", slots(game));
        // A wrong order fills every slot. After 2.1 s of the app's clock the taps are cleared back
        // to the given 对, and no level update is sent.
        shadowOf(game.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("对___", slots(game));
        assertNull(lastSent("updateUserLevel"));

        tapTiles(game, "牛弹琴");
        // The right order passes level 1: the update names 第1关 and kt, another tili is spent, and
        // level 2 starts with its own given character.
        waitPlaying("the next level", () -> "第2关".equals(text(game, R.id.tv_level)));
        assertEquals("第1关", lastSent("updateUserLevel").get("level"));
        assertEquals("kt", lastSent("updateUserLevel").get("mtype"));
        assertEquals("3", text(game, R.id.tv_tili_count));
        assertEquals("画___", slots(game));
    }

    @Test
    public void withNoKtTiliLeft_anAdBringsTiliBackAndTheLevelLoads() {
        startAgreed();
        useUpTili("kt");
        KtGameActivity game = startGame(KtGameActivity.class, "kt").get();
        // With every tili spent on the server, the add-tili page shows instead of the level; its
        // VIP button only opens the VIP page.
        assertTrue(shown(game, R.id.fl_add_tili_page));
        assertEquals("体力用完", text(game, R.id.tv_addtili_des));
        tap(game, R.id.fl_add_tili_czvip);
        assertNotNull(vipPageStarted(game));
        // The ad button sends addTili for kt, shows the success toast and loads the level with the
        // counter at 2.
        tap(game, R.id.fl_add_tili_page_getbtn);
        waitFor("the level", () -> shown(game, R.id.ll_level_info));
        assertEquals("体力获取成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("kt", lastSent("addTili").get("mtype"));
        assertEquals("2", text(game, R.id.tv_tili_count));
    }

    @Test
    public void aTipShowsAfterAnAd() {
        startAgreed();
        KtGameActivity game = startGame(KtGameActivity.class, "kt").get();
        tipByAd(game, "对着牛演奏乐器", "ts_kt");
    }
}
