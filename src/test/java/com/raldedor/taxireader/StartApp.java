/*
 * Runs the dashboard activity under Robolectric with native graphics against a local TaxiServer.
 * It then prints the visible texts of the window's view tree and draws that tree into a PNG. The
 * server's addresses go into static WebServices fields, which every later request reads.
 */
package com.raldedor.taxireader;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldedor.serverutility.WebServices;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.TaxiServer;

/**
 * The start command (README): the app in its host, Robolectric, against the web-service stand-in.
 * Prints the texts of the first screen and writes target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The static endpoints are replaced before the activity is built, so the requests made
        // during setup already reach this server.
        TaxiServer server = TaxiServer.start(0);
        WebServices.url = server.url();
        WebServices.mapAPI = server.mapApi();
        TaxiDriverDashboard activity = Robolectric.buildActivity(TaxiDriverDashboard.class).setup().get();
        // Twenty rounds of running queued main-looper tasks, with 50 ms pauses between them, give
        // work on other threads about one second to post results to the main thread; anything
        // posted after the last round is not run.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        print(root);
        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screen.png");
        server.stop();
    }

    /**
     * Walks depth first, in child order, and skips a view that is not VISIBLE together with all
     * its children. A TextView prints its text, or its hint when the text is empty, after its
     * simple class name: an empty field with hint "User" prints "[EditText] User".
     */
    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("[" + view.getClass().getSimpleName() + "] " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
