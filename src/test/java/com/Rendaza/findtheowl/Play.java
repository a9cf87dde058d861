/*
 * Steps through MyActivity the way a player would and reports the screen after every step, using
 * simulated looper time instead of real waiting. A wait token advances the clock; any other token
 * names a view id whose view is clicked on whichever window is on top. say then prints one line
 * with the visible texts of the activity, of any showing dialog, and of a toast that has not been
 * reported yet. Finally it draws the activity window, with any dialog on top, into one bitmap.
 */
package com.Rendaza.findtheowl;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: Robolectric hosts MyActivity as a phone would, the taps come from -Dtaps
 * (view id names, owl, wait:MS), each prints what the screen says, and the end writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    /**
     * Remembered so each toast is printed once, not again on every later step.
     */
    private Toast lastToast;

    @Test
    public void play() throws Exception {
        Activity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        say(activity, "launch");
        // An unset property splits into a single empty token, which only prints a line.
        for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
            if (tap.startsWith("wait:")) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(tap.substring(5))));
            } else if (!tap.isEmpty()) {
                // Resource lookup returns 0 for an unknown name, which the next line rejects.
                int id = tap.equals("owl") ? 212125 : activity.getResources().getIdentifier(tap, "id", activity.getPackageName());
                if (id == 0) throw new IllegalArgumentException("unknown id name: " + tap);
                // Searching the top window lets a dialog's buttons be found while it shows.
                View view = screen(activity).findViewById(id);
                if (view == null) throw new IllegalStateException("no view " + tap + " on the screen");
                view.performClick();
                shadowOf(getMainLooper()).idle();
            }
            say(activity, tap);
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // The dialog window is painted over the activity's at the same origin.
        if (screen(activity) != decor) screen(activity).draw(canvas);
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // The showing dialog's window, else the activity's.
    private View screen(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private void say(Activity activity, String tap) {
        StringBuilder line = new StringBuilder(tap + ":");
        texts(activity.getWindow().getDecorView(), line);
        if (screen(activity) != activity.getWindow().getDecorView()) texts(screen(activity), line.append(" | dialog:"));
        Toast toast = ShadowToast.getLatestToast();
        // Reference comparison: a toast counts as new only if it is a different object from the
        // last one seen.
        if (toast != null && toast != lastToast) line.append(" | toast: ").append(((TextView) toast.getView()).getText());
        lastToast = toast;
        // Newlines in texts are flattened so each step prints exactly one line.
        System.out.println(line.toString().replace('\n', ' '));
    }

    private void texts(View view, StringBuilder line) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) line.append(" [").append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), line);
        }
    }
}
