/*
 * Checks IndexActivity's home tab: today's riddle and its ad-gated answer, yesterday's riddle
 * float, the banner, the header, the VIP button and the locked game entries. Each test starts
 * through startWithRiddle, taps views and reads the intents Robolectric records as started. When a
 * test crosses into another screen, it either builds that screen from the recorded intent or hands
 * a result back with receiveResult. Values kept through prefs() carry today's answer across a
 * restart and hold the login and VIP flags the tests set. Server request counts are taken before
 * an action, so each check needs only a rise.
 */
package com.lz.localgamecmydr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.localgamecmydr.activity.CzVipActivity;
import com.lz.localgamecmydr.activity.IndexActivity;
import com.lz.localgamecmydr.activity.KtGameActivity;
import com.lz.localgamecmydr.activity.NjjzwGameActivity;
import com.lz.localgamecmydr.activity.ZhuTiGameActivity;
import com.lz.localgamecmydr.wxapi.WXEntryActivity;
import com.next.easynavigation.view.EasyNavigationBar;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTabTest extends AppTestBase {

    private static boolean shown(Activity activity, int id) {
        // A view counts as shown only if it is in the activity and VISIBLE; a view removed from
        // the tree gives false instead of a null error.
        View v = activity.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Started, with today's riddle on the home tab. */
    private static ActivityController<IndexActivity> startWithRiddle() {
        ActivityController<IndexActivity> controller = startAgreed();
        // The wait ends only when the question text is non-empty and the yesterday link is
        // visible.
        waitFor("today's riddle", () -> !text(controller.get(), R.id.tv_mryc_question).isEmpty()
                && shown(controller.get(), R.id.tv_yesterday_miyu));
        return controller;
    }

    private static Intent nextStarted(Activity activity) {
        // Takes the next recorded intent off Robolectric's list, so two calls in a row return
        // different intents, and null once the list is empty.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void todaysAnswerShowsAfterTheAd_andStaysShownOnTheNextStartThatDay() {
        ActivityController<IndexActivity> first = startWithRiddle();
        IndexActivity activity = first.get();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_today_answer).getVisibility());
        // The ad-report count is taken first, so the later check needs only a rise whatever was
        // sent before.
        int adReports = sent("/adtongji.ashx", null);
        activity.findViewById(R.id.ll_today_anwser_ad).performClick();
        waitFor("the answer after the ad", () -> shown(activity, R.id.tv_today_answer));
        assertTrue(text(activity, R.id.tv_today_answer).startsWith("谜底："));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_today_anwser_ad).getVisibility());
        waitFor("the ad reported", () -> sent("/adtongji.ashx", null) > adReports);
        String answer = text(activity, R.id.tv_today_answer);
        // The first activity is torn down fully before a second one starts, so the answer the
        // second shows can only come from what was stored that day.
        first.pause().stop().destroy();

        IndexActivity second = startWithRiddle().get();
        assertTrue(shown(second, R.id.tv_today_answer));
        assertEquals(answer, text(second, R.id.tv_today_answer));
        assertEquals(View.GONE, second.findViewById(R.id.ll_today_anwser_ad).getVisibility());
    }

    @Test
    public void yesterdaysRiddleFloatShowsItsAnswer_andClosesOnTap() {
        IndexActivity activity = startWithRiddle().get();
        activity.findViewById(R.id.tv_yesterday_miyu).performClick();
        View floatPage = activity.findViewById(R.id.fl_float_page);
        assertNotNull(floatPage);
        assertTrue(!text(activity, R.id.tv_yesterday_question).isEmpty());
        String answer = text(activity, R.id.tv_midi_answer);
        // The float's answer must not be the one today's answer ends with, which tells yesterday's
        // riddle from today's.
        assertTrue(!answer.isEmpty() && !text(activity, R.id.tv_today_answer).endsWith(answer));
        floatPage.performClick();
        // Tapping the float removes it from the view tree rather than hiding it, so findViewById
        // gives null.
        assertNull(activity.findViewById(R.id.fl_float_page));
    }

    @Test
    public void bannerOpensItsGame() {
        IndexActivity activity = startWithRiddle().get();
        waitFor("the banner", () -> shown(activity, R.id.iv_zhuti_banner));
        activity.findViewById(R.id.iv_zhuti_banner).performClick();
        Intent intent = nextStarted(activity);
        assertEquals(ZhuTiGameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("xccm", intent.getStringExtra("mtype"));
    }

    @Test
    public void headerOpensTheMineTab_andTheVipButtonOpensThePurchasePage() {
        ActivityController<IndexActivity> controller = startWithRiddle();
        IndexActivity activity = controller.get();
        activity.findViewById(R.id.iv_czvip_btn).performClick();
        ShadowActivity.IntentForResult vip = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CzVipActivity.class.getName(), vip.intent.getComponent().getClassName());
        // 10001 is the same request code the VIP entries in the other tests are checked against.
        assertEquals(10001, vip.requestCode);

        activity.findViewById(R.id.fl_head).performClick();
        // The header starts an intent back to IndexActivity. Delivering it with newIntent switches
        // the same activity to position 2 of the navigation bar, where the default avatar and the
        // vip_sg icon show before login.
        controller.newIntent(nextStarted(activity));
        EasyNavigationBar bar = activity.findViewById(R.id.navigationBar);
        assertEquals(2, bar.getCurrentPosition());
        assertEquals(R.mipmap.head_default, resOf(activity, R.id.iv_head));
        assertEquals(R.mipmap.vip_sg, resOf(activity, R.id.iv_vip_icon));

        // WeChat logs the user in (the test plays WeChat's part); VIP is stored but the server no longer confirms it.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "home-header";
        // Only create() is run before onResp receives an ERR_OK response, as WeChat's answer would
        // arrive.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        waitFor("the WeChat login", () -> prefs().getIsWxLogin());
        prefs().setIsVip(true);
        activity.findViewById(R.id.rl_menu_index).performClick();
        // Tapping the home menu makes the page reload. The wait ends when the avatar has left the
        // default and the stored VIP flag has been cleared by the server's answer, so the icon
        // stays vip_sg.
        waitFor("the avatar and the server's VIP answer", () -> resOf(activity, R.id.iv_head) != R.mipmap.head_default
                && !prefs().getIsVip());
        assertEquals(R.mipmap.vip_sg, resOf(activity, R.id.iv_vip_icon));
    }

    private static int resOf(Activity activity, int id) {
        Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        // Returns the resource id the drawable was created from, or 0 when the ImageView has none,
        // so the result can be compared with R.mipmap ids.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    private static ShadowActivity.IntentForResult vipPageOpened(Activity activity) {
        ShadowActivity.IntentForResult vip = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CzVipActivity.class.getName(), vip.intent.getComponent().getClassName());
        assertEquals(10001, vip.requestCode);
        return vip;
    }

    private static void assertOpened(Activity activity, Class<?> game, String mtype) {
        // Pops the next started intent and fails with "no game opened" when there is none;
        // otherwise checks both its target class and its mtype extra.
        Intent intent = nextStarted(activity);
        assertNotNull("no game opened", intent);
        assertEquals(game.getName(), intent.getComponent().getClassName());
        assertEquals(mtype, intent.getStringExtra("mtype"));
    }

    @Test
    public void aTypeOneLockOffersAdOrVip_theAdUnlocksAndEnters_anOpenGameEntersAtOnce() {
        IndexActivity activity = startWithRiddle().get();
        // An open game starts at once, carrying its mtype.
        activity.findViewById(R.id.fl_njjzw).performClick();
        assertOpened(activity, NjjzwGameActivity.class, "njjzw");

        // kt starts locked: its lock icon shows, and a tap starts nothing but opens
        // fl_unlock_page.
        assertTrue(shown(activity, R.id.iv_kt_suo));
        activity.findViewById(R.id.fl_kt).performClick();
        assertNull(nextStarted(activity));
        View unlock = activity.findViewById(R.id.fl_unlock_page);
        // The unlock page's VIP button opens the VIP page and removes the unlock page from the
        // tree.
        unlock.findViewById(R.id.fl_czvip).performClick();
        vipPageOpened(activity);
        assertNull(activity.findViewById(R.id.fl_unlock_page));

        // Lets 600 ms of the app's clock pass before fl_kt is tapped again, as GameTestBase's tap
        // does for the anti-shake.
        SystemClock.sleep(600);
        activity.findViewById(R.id.fl_kt).performClick();
        // The ad path is judged done when one more addTili request has been sent and the next
        // started intent targets KtGameActivity.
        int adds = sent("/tili.ashx", "addTili");
        activity.findViewById(R.id.fl_unlock_page).findViewById(R.id.fl_getbtn).performClick();
        // The VIP page's intent stays on Robolectric's started list, so wait for the game's own.
        waitFor("the game after the ad", () -> sent("/tili.ashx", "addTili") > adds && shadowOf(activity).peekNextStartedActivity()
                .getComponent().getClassName().equals(KtGameActivity.class.getName()));
        assertOpened(activity, KtGameActivity.class, "kt");
        // After the ad the lock icon is gone, and a later tap enters the game directly.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_kt_suo).getVisibility());

        SystemClock.sleep(600);
        activity.findViewById(R.id.fl_kt).performClick();
        assertOpened(activity, KtGameActivity.class, "kt");
    }

    @Test
    public void aTypeTwoLockOpensTheVipPage_andAPurchaseEntersTheGame() {
        IndexActivity activity = startWithRiddle().get();
        // The server marks the picture game members-only.
        activity.getUnLockBean("kt").setLocktype("2");
        activity.findViewById(R.id.fl_kt).performClick();
        ShadowActivity.IntentForResult vip = vipPageOpened(activity);
        assertNull(activity.findViewById(R.id.fl_unlock_page));

        // A RESULT_OK carrying paysuccess true, handed back as the VIP page's result, opens the
        // game and removes the lock icon.
        shadowOf(activity).receiveResult(vip.intent, Activity.RESULT_OK, new Intent().putExtra("paysuccess", true));
        assertOpened(activity, KtGameActivity.class, "kt");
        assertEquals(View.GONE, activity.findViewById(R.id.iv_kt_suo).getVisibility());
    }
}
