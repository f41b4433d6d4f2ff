/*
 * Drives IndexActivity's first start through the consent dialog under Robolectric. Agreeing leads
 * to registration and the three home tabs. A later start skips the dialog and logs in
 * automatically as the same user, and three refusals finish the activity without fetching the app
 * config. Request counts read before an action are compared after it, so each check sees only the
 * requests that action caused.
 */
package com.lz.localgamecmydr;

import android.app.Dialog;
import android.support.v4.app.Fragment;

import com.lz.localgamecmydr.activity.IndexActivity;
import com.lz.localgamecmydr.fragment.BaseLazyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    /**
     * True only when exactly three BaseLazyFragment instances are attached, which is how the tests
     * tell that the home tabs have loaded; two or four both give false.
     */
    private static boolean tabsShown(IndexActivity activity) {
        int tabs = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseLazyFragment) {
                tabs++;
            }
        }
        return tabs == 3;
    }

    @Test
    public void newUserAgreesAndRegisters_thenTheNextStartLogsInWithoutTheDialog() {
        ActivityController<IndexActivity> first = Robolectric.buildActivity(IndexActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tapInDialog("同意");
        waitFor("registered and tabs shown", () -> tabsShown(first.get()) && !prefs().getUserid().isEmpty());
        assertTrue(prefs().getHasShowysxy());
        String userid = prefs().getUserid();
        first.pause().stop().destroy();

        Dialog before = ShadowDialog.getLatestDialog();
        int autoLogins = sent("/AutoLogin.ashx", null);
        ActivityController<IndexActivity> second = Robolectric.buildActivity(IndexActivity.class).setup();
        // Compares identity, not equality: if the second start showed any dialog at all, the
        // latest dialog would be a new object.
        assertTrue(before == ShadowDialog.getLatestDialog());
        waitFor("auto-login and tabs shown", () -> tabsShown(second.get()) && sent("/AutoLogin.ashx", null) > autoLogins);
        assertEquals(userid, prefs().getUserid());
    }

    @Test
    public void disagreeingThreeTimesQuits() {
        // Taken before the activity starts, so an equal count at the end proves that quitting sent
        // no /appConfig.ashx request.
        int configs = sent("/appConfig.ashx", null);
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        tapInDialog("不同意");
        tapInDialog("仍不同意");
        tapInDialog("退出应用");
        settle(200);
        assertTrue(controller.get().isFinishing());
        assertFalse(prefs().getHasShowysxy());
        assertEquals(configs, sent("/appConfig.ashx", null));
    }
}
