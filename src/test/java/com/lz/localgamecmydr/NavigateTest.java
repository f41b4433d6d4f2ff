/*
 * Covers moving around IndexActivity. Tab taps and PageUtils links switch the bottom bar, a token
 * the server rejects sends the app to its login overlay, and two back presses quit. It also checks
 * the opening ad shown when the app returns from the background after its cooldown. A background
 * trip is played by pausing and stopping the controller, idling the main looper for the time away,
 * then restarting and resuming. Started activities are read in order from the application's
 * shadow.
 */
package com.lz.localgamecmydr;

import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.lz.localgamecmydr.activity.IndexActivity;
import com.lz.localgamecmydr.activity.SplashActivity;
import com.lz.localgamecmydr.utils.PageUtils;
import com.next.easynavigation.view.EasyNavigationBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigateTest extends AppTestBase {

    /**
     * Reading the application's shadow sees starts made through any context, and each call removes
     * the intent it returns.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Sends the app to the background for that long, brings it back, and returns the first activity it started. */
    private static Intent awayAndBack(ActivityController<IndexActivity> controller, Duration away) {
        controller.pause().stop();
        // idleFor moves the looper's clock forward, so the time away passes without the test
        // waiting for it.
        shadowOf(Looper.getMainLooper()).idleFor(away);
        controller.restart().resume();
        settle(100);
        return nextStarted();
    }

    @Test
    public void tabsSwitchOnTap_pageLinksAndAnExpiredSessionOpenLogin_backTwiceQuits() {
        ActivityController<IndexActivity> controller = startAgreed();
        IndexActivity activity = controller.get();
        EasyNavigationBar bar = activity.findViewById(R.id.navigationBar);

        // Counting first makes the wait look for a batch requested by this tap.
        int lists = sent("/miyu.ashx", "queryMiyuList");
        activity.findViewById(R.id.rl_menu_my).performClick();
        assertEquals(1, bar.getCurrentPosition());
        waitFor("the riddle tab loads its batch", () -> sent("/miyu.ashx", "queryMiyuList") > lists);

        int counts = sent("/miyu.ashx", "queryUserLevelLj");
        activity.findViewById(R.id.rl_menu_mine).performClick();
        assertEquals(2, bar.getCurrentPosition());
        waitFor("the Mine tab loads its counts", () -> sent("/miyu.ashx", "queryUserLevelLj") > counts);

        activity.findViewById(R.id.rl_menu_index).performClick();
        assertEquals(0, bar.getCurrentPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // selectPage starts an activity rather than switching in place. Handing that intent to the
        // running IndexActivity through newIntent is what moves the bar to the Mine position.
        PageUtils.selectPage(activity, IndexActivity.MENU_MINE, "");
        controller.newIntent(nextStarted());
        assertEquals(2, bar.getCurrentPosition());

        // The server answers -7 to a session it did not issue: the app turns to its login overlay.
        prefs().setToken("not-a-token");
        activity.findViewById(R.id.rl_menu_index).performClick();
        waitFor("a -7 answer sends the app to login", () -> {
            Intent intent = nextStarted();
            // Intents of other types are skipped on each poll until one carries the LOGIN type.
            if (intent != null && PageUtils.LOGIN.equals(intent.getStringExtra("type"))) {
                controller.newIntent(intent);
                return true;
            }
            return false;
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_wx_login_page).getVisibility());
        assertTrue(activity.isShowLogin());

        // The first back press only warns with a toast. The second, with no time advanced between
        // the two, finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    /** The activities read the clock through Robolectric here, so the test can move it past kp_cd_sec. */
    @Test
    @Config(instrumentedPackages = "com.lz.localgamecmydr.activity")
    public void returningToTheForegroundAfterTheCooldownShowsTheOpeningAd() {
        // Android installs the manifest's providers before the app starts; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.lz.localgamecmydr.lifecycle-trojan");
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        ActivityController<IndexActivity> controller = startAgreed();
        // Draining the queue of started intents means awayAndBack can only return something
        // started by the return to the foreground.
        while (nextStarted() != null) {
            // drop what startup started
        }
        // One second away is inside the cooldown, so nothing should be started.
        Intent early = awayAndBack(controller, Duration.ofSeconds(1));
        assertTrue("no ad before kp_cd_sec has passed: " + early, early == null);

        // Sixty seconds away is past the cooldown and starts SplashActivity.
        Intent intent = awayAndBack(controller, Duration.ofSeconds(60));
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());

        int reports = sent("/adtongji.ashx", null);
        ActivityController<SplashActivity> splashController = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        SplashActivity splash = splashController.get();
        // The splash page counts as done once it has finished itself and an ad report has reached
        // the server.
        waitFor("the opening ad plays, is reported and closes its page", () -> splash.isFinishing() && sent("/adtongji.ashx", null) > reports);
        splashController.pause().stop().destroy();

        // Quit and launch again: only the live IndexActivity shows the ad on return.
        controller.get().finish();
        controller.pause().stop().destroy();
        ActivityController<IndexActivity> again = startAgreed();
        while (nextStarted() != null) {
            // drop what the second start started
        }
        int splashes = 0;
        // Every intent started by the return is counted, so a second SplashActivity left over from
        // the finished first IndexActivity would make the total 2.
        for (Intent started = awayAndBack(again, Duration.ofSeconds(60)); started != null; started = nextStarted()) {
            splashes += SplashActivity.class.getName().equals(started.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, splashes);
    }
}
