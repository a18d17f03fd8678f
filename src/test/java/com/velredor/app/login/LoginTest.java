/*
 * Drives the launcher's login screen and checks which activity each path leads to. The paths are
 * the login button, the keyboard's done action, the live form check, the guest path and the
 * recovery link. open builds the screen and types both fields, so the screen's checks have already
 * run when a test acts. next turns the next started intent into a class name and is also used by
 * the other test classes in this package. Tests that need the server wait on the activity
 * finishing, or on a toast, before asserting.
 */
package com.velredor.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.velredor.app.R;
import com.velredor.app.ServerTest;
import com.velredor.app.ui.jointeam.JoinTeamActivity;
import com.velredor.app.ui.login.LoginActivity;
import com.velredor.app.ui.main.MainActivity;
import com.velredor.app.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The launcher: log in, the form check, skipping registration and the password recovery. */
public class LoginTest extends ServerTest {

    /**
     * Typing into both fields triggers the screen's checks. The formIsCheckedWhileTyping test
     * relies on this, since it reads field errors straight after open.
     */
    private static LoginActivity open(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.username, email);
        type(activity, R.id.password, password);
        return activity;
    }

    /**
     * Returns the class name of the next activity the given one started, or null if there is none.
     * getNextStartedActivity removes the intent it returns, so two calls report two different
     * starts.
     */
    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void loginButtonSendsUserWithoutTeamToJoinTeam() {
        signUp("solo@login.test");
        LoginActivity activity = open("solo@login.test", "secret1");
        activity.findViewById(R.id.login).performClick();
        waitUntil(activity::isFinishing);
        // A user without a team is sent to the join-team screen rather than to MainActivity.
        assertEquals(JoinTeamActivity.class.getName(), next(activity));
    }

    @Test
    public void doneKeySendsUserInTeamToMain() {
        signUpInTeam("member@login.test", "LOGINTEAM");
        LoginActivity activity = open("member@login.test", "secret1");
        ((EditText) activity.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The done action on the password field logs in just as the button does. A user already in
        // a team goes straight to MainActivity.
        waitUntil(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), next(activity));
    }

    @Test
    public void wrongPasswordShowsLoginFailed() {
        signUp("wrong@login.test");
        // Accounts from signUp log in with secret1 in the other tests, so secret2 is refused here.
        LoginActivity activity = open("wrong@login.test", "secret2");
        activity.findViewById(R.id.login).performClick();
        String failed = activity.getString(R.string.login_failed);
        // A failed login shows only a toast. The test waits for that text, then checks the screen
        // stays open.
        waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void formIsCheckedWhileTyping() {
        LoginActivity activity = open("ann@", "secret1");
        EditText username = activity.findViewById(R.id.username);
        EditText password = activity.findViewById(R.id.password);
        // A username with nothing after the @ gets the invalid-username error, and the login
        // button stays disabled.
        assertEquals(activity.getString(R.string.invalid_username), username.getError().toString());
        assertFalse(activity.findViewById(R.id.login).isEnabled());
        username.setText("ann@lee.test");
        password.setText("12345");
        // The check rejects the five-character 12345 and accepts 123456 just below, so six
        // characters is the shortest accepted password.
        assertEquals(activity.getString(R.string.invalid_password), password.getError().toString());
        assertFalse(activity.findViewById(R.id.login).isEnabled());
        password.setText("123456");
        assertTrue(activity.findViewById(R.id.login).isEnabled());
    }

    @Test
    public void skipRegistrationSignsInAGuestAndOpensMain() {
        LoginActivity activity = open("", "");
        activity.findViewById(R.id.tv_skip_registration).performClick();
        // peekNextStartedActivity leaves the intent in place, so next can still read it
        // afterwards. The guest path is waited on by the recorded start rather than by finishing.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), next(activity));
        // A guest is stored with an empty email.
        assertEquals("", Utils.Companion.getUser().getEmail());
    }

    @Test
    public void recoverOpensTheRecoveryAddress() {
        LoginActivity activity = open("", "");
        activity.findViewById(R.id.tv_recover).performClick();
        // The recovery link starts a view intent at once with no server call, so the check needs
        // no waiting.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://app.example/password-recovery/", intent.getDataString());
    }
}
