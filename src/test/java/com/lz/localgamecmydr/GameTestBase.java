package com.lz.localgamecmydr;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lz.localgamecmydr.activity.CzVipActivity;
import com.lz.localgamecmydr.activity.IndexActivity;
import com.lz.localgamecmydr.utils.HTTPUtils.HttpUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Request;
import server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game screens as a user plays them: entered from the home tab, the slots of ll_midi filled by
 * tapping the tiles of fl_bottom_grid_container.
 */
public abstract class GameTestBase extends AppTestBase {

    /** Taps a view of the home tab and starts the screen it asks for, as Android would. */
    protected static <T extends Activity> ActivityController<T> enterFromHome(ActivityController<IndexActivity> index, int viewId, Class<T> gameClass) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        index.get().findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(index.get()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return startGame(gameClass, intent.getStringExtra("mtype"));
    }

    /** Starts a game screen with the extra the home tab's entries put, and waits for its first level or page. */
    protected static <T extends Activity> ActivityController<T> startGame(Class<T> gameClass, String mtype) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), gameClass).putExtra("mtype", mtype);
        ActivityController<T> game = Robolectric.buildActivity(gameClass, intent).setup();
        waitFor("the level or a page", () -> shown(game.get(), R.id.ll_level_info) || shown(game.get(), R.id.fl_froce_vip_page)
                || shown(game.get(), R.id.fl_tongguan_page) || shown(game.get(), R.id.fl_add_tili_page));
        return game;
    }

    /** Like waitFor, with the app's clock running along, for what the screen does after a delay. */
    protected static void waitPlaying(String what, Callable<Boolean> condition) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** The characters shown in the answer slots, a blank as '_'. */
    protected static String slots(Activity game) {
        StringBuilder text = new StringBuilder();
        ViewGroup row = game.findViewById(R.id.ll_midi);
        for (int i = 0; i < row.getChildCount(); i++) {
            CharSequence c = ((TextView) row.getChildAt(i).findViewById(R.id.tv_grid)).getText();
            text.append(c.length() == 0 ? "_" : c);
        }
        return text.toString();
    }

    /** The characters of the tiles still offered, in screen order. */
    protected static String tiles(Activity game) {
        StringBuilder text = new StringBuilder();
        ViewGroup pool = game.findViewById(R.id.fl_bottom_grid_container);
        for (int i = 0; i < pool.getChildCount(); i++) {
            TextView tile = pool.getChildAt(i).findViewById(R.id.tv_grid);
            if (tile.getVisibility() == View.VISIBLE) {
                text.append(tile.getText());
            }
        }
        return text.toString();
    }

    /** Taps, for each character, a shown tile that carries it. The looper is not run after the last tap, so its marks can be seen. */
    protected static void tapTiles(Activity game, String chars) {
        ViewGroup pool = game.findViewById(R.id.fl_bottom_grid_container);
        next:
        for (char c : chars.toCharArray()) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < pool.getChildCount(); i++) {
                TextView tile = pool.getChildAt(i).findViewById(R.id.tv_grid);
                if (tile.getVisibility() == View.VISIBLE && tile.getText().toString().equals("" + c)) {
                    pool.getChildAt(i).findViewById(R.id.rl_grid).performClick();
                    continue next;
                }
            }
            fail("no tile " + c + " in " + tiles(game));
        }
    }

    /** Taps a button of the screen, past the taps the anti-shake would drop. */
    protected static void tap(Activity activity, int viewId) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    /** The fields of the current user's latest request with that action, or null. */
    protected static Map<String, String> lastSent(String action) {
        Map<String, String> last = null;
        synchronized (server.requests) {
            for (GameServer.Request r : server.requests) {
                if (action.equals(r.fields.get("action")) && prefs().getUserid().equals(r.fields.get("userid"))) {
                    last = r.fields;
                }
            }
        }
        return last;
    }

    /** The VIP page the screen opened for its result, or null. */
    protected static Intent vipPageStarted(Activity game) {
        ShadowActivity.IntentForResult buy = shadowOf(game).getNextStartedActivityForResult();
        if (buy == null) {
            return null;
        }
        assertEquals(CzVipActivity.class.getName(), buy.intent.getComponent().getClassName());
        assertEquals(10001, buy.requestCode);
        return buy.intent;
    }

    /** Plays the payment that only a test may make succeed: the user is a VIP and the VIP page answers paid. */
    protected static void pay(Activity game) {
        Intent buy = vipPageStarted(game);
        assertNotNull("no VIP page", buy);
        prefs().setIsWxLogin(true);
        prefs().setIsVip(true);
        shadowOf(game).receiveResult(buy, Activity.RESULT_OK, new Intent().putExtra("paysuccess", true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static boolean shown(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** Plays the user's earlier games on the server through the app's own HttpUtil, e.g. levels passed elsewhere. */
    protected static void post(String path, String... fields) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            params.put(fields[i], fields[i + 1]);
        }
        boolean[] done = new boolean[1];
        HttpUtil.getInstance().postFormRequest(RuntimeEnvironment.getApplication(), "http://server.example/" + path, params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) {
                done[0] = true;
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                fail(e.toString());
            }
        });
        waitFor(path, () -> done[0]);
    }

    /** Spends on the server all five of the user's tili for that game type. */
    protected static void useUpTili(String mtype) {
        for (int i = 0; i < 5; i++) {
            post("/miniapp/com/tili.ashx", "action", "deductTili", "mtype", mtype);
        }
    }

    /** Opens the tip chooser, takes the tip by ad and checks the tip shown and the ad report under that scene. */
    protected static void tipByAd(Activity game, String tip, String scene) {
        tap(game, R.id.fl_tishi_btn);
        assertTrue(shown(game, R.id.fl_select_tishi_page));
        assertFalse(shown(game, R.id.fl_tips));
        shadowOf(game.getMainLooper()).idleFor(Duration.ofMillis(600));
        game.findViewById(R.id.fl_select_tishi_page_getbtn).performClick();
        // The ad plays; the tip shows for 5 s. Answers posted before the ad's (the picture, the heart) run first.
        for (int i = 0; i < 20 && shown(game, R.id.fl_select_tishi_page); i++) {
            shadowOf(game.getMainLooper()).runOneTask();
        }
        assertFalse(shown(game, R.id.fl_select_tishi_page));
        assertTrue(shown(game, R.id.fl_tips));
        assertEquals(tip, text(game, R.id.tv_tips));
        waitFor("the ad reported", () -> lastSent("addAdAction") != null && scene.equals(lastSent("addAdAction").get("scene")));
    }
}
