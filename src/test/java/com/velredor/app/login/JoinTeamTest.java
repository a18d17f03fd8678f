/*
 * Drives the team-joining screen through its buttons and checks two things: which activity it
 * leads to, and what team id ends up on the stored user. Each test signs up a fresh user first, so
 * the screen opens for that user. submit and joinAs build on open. joinAs is how a test proves
 * that a team exists: a second user joins it by code and must get the same team id. The tests
 * share no fields, and state passes between steps only through the stored user read with Utils.
 */
package com.velredor.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.velredor.app.R;
import com.velredor.app.ServerTest;
import com.velredor.app.data.model.User;
import com.velredor.app.ui.jointeam.JoinTeamActivity;
import com.velredor.app.ui.main.MainActivity;
import com.velredor.app.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** JoinTeamActivity: join by code, create by name, the default team, skipping, an unknown team. */
public class JoinTeamTest extends ServerTest {

    /**
     * Runs the activity through its full Robolectric lifecycle, so its views exist and can be
     * typed into and clicked as soon as this returns.
     */
    private static JoinTeamActivity open() {
        return Robolectric.buildActivity(JoinTeamActivity.class).setup().get();
    }

    /** Clicks the button with the team code or name typed, and waits for MainActivity. */
    private static JoinTeamActivity submit(int button, String team) {
        JoinTeamActivity activity = open();
        type(activity, R.id.et_team_id, team);
        activity.findViewById(button).performClick();
        // The screen finishes only after the server has answered. Waiting for isFinishing
        // therefore makes the next-activity check and the stored team id read below meaningful.
        waitUntil(activity::isFinishing);
        // LoginTest.next consumes the started intent. A second call on the same activity would see
        // the following start, or null.
        assertEquals(MainActivity.class.getName(), LoginTest.next(activity));
        return activity;
    }

    /** A new user joins the team by its code and returns the team id now stored with the user. */
    private static String joinAs(String email, String team) {
        signUp(email);
        submit(R.id.btn_join_team, team);
        // Read after submit has returned, that is, after the screen finished and the stored user
        // was updated with the joined team.
        return Utils.Companion.getUser().getTeam_id();
    }

    @Test
    public void joinByCodeStoresTheTeam() {
        // The owner's team is made with code STABLE1. A second user joining with that code must
        // end up with the very same team id.
        String teamId = signUpInTeam("owner@join.test", "STABLE1").getTeam_id();
        assertEquals(teamId, joinAs("rider@join.test", "STABLE1"));
    }

    @Test
    public void createByNameMakesATeamOthersJoin() {
        signUp("maker@join.test");
        submit(R.id.btn_create_team, "NEWSTABLE");
        String teamId = Utils.Companion.getUser().getTeam_id();
        // Creating by name must give the maker a non-empty team id. The next assertion checks that
        // the same name then works as a join code for another user.
        assertFalse(teamId.isEmpty());
        assertEquals(teamId, joinAs("second@join.test", "NEWSTABLE"));
    }

    @Test
    public void noTeamCreatesTheDefaultTeam() {
        User user = signUp("ann@join.test");
        JoinTeamActivity activity = open();
        activity.findViewById(R.id.tv_no_team).performClick();
        waitUntil(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), LoginTest.next(activity));
        String teamId = Utils.Companion.getUser().getTeam_id();
        // The expected default-team code is a fixed prefix, then the new user's id, then TEAM. An
        // id of 42 would give the prefix followed by 42TEAM. If another user joins with it and
        // gets the same id, the team was created.
        assertEquals(teamId, joinAs("other@join.test", "ANNLEE" + user.getId() + "TEAM"));
    }

    @Test
    public void skipAsksThenOpensMainWithoutTeam() {
        signUp("skip@join.test");
        JoinTeamActivity activity = open();
        activity.findViewById(R.id.tv_skip_join_team).performClick();
        // The skip click only shows a confirmation whose message is checked here. Nothing is
        // started until its positive button is pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.skip_join_team_alert), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive click's follow-up is run by idle before the started activity and the stored
        // user are checked.
        idle();
        assertEquals(MainActivity.class.getName(), LoginTest.next(activity));
        // Skipping leaves the stored user's team id as an empty string, not null.
        assertEquals("", Utils.Companion.getUser().getTeam_id());
    }

    @Test
    public void unknownTeamShowsTeamNotFound() {
        signUp("lost@join.test");
        JoinTeamActivity activity = open();
        type(activity, R.id.et_team_id, "NOSUCHTEAM");
        activity.findViewById(R.id.btn_join_team).performClick();
        TextView error = activity.findViewById(R.id.tv_error_message);
        // The error view turns visible only after the server's reply, so the test waits on
        // visibility rather than checking right after the click.
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.team_not_found), error.getText().toString());
        // An unknown code must keep the user on this screen instead of finishing it.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void welcomeColoursTheWholeName() {
        signUp("green@join.test");
        JoinTeamActivity activity = open();
        Spanned text = (Spanned) ((TextView) activity.findViewById(R.id.tv_user_name)).getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // The last foreground-colour span is taken to be the one over the name. Any earlier
        // coloured spans in the welcome text are ignored.
        ForegroundColorSpan name = spans[spans.length - 1];
        assertEquals(activity.getColor(R.color.app_green), name.getForegroundColor());
        // The span must cover the user's whole first and last name, including the space between
        // them, not just part of it.
        assertEquals("Ann Lee", text.subSequence(text.getSpanStart(name), text.getSpanEnd(name)).toString());
    }
}
