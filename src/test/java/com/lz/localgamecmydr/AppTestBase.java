package com.lz.localgamecmydr;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lz.localgamecmydr.activity.IndexActivity;
import com.lz.localgamecmydr.utils.CacheUtis.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import server.GameServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the game-server stand-in on 127.0.0.1 (system property lz.server).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static GameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new GameServer();
            server.start();
        }
        System.setProperty("lz.server", server.baseUrl());
    }

    /** The app's singletons outlive one test's application: start each test from a fresh process state. */
    @Before
    public void resetSingletons() throws Exception {
        for (String name : new String[]{"utils.AppManager", "utils.DialogUtil", "utils.db.DbService",
                "utils.CollectionUtils", "utils.FloatShowDialog"}) {
            Class<?> clz = Class.forName("com.lz.localgamecmydr." + name);
            for (Field f : clz.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == clz) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper, letting the server's answers come in, until the condition holds (10 s at most). */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            } catch (Exception e) {
                throw new AssertionError(what, e);
            }
        }
        StringBuilder paths = new StringBuilder();
        synchronized (server.requests) {
            for (GameServer.Request r : server.requests) {
                paths.append(' ').append(r.path).append(':').append(r.fields.get("action"));
            }
        }
        fail("timed out waiting for: " + what + "; the server got" + paths);
    }

    /** Lets the main looper and the network settle for a while. */
    protected static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many requests the server got on a path ending so, with that action (null: any). */
    protected static int sent(String pathEnd, String action) {
        int n = 0;
        synchronized (server.requests) {
            for (GameServer.Request r : server.requests) {
                if (r.path.endsWith(pathEnd) && (action == null || action.equals(r.fields.get("action")))) {
                    n++;
                }
            }
        }
        return n;
    }

    /** A field of the latest request on a path ending so with that action, or null. */
    protected static String lastField(String pathEnd, String action, String key) {
        String value = null;
        synchronized (server.requests) {
            for (GameServer.Request r : server.requests) {
                if (r.path.endsWith(pathEnd) && action.equals(r.fields.get("action"))) {
                    value = r.fields.get(key);
                }
            }
        }
        return value;
    }

    /** Lays the list out and returns the row shown at that adapter position. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    protected static SharedPreferencesUtil prefs() {
        return SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Finds a shown view under root whose text is exactly text, or null. */
    protected static View findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown view with that text (or its clickable parent) in the latest dialog. */
    protected static void tapInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = dialog == null ? null : findText(dialog.getWindow().getDecorView(), text);
        tapTextView(v, text);
    }

    /** Taps the shown view with that text (or its clickable parent) on the activity's screen. */
    protected static void tapText(Activity activity, String text) {
        tapTextView(findText(activity.getWindow().getDecorView(), text), text);
    }

    private static void tapTextView(View v, String text) {
        if (v == null) {
            fail("no view shows \"" + text + "\"");
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher activity as a new user who agrees to the privacy dialog, and waits for the tabs. */
    protected static ActivityController<IndexActivity> startAgreed() {
        prefs().setHasShowysxy(true);
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        waitFor("the tabs after login", () -> controller.get().findViewById(R.id.ll_splashad).getVisibility() == View.GONE
                && !prefs().getUserid().isEmpty());
        settle(300);
        return controller;
    }
}
