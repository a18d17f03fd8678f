/*
 * Smoke-tests the app's start under Robolectric. It resolves the launcher activity from the
 * package's launch intent, runs it through full setup, prints a text dump of the shown TextViews
 * and asserts that the username, password and login views are on screen. The dump also serves as
 * the assertion message, so a failure shows what the screen held. describe walks the view tree
 * depth first, and the server comes from the server.url property.
 */
package com.velredor.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velredor.stub.HorseServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: opens the manifest's launcher activity against the server at -Dserver.url (or a
 * stand-in of its own) and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsTheLoginForm() throws Exception {
        // A HorseServer starts here only when server.url is unset. The finally block then stops it
        // and clears the property; a URL given from outside is left untouched.
        HorseServer own = System.getProperty("server.url") == null ? new HorseServer(0) : null;
        if (own != null) System.setProperty("server.url", own.url());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The class name comes from the manifest's launcher entry, so the test follows
            // whichever activity the manifest marks as launcher.
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            StringBuilder screen = new StringBuilder(launcher.getSimpleName()).append('\n');
            describe(activity.getWindow().getDecorView(), screen);
            System.out.print(screen);
            assertTrue(screen.toString(), activity.findViewById(R.id.username).isShown()
                    && activity.findViewById(R.id.password).isShown()
                    && activity.findViewById(R.id.login).isShown());
        } finally {
            if (own != null) {
                own.stop();
                System.clearProperty("server.url");
            }
        }
    }

    private static void describe(View view, StringBuilder out) {
        // A hidden view ends the walk for its whole subtree, because the ViewGroup branch below is
        // never reached.
        if (!view.isShown()) return;
        // TextView subclasses such as buttons and edit fields are matched too. An empty text falls
        // back to the hint, so an empty EditText with id username prints "EditText username: "
        // followed by its hint.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A view without an id gets an empty name, since asking Resources for the entry name
            // of NO_ID throws.
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            out.append(view.getClass().getSimpleName()).append(' ').append(id).append(": ")
                    .append(text.getText().length() > 0 ? text.getText() : text.getHint()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
