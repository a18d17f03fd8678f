/*
 * Drives the registration screen and checks which activity follows and what user is stored. It
 * covers opening the screen from the login screen, the five fields and their checks, and the guest
 * path. fill writes all five fields in a fixed order and presses register, so each call is one
 * complete attempt; error reads back a field's error text. The field-check test runs four bad
 * forms on one activity, then makes sure none of them finished the screen or started anything.
 */
package com.velredor.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.velredor.app.R;
import com.velredor.app.ServerTest;
import com.velredor.app.ui.jointeam.JoinTeamActivity;
import com.velredor.app.ui.login.LoginActivity;
import com.velredor.app.ui.register.RegisterActivity;
import com.velredor.app.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

/** RegisterActivity: an account, its field checks and skipping registration. */
public class RegisterTest extends ServerTest {

    private static RegisterActivity open() {
        return Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    /**
     * values must hold at least five entries, matched by position to first name, last name, email,
     * password and confirmation. Fewer entries throw ArrayIndexOutOfBoundsException.
     */
    private static void fill(RegisterActivity activity, String... values) {
        int[] ids = {R.id.et_first_name, R.id.et_last_name, R.id.et_email, R.id.et_password, R.id.et_confirm_password};
        for (int i = 0; i < ids.length; i++) ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        activity.findViewById(R.id.btn_register_user).performClick();
    }

    /**
     * Returns null when the field has no error, so a missing error fails the equality check
     * against the expected message.
     */
    private static String error(RegisterActivity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void registerFromLoginCreatesTheAccountAndOpensJoinTeam() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        // The registration screen is built from the very intent the login screen started, so it
        // receives whatever that intent carries.
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        fill(activity, "Bea", "Moss", "bea@register.test", "secret1", "secret1");
        waitUntil(activity::isFinishing);
        assertEquals(JoinTeamActivity.class.getName(), LoginTest.next(activity));
        // A successful registration stores the new user, whose email is the one typed into the
        // form.
        assertEquals("bea@register.test", Utils.Companion.getUser().getEmail());
    }

    @Test
    public void fieldChecksStopTheRegistration() {
        RegisterActivity activity = open();
        // Each attempt breaks one field and keeps the others valid, so only that field's error is
        // checked. The four cases are an empty first name, an email with no @, a five-character
        // password, and a confirmation that differs.
        fill(activity, "", "Moss", "bea@register.test", "secret1", "secret1");
        assertEquals(activity.getString(R.string.empty_field), error(activity, R.id.et_first_name));
        fill(activity, "Bea", "Moss", "bea-at-register", "secret1", "secret1");
        assertEquals(activity.getString(R.string.error_invalid_email), error(activity, R.id.et_email));
        fill(activity, "Bea", "Moss", "bea@register.test", "12345", "12345");
        assertEquals(activity.getString(R.string.password_too_small), error(activity, R.id.et_password));
        fill(activity, "Bea", "Moss", "bea@register.test", "secret1", "secret2");
        assertEquals(activity.getString(R.string.password_match_error_msg), error(activity, R.id.et_confirm_password));
        // Queued work from the four clicks is run by idle first. Any registration that had gone
        // through would then show up as finishing or as a started activity.
        idle();
        assertFalse(activity.isFinishing());
        assertNull(LoginTest.next(activity));
    }

    @Test
    public void skipRegistrationSendsTheGuestToJoinTeam() {
        RegisterActivity activity = open();
        // Skipping here leads to the join-team screen, whereas skipping on the login screen opens
        // MainActivity.
        activity.findViewById(R.id.tv_skip_registration).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(JoinTeamActivity.class.getName(), LoginTest.next(activity));
    }
}
