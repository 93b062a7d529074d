/*
 * start launches the first screen and then loops. Each pass settles, advances the clock 5000 ms,
 * settles again and records the screen with show, then moves on only if the app has queued another
 * activity. show prints the screen's class, the texts collect gathers and any toast, then draws
 * the decor view into a PNG named by the screen's order and class.
 */
package com.bridania.uu.fitness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start (README): starts the stub server, launches the manifest's launcher activity the
 * way Android does, and follows the screens the app itself opens until one waits for the user.
 * Prints each screen's activity and visible texts and writes its screenshot to target/screens/.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends Harness {

    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity screen = launch();
        for (int n = 1; screen != null; n++) {
            settle();
            // The 5000 ms advance between two settles lets work the screen posts with a delay run
            // before the screen is recorded.
            advance(5000);
            settle();
            show(n, screen, dir);
            // peek leaves the queue as it is, and next() runs only when an activity is queued; a
            // screen that waits for the user ends the loop.
            screen = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null ? null : next();
        }
    }

    private static void show(int n, Activity screen, File dir) throws Exception {
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        System.out.println("Screen " + n + ": " + screen.getClass().getName());
        System.out.println("  texts: " + texts);
        if (toast() != null) {
            System.out.println("  toast: " + toast());
        }
        // Math.max(1, …) keeps the bitmap at least 1 by 1, since createBitmap rejects a zero width
        // or height from a view with no size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The number leads the name, so the files sort in the order the screens appeared, for
        // example 2-MainActivity.png.
        File file = new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("  screenshot: " + file.getPath());
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not shown is skipped together with everything under it, so only visible
        // texts are listed.
        if (!view.isShown()) {
            return;
        }
        // Any TextView subclass, buttons included, adds its text, but only when that text is not
        // empty.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
