/*
 * Starts whichever activity the package manager's launch intent names and lets the main looper and
 * network run for three seconds. It then renders the window into target/screen.png and prints
 * every shown text. When a dialog is showing, its window is painted centred over a dimmed copy of
 * the screen, and its texts are listed after a separator. The server and the singleton reset come
 * from AppTestBase.
 */
package com.lz.localgamecmydr;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the tests): runs the app from the manifest's launcher against the
 * game-server stand-in, lets startup run, writes target/screen.png and prints the visible texts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class is loaded by name so no launcher is hard-coded; asSubclass throws if the named
        // class isn't an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and visible before the three-second settle.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        settle(3000);

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size as laid out by setup.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        StringBuilder texts = new StringBuilder();
        collect(screen, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Black at alpha 120 of 255 darkens the screen beneath. The dialog is then drawn
            // centred: a 1080x1920 screen and a 900x600 dialog give a translation of (90, 660).
            canvas.drawARGB(120, 0, 0, 0);
            canvas.save();
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
            texts.append("-- dialog --\n");
            collect(window, texts);
        }
        File out = new File("target/screen.png");
        // mkdirs creates target/ when missing; the path is relative to the working directory.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen: " + out.getAbsolutePath() + "\n" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not shown is skipped with its whole subtree, since isShown is false when
        // it or any ancestor isn't VISIBLE. Texts are gathered depth-first in child order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
