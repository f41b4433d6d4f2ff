/*
 * Plays the brain-teaser game NjjzwGameActivity, opened from the home tab's entry, and checks how
 * stamina gates revealing an answer. Spending is kept in the prefs under the njjzw_answer scene as
 * a daily count with the time of spending, plus a separate bonus count. Tests preset these before
 * opening the game and read the remaining count shown in iv_answer_cnt. An answer can be revealed
 * with stamina, a VIP purchase result or an ad. Moving on sends one level update and loads the
 * next question.
 */
package com.lz.localgamecmydr;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.localgamecmydr.activity.CzVipActivity;
import com.lz.localgamecmydr.activity.IndexActivity;
import com.lz.localgamecmydr.activity.NjjzwGameActivity;
import com.lz.localgamecmydr.utils.db.DbService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NjjzwGameTest extends AppTestBase {
    /**
     * This is the prefs scene under which this game's stamina spending is stored.
     */
    private static final String SCENE = "njjzw_answer";

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the brain teaser from the home tab's entry, as a user does, and waits for its level. */
    private static NjjzwGameActivity openFromHome(String level) {
        IndexActivity index = startAgreed().get();
        index.findViewById(R.id.fl_njjzw).performClick();
        Intent intent = shadowOf(index).getNextStartedActivity();
        NjjzwGameActivity game = Robolectric.buildActivity(NjjzwGameActivity.class, intent).setup().get();
        waitForLevel(game, level);
        return game;
    }

    /**
     * A level counts as loaded when the title matches and either the reveal button or the
     * no-stamina area shows, since each level shows one of the two.
     */
    private static void waitForLevel(NjjzwGameActivity game, String level) {
        waitFor(level, () -> level.equals(text(game, R.id.tv_level)) && shown(game, R.id.ll_level_info)
                && (shown(game, R.id.fl_answer_btn) || shown(game, R.id.fl_no_answer_area)));
    }

    private static void tap(Activity activity, int id) {
        // The 600 ms sleep clears AntiShake's window before every tap.
        SystemClock.sleep(600);
        settle(0);
        activity.findViewById(id).performClick();
        settle(100);
    }

    /** The next button takes a tap only 1.5 s after the last one. */
    private static void next(NjjzwGameActivity game, String level) {
        // Together with the 600 ms in tap, this puts 1.6 s between taps, past the 1.5 s the next
        // button needs.
        SystemClock.sleep(1000);
        settle(0);
        tap(game, R.id.tv_next);
        waitForLevel(game, level);
    }

    private static void assertAnswerShown(NjjzwGameActivity game, String tips) {
        waitFor("the answer", () -> shown(game, R.id.fl_answer) && shown(game, R.id.iv_sc));
        assertEquals(tips, text(game, R.id.tv_tips));
        assertEquals(View.GONE, game.findViewById(R.id.fl_answer_btn).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.fl_no_answer_area).getVisibility());
    }

    @Test
    public void revealingSpendsOneStamina_nextLoadsTheNextLevel_collectAndUncollect() {
        NjjzwGameActivity game = openFromHome("第1关");
        assertEquals("什么东西越洗越脏？", text(game, R.id.tv_question));
        // 5 at the start is three daily reveals plus two bonus ones, none of them spent yet.
        assertEquals("5", text(game, R.id.iv_answer_cnt));

        tap(game, R.id.fl_answer_btn);
        assertAnswerShown(game, "水（洗过东西的水会变脏）");

        tap(game, R.id.iv_sc);
        // Collecting writes to the local database and swaps the icon to mydq_sc, and both are
        // waited for.
        waitFor("collected", () -> DbService.getInstance().queryCollectMyCnt(game) == 1
                && shadowOf(((ImageView) game.findViewById(R.id.iv_sc)).getDrawable()).getCreatedFromResId() == R.mipmap.mydq_sc);
        assertEquals("什么东西越洗越脏？", DbService.getInstance().queryAllCollectMy(game).get(0).getMimian());
        tap(game, R.id.iv_sc);
        waitFor("uncollected", () -> DbService.getInstance().queryCollectMyCnt(game) == 0);

        int updates = sent("/miyu.ashx", "updateUserLevel");
        next(game, "第2关");
        // Moving on sends exactly one level update.
        assertEquals(updates + 1, sent("/miyu.ashx", "updateUserLevel"));
        assertEquals("什么路最窄？", text(game, R.id.tv_question));
        // 4 here is 5 minus the one reveal on level one.
        assertEquals("4", text(game, R.id.iv_answer_cnt));
        assertEquals(View.GONE, game.findViewById(R.id.fl_answer).getVisibility());
    }

    @Test
    public void withNoStaminaLeft_aPurchaseOrAnAdRevealsTheAnswer_andTheAdGivesStaminaBack() {
        // Today's three plus the two bonus reveals are used up.
        prefs().setSpendNewPersonTiLiCnt(SCENE, 2);
        prefs().setSpendTiLiCnt(SCENE, 3);
        prefs().setSpentTiliTime(SCENE, System.currentTimeMillis());
        NjjzwGameActivity game = openFromHome("第1关");
        assertTrue(shown(game, R.id.fl_no_answer_area));
        assertEquals(View.GONE, game.findViewById(R.id.fl_answer_btn).getVisibility());

        tap(game, R.id.fl_czvip);
        ShadowActivity.IntentForResult vip = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(CzVipActivity.class.getName(), vip.intent.getComponent().getClassName());
        // The purchase is played by handing back RESULT_OK with paysuccess set to true, and that
        // reveals the current answer.
        shadowOf(game).receiveResult(vip.intent, Activity.RESULT_OK, new Intent().putExtra("paysuccess", true));
        assertAnswerShown(game, "水（洗过东西的水会变脏）");

        next(game, "第2关");
        assertTrue(shown(game, R.id.fl_no_answer_area));
        tap(game, R.id.fl_see_ad);
        assertAnswerShown(game, "冤家路窄");

        next(game, "第3关");
        // After the ad gave stamina back, level three offers the reveal button again, with 2 left.
        assertTrue(shown(game, R.id.fl_answer_btn));
        assertEquals("2", text(game, R.id.iv_answer_cnt));
    }

    @Test
    public void yesterdaysSpendingIsResetButTheBonusIsNot() {
        prefs().setSpendNewPersonTiLiCnt(SCENE, 2);
        prefs().setSpendTiLiCnt(SCENE, 3);
        // The spend time is a full day back, so the 3 daily reveals count as yesterday's and
        // reset. The 2 bonus reveals stay spent, leaving 3.
        prefs().setSpentTiliTime(SCENE, System.currentTimeMillis() - 24 * 3600 * 1000L);
        NjjzwGameActivity game = openFromHome("第1关");
        assertTrue(shown(game, R.id.fl_answer_btn));
        assertEquals("3", text(game, R.id.iv_answer_cnt));
    }
}
