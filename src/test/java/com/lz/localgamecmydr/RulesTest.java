/*
 * Checks behaviour the screens rely on. HttpUtil must deliver success and failure callbacks on the
 * main thread and survive a callback that throws. AntiShake must drop a quick repeat on one view
 * but pass a nested click on another. The zh game's stamina countdown must tick and ask for
 * stamina again at zero. SoundPoolUtil must still play after a first game screen has been
 * destroyed. Requests go to the host named by the lz.server property, which one test points at a
 * closed port and then restores.
 */
package com.lz.localgamecmydr;

import android.media.SoundPool;
import android.os.Looper;
import android.view.View;

import com.lz.localgamecmydr.activity.AccountActivity;
import com.lz.localgamecmydr.activity.IndexActivity;
import com.lz.localgamecmydr.activity.ZHGameActivity;
import com.lz.localgamecmydr.utils.HTTPUtils.HttpUtil;
import com.lz.localgamecmydr.utils.LitteGameUtils.SoundPoolUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the screens rest on: HttpUtil's callbacks, AntiShake per view, the stamina countdown
 * and the game sounds after a game screen has released them.
 */
public class RulesTest extends GameTestBase {

    /** What a callback saw: the thread it ran on and what it got. */
    private static class Seen implements HttpUtil.DataCallBack {
        /**
         * thread also serves as the done flag that the waits poll.
         */
        Thread thread;
        String result;
        IOException failure;

        @Override
        public void requestSuccess(String result) throws Exception {
            this.thread = Thread.currentThread();
            this.result = result;
            // Throwing after recording means the test passes only if HttpUtil keeps the exception
            // from escaping the main looper.
            throw new IllegalStateException("a callback that throws");
        }

        @Override
        public void requestFailure(Request request, IOException e) {
            this.thread = Thread.currentThread();
            this.failure = e;
        }
    }

    @Test
    public void httpCallbacksRunOnTheMainThread_aThrowingOneIsContained_andAClosedPortFails() throws Exception {
        // The code's own host is replaced by lz.server's.
        Seen answer = new Seen();
        HttpUtil.getInstance().postFormRequest(RuntimeEnvironment.getApplication(),
                "https://app.example//webservice/base/UserReg.ashx", null, "", answer);
        waitFor("the answer", () -> answer.thread != null);
        assertEquals(Looper.getMainLooper().getThread(), answer.thread);
        assertTrue(answer.result.contains("\"userid\""));

        int port;
        // Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
        // there, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Seen failed = new Seen();
        System.setProperty("lz.server", "http://127.0.0.1:" + port);
        try {
            HttpUtil.getInstance().postFormRequest(RuntimeEnvironment.getApplication(),
                    "https://app.example//webservice/base/UserReg.ashx", null, "", failed);
            waitFor("the failure", () -> failed.thread != null);
        } finally {
            // Restoring the property in finally lets later tests reach the test server even if the
            // wait fails.
            System.setProperty("lz.server", server.baseUrl());
        }
        assertEquals(Looper.getMainLooper().getThread(), failed.thread);
        assertNotNull(failed.failure);
        // result stays null because the failure path never calls requestSuccess.
        assertNull(failed.result);
    }

    @Test
    public void antiShakeDropsAFastRepeatOfOneView_butANestedClickOnAnotherViewPasses() {
        ActivityController<IndexActivity> index = startAgreed();
        View mine = MineTabTest.openMine(index);
        // Setting the flag directly sends the header tap down the logged-in path without a WeChat
        // login.
        prefs().setIsWxLogin(true);
        // A logged-in header tap clicks the profile entry in turn, which opens the account page.
        View head = mine.findViewById(R.id.ll_head_click_area);
        // This tap clicks the profile entry at once, and that nested click passes because
        // AntiShake keeps its time per view.
        head.performClick();
        ShadowActivity.IntentForResult account = shadowOf(index.get()).getNextStartedActivityForResult();
        assertEquals(AccountActivity.class.getName(), account.intent.getComponent().getClassName());
        head.performClick();
        // An immediate second tap on the head is dropped, so no activity is started.
        assertNull(shadowOf(index.get()).getNextStartedActivityForResult());
        MineTabTest.tapAgain(head);
        assertNotNull(shadowOf(index.get()).getNextStartedActivityForResult());
    }

    @Test
    public void theStaminaCountdownTicks_andAtZeroAsksForStaminaAgain() {
        startAgreed();
        ActivityController<ZHGameActivity> game = startGame(ZHGameActivity.class, "zh");
        // The level cost one point, so the time to the next one counts down.
        waitFor("the countdown", () -> text(game.get(), R.id.tv_tili_time_cutdown).matches("0[45]:\\d\\d"));
        String before = text(game.get(), R.id.tv_tili_time_cutdown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(before, text(game.get(), R.id.tv_tili_time_cutdown));
        int asks = sent("/tili.ashx", "getTili");
        // Idling 310 s of looper time runs the countdown on, and reaching zero shows up as a new
        // getTili request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(310));
        waitFor("stamina asked for again", () -> sent("/tili.ashx", "getTili") > asks);
    }

    @Test
    public void aGameScreenAfterAnotherOneReleasedTheSoundsStillPlaysThem() throws Exception {
        startAgreed();
        ActivityController<ZHGameActivity> first = startGame(ZHGameActivity.class, "zh");
        tapTiles(first.get(), tiles(first.get()).substring(0, 1));
        // Destroying the first screen is the release the second screen must survive.
        first.pause().stop().destroy();

        ActivityController<ZHGameActivity> second = startGame(ZHGameActivity.class, "zh");
        tapTiles(second.get(), tiles(second.get()).substring(0, 1));
        // The pool is read by reflection from the singleton, so the check is on the same pool the
        // second screen played through.
        Field pool = SoundPoolUtil.class.getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        SoundPool sounds = (SoundPool) pool.get(SoundPoolUtil.getInstance());
        // The fill_char sound being played after the tile tap shows the pool still works after the
        // first screen's release.
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.fill_char));
    }
}
