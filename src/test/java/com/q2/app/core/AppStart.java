/*
 * Runs under Robolectric with native graphics so views really draw. It picks MainActivity or
 * WebActivity by the start system property, launches it through TestApp, waits until the decor
 * view is laid out, prints every visible text and saves the drawn window as a PNG. printTexts
 * walks the view tree depth first, in child order.
 */
package com.q2.app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.ui.WebActivity;
import com.q2.app.core.utils.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README): the stand-in server, then MainActivity from the launcher intent; prints
 * the texts on screen and saves a screenshot to target/start.png. Run with -Dtest=AppStart; with
 * -Dstart=WebActivity it starts the web-login variant and saves target/start-web.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // -Dstart=WebActivity starts the web-login variant instead, whose flow has no native login.
        boolean web = "WebActivity".equals(System.getProperty("start"));
        if (web) {
            // Set before launch so the starting activity reads nativeLogin as false.
            Settings.getInstance().getAllSettings(RuntimeEnvironment.getApplication()).put("nativeLogin", false);
        }
        Class<? extends MainActivity> activity = web ? WebActivity.class : MainActivity.class;
        String file = web ? "target/start-web.png" : "target/start.png";
        // try-with-resources closes the controller when done, even if a step fails.
        try (ActivityController<? extends MainActivity> app = TestApp.launch(activity)) {
            View root = app.get().getWindow().getDecorView();
            // Width stays 0 until the first layout, and createBitmap rejects a zero size.
            TestApp.await(() -> root.getWidth() > 0);
            printTexts(root);
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect.
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        }
    }

    private static void printTexts(View view) {
        // isShown is false if this view or any ancestor is hidden, so a hidden subtree is skipped
        // as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Prints the text, or else the hint in parentheses: an empty field with hint
            // "Username" prints "[<class>] (Username)".
            if (text.length() > 0 || hint != null) {
                System.out.println("[" + view.getClass().getSimpleName() + "] " + (text.length() > 0 ? text : "(" + hint + ")"));
            }
        }
        // Checked separately from TextView, since a view may be either; the recursion visits
        // children in index order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
