package com.velredor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velredor.app.data.PreferenceManager;
import com.velredor.app.data.model.PostCreateTeam;
import com.velredor.app.data.model.PostJoinTeam;
import com.velredor.app.data.model.User;
import com.velredor.app.data.post.UserRegister;
import com.velredor.app.network.HorseApi;
import com.velredor.app.network.NetworkModule;
import com.velredor.app.util.Utils;
import com.velredor.stub.HorseServer;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Base of the tests that reach the server: a stand-in server per test class, the app pointed at it,
 * and signed-in users made through the app's own HorseApi.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    /**
     * One server serves every test of the class and keeps earlier tests' data, so each test signs
     * up with its own email.
     */
    protected static HorseServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new HorseServer(0);
        // Set before any test builds the app's network objects.
        System.setProperty("server.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        // Clearing the property lets the next class start its own server.
        server.stop();
        System.clearProperty("server.url");
    }

    /** PreferenceManager.instance outlives Robolectric's app of each test: start with nothing stored. */
    @Before
    public void forgetStoredUser() {
        PreferenceManager.Companion.getInstance().setUserData("{}");
        PreferenceManager.Companion.getInstance().setBearerKey("");
        PreferenceManager.Companion.getInstance().savePremiumStatus(false);
    }

    /** Idles the main looper until the condition holds (answers arrive on RxJava's io thread). */
    protected static void waitUntil(BooleanSupplier condition) {
        // Gives up after ten seconds, checking about every 10 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idles first, because answers posted to the main looper only run when it is idled.
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("still not so after 10 s");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Registers Ann Lee (password "secret1") and stores user and token as the app's register does. */
    protected static User signUp(String email) {
        // blockingFirst waits for the reply on this thread.
        JsonObject reply = api().postRegister(new UserRegister("Ann", "Lee", email, "secret1")).blockingFirst();
        JsonObject document = reply.getAsJsonObject("document");
        // Stored under the same keys the app's register uses: the reply's document as user data
        // and access_token as the bearer.
        PreferenceManager.Companion.getInstance().setUserData(document.toString());
        PreferenceManager.Companion.getInstance().setBearerKey(reply.get("access_token").getAsString());
        return new Gson().fromJson(document, User.class);
    }

    /** Signs up, then creates the team and joins it; the stored user carries its team_id. */
    protected static User signUpInTeam(String email, String teamName) {
        User user = signUp(email);
        // The new team's id comes back as the document of the create reply.
        String teamId = api().createTeam(bearer(), new PostCreateTeam(user.getId(), teamName)).blockingFirst().getDocument();
        api().joinTeam(bearer(), new PostJoinTeam(user.getId(), teamId)).blockingFirst();
        // The stored user was written before the team existed, so the team id is set on it and
        // stored again.
        user.setTeam_id(teamId);
        Utils.Companion.setUser(user);
        return user;
    }

    protected static HorseApi api() {
        // Built through the app's own network module, so requests go through the same setup the
        // app uses.
        return NetworkModule.providePostApi$app_release(NetworkModule.provideRetrofitInterface$app_release());
    }

    protected static String bearer() {
        return Utils.Companion.getBearer();
    }

    protected static void idle() {
        // Runs the tasks already due on the main looper; delayed ones stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idles so that the click's posted work runs before the next step.
        idle();
    }

    /** The row at the adapter position, laid out so that its holder knows its position. */
    protected static View row(RecyclerView list, int position) {
        // A RecyclerView makes no rows until it is laid out. It is 1080 px wide with an unbounded
        // height, so rows far down still get laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // Throws a NullPointerException if no row holds that position.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Presses a button of the dialog on screen. */
    protected static void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        idle();
    }
}
