/*
 * Exercises the breeder list, details, add and edit form, and a breeder's mare list end to end.
 * Records are created straight through HorseApi, and screens are built with Robolectric. Each
 * activity the app starts is read from the shadow's queue and then built by hand from that intent.
 * Results go back through receiveResult. The static fields shown and lastOpened carry the current
 * MainActivity controller and the details request between helpers. So main() must run before
 * away(), back() or openDetails, and openDetails must run before a result is returned under
 * lastOpened. The public helpers are reused by the broodmare tests.
 */
package com.velredor.app.breeder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velredor.app.R;
import com.velredor.app.ServerTest;
import com.velredor.app.data.PreferenceManager;
import com.velredor.app.data.model.Breeder;
import com.velredor.app.data.model.Broodmare;
import com.velredor.app.data.model.User;
import com.velredor.app.ui.breeder.BreederDetailsActivity;
import com.velredor.app.ui.breeder.BreederListFragment;
import com.velredor.app.ui.breeder.BreederMareActivity;
import com.velredor.app.ui.breeder.addbreeder.AddBreederActivity;
import com.velredor.app.ui.broodmare.details.BroodMareDetailsActivity;
import com.velredor.app.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** The breeder screens (home tab 3), driven from their views through the app to the stand-in server. */
public class BreederScreensTest extends ServerTest {

    /**
     * Two breeders belong to the member's team but have another owner, while the member's own
     * breeder sits in a different team. Expecting only the first two shows that, with a team, the
     * list goes by team id and not by owner.
     */
    @Test
    public void listsTheTeamsBreedersElseTheUsersOwnAndSearchesByName() {
        User member = signUpInTeam("team@breeders.test", "Farm");
        addBreeder("999", member.getTeam_id(), "Rossi");
        addBreeder("999", member.getTeam_id(), "Russo");
        addBreeder(member.getId(), "77", "Ferrari");
        BreederListFragment tab = breederTab(main());
        // The load answers on another thread, so the list is polled until it holds exactly these
        // names in this order.
        waitUntil(() -> names(tab).equals(List.of("Rossi", "Russo")));
        // The typed "ro" keeps the name that begins with a capital R and drops the other, so the
        // filter ignores case.
        type(tab.requireView(), R.id.et_breeder_search, "ro");
        waitUntil(() -> names(tab).equals(List.of("Rossi")));

        // signUp overwrites the stored user, so the next MainActivity sees a user without a team
        // and lists the breeders that user owns.
        User solo = signUp("solo@breeders.test");
        addBreeder(solo.getId(), "", "Verdi");
        BreederListFragment own = breederTab(main());
        waitUntil(() -> names(own).equals(List.of("Verdi")));
    }

    @Test
    public void aFailedLoadShowsTheServerError() {
        // Replacing the stored token after signing up makes the list request fail. The screen must
        // then show the serevr_error string.
        signUp("stale@breeders.test");
        PreferenceManager.Companion.getInstance().setBearerKey("stale");
        BreederListFragment tab = breederTab(main());
        TextView error = tab.requireView().findViewById(R.id.tv_error_message);
        // The error view appears only once the failed answer arrives, so its visibility is polled.
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(tab.getString(R.string.serevr_error), error.getText().toString());
    }

    @Test
    public void detailsShowTheBreederAndCallOrMailThroughTheirApps() {
        User user = signUp("details@breeders.test");
        // Posted directly with every field filled, so the details screen below can be checked
        // field by field.
        api().addBreeder(bearer(), new Breeder(-1, user.getId(), "", "Rossi", "Via Roma 1", "50100", "Firenze",
                "IT", "0551234", "rossi@farm.it", "IT123", "Anna", "3331234", "anna@farm.it")).blockingFirst();
        MainActivity main = main();
        BreederDetailsActivity details = openDetails(main, breederTab(main), 0);
        assertEquals("Rossi", text(details, R.id.tv_name));
        // The first address field stands on its own line, followed by the next three fields joined
        // with ", ".
        assertEquals("Via Roma 1\n50100, Firenze, IT", text(details, R.id.tv_address));
        assertEquals("Tel 0551234", text(details, R.id.tv_telephone));

        // The three arrays are read by index: each button must start an intent with that action
        // and data. The second call and mail buttons use the later phone and mail fields. The map
        // query is the tv_address text percent-encoded, with the line break as %0A, each comma as
        // %2C and each space as %20.
        int[] buttons = {R.id.iv_call, R.id.iv_email, R.id.iv_call2, R.id.iv_email2, R.id.iv_map};
        String[] actions = {Intent.ACTION_DIAL, Intent.ACTION_SENDTO, Intent.ACTION_DIAL, Intent.ACTION_SENDTO, Intent.ACTION_VIEW};
        String[] targets = {"tel:0551234", "mailto:rossi@farm.it", "tel:3331234", "mailto:anna@farm.it",
                "http://maps.google.co.in/maps?q=Via%20Roma%201%0A50100%2C%20Firenze%2C%20IT"};
        for (int i = 0; i < buttons.length; i++) {
            details.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own click started.
            Intent started = shadowOf(details).getNextStartedActivity();
            assertEquals(actions[i], started.getAction());
            assertEquals(targets[i], started.getDataString());
        }
    }

    @Test
    public void addingThenEditingABreederReloadsTheList() {
        signUp("add@breeders.test");
        MainActivity main = main();
        BreederListFragment tab = breederTab(main);
        // The add button starts the form for a result. The captured intent is used both to build
        // the form and to route its result back to main.
        tab.requireView().findViewById(R.id.btn_add_breeder).performClick();
        IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        // main is paused and stopped before the form is created, as on a device, so the reload on
        // return has to go through back().
        away();
        AddBreederActivity form = Robolectric.buildActivity(AddBreederActivity.class, add.intent).setup().get();
        // Saving with an empty name must only set the empty_field error on the name field and keep
        // the form open.
        form.findViewById(R.id.btn_save_breeder).performClick();
        assertEquals(form.getString(R.string.empty_field), ((EditText) form.findViewById(R.id.et_breeder_name)).getError());
        type(form, R.id.et_breeder_name, "Neri");
        type(form, R.id.et_phone, "0557777");
        // The result reaches main while it is stopped. back() then restarts and resumes it, and
        // the list reloads to show the new breeder.
        finishWithResult(main, add, form, R.id.btn_save_breeder);
        back();
        waitUntil(() -> names(tab).equals(List.of("Neri")));

        BreederDetailsActivity details = openDetails(main, tab, 0);
        // The details screen's edit button, whose id is btn_edit_mare, starts AddBreederActivity
        // for a result. The form comes prefilled from the breeder, as the phone check shows.
        details.findViewById(R.id.btn_edit_mare).performClick();
        IntentForResult edit = shadowOf(details).getNextStartedActivityForResult();
        AddBreederActivity editor = Robolectric.buildActivity(AddBreederActivity.class, edit.intent).setup().get();
        assertEquals("0557777", text(editor, R.id.et_phone));
        type(editor, R.id.et_breeder_name, "Neri Bros");
        // Here the caller is the details screen, which must show the new name straight away.
        finishWithResult(details, edit, editor, R.id.btn_save_breeder);
        assertEquals("Neri Bros", text(details, R.id.tv_name));
        // The details screen is finished by hand, and its result code, without data, goes to main
        // under the intent that openDetails recorded.
        details.finish();
        shadowOf(main).receiveResult(lastOpened, shadowOf(details).getResultCode(), null);
        back();
        waitUntil(() -> names(tab).equals(List.of("Neri Bros")));
    }

    @Test
    public void deletingABreederAsksFirstThenReloadsTheList() {
        // Of the two breeders, row 1 is the second one added; only the first must remain after the
        // delete.
        User user = signUp("delete@breeders.test");
        addBreeder(user.getId(), "", "Bianchi");
        addBreeder(user.getId(), "", "Gallo");
        MainActivity main = main();
        BreederListFragment tab = breederTab(main);
        BreederDetailsActivity details = openDetails(main, tab, 1);
        // Delete opens a confirmation dialog. The details screen finishes only after the positive
        // button is pressed and the delete answers.
        details.findViewById(R.id.btn_delete_breeder).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polled, because the delete's answer comes back asynchronously.
        waitUntil(details::isFinishing);
        shadowOf(main).receiveResult(lastOpened, shadowOf(details).getResultCode(), null);
        back();
        waitUntil(() -> names(tab).equals(List.of("Bianchi")));
    }

    @Test
    public void deletingOnTheEmptyScreenOfAMareWithoutBreederDoesNothing() {
        signUp("nobreeder@breeders.test");
        // The cast makes Java choose the Serializable overload of putExtra, which stores an
        // explicit null for breeder_id; a bare null would match several overloads.
        Intent open = new Intent().putExtra("breeder_id", (Integer) null).putExtra("view_only", true);
        BreederDetailsActivity details = Robolectric.buildActivity(BreederDetailsActivity.class, open).setup().get();
        // Even with no breeder the delete button is visible, and confirming must leave the screen
        // open.
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_delete_breeder).getVisibility());
        details.findViewById(R.id.btn_delete_breeder).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the confirmation posted before checking that the screen is still open.
        idle();
        assertFalse(details.isFinishing());
    }

    @Test
    public void aBreedersMaresAreListedSearchedAndOpened() {
        User user = signUp("mares@breeders.test");
        // addBreeder returns the new ids, which tie each mare below to its breeder.
        int rossi = addBreeder(user.getId(), "", "Rossi");
        int gallo = addBreeder(user.getId(), "", "Gallo");
        addMare(user.getId(), "0", rossi, "Bella");
        addMare(user.getId(), "0", rossi, "Stella");
        addMare(user.getId(), "0", gallo, "Luna");
        // Only id, owner, team and name are set. The mare list opened from here must show only the
        // two mares posted with this id.
        Intent open = new Intent().putExtra("breeder", new Breeder(rossi, user.getId(), "", "Rossi",
                null, null, null, null, null, null, null, null, null, null));
        BreederDetailsActivity details = Robolectric.buildActivity(BreederDetailsActivity.class, open).setup().get();
        // The owned-mares button uses a plain startActivity, so the intent is read with
        // getNextStartedActivity.
        details.findViewById(R.id.btn_owned_mares).performClick();
        Intent list = shadowOf(details).getNextStartedActivity();
        BreederMareActivity mares = Robolectric.buildActivity(BreederMareActivity.class, list).setup().get();
        RecyclerView recycler = mares.findViewById(R.id.recycler_female_horse);
        waitUntil(() -> rows(recycler).equals(List.of("Bella", "Stella")));
        // The typed "st" keeps only the name starting with "St", so this search ignores case as
        // well.
        type(mares, R.id.et_broodmare_search, "st");
        waitUntil(() -> rows(recycler).equals(List.of("Stella")));
        // Tapping the remaining row opens the mare's details, with the mare as a Parcelable under
        // "broodmare".
        recycler.getChildAt(0).performClick();
        Intent opened = shadowOf(mares).getNextStartedActivity();
        assertEquals(BroodMareDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Stella", opened.<Broodmare>getParcelableExtra("broodmare").getName());
    }

    // --- shared with the broodmare tests ---

    public static int addBreeder(String owner, String teamId, String name) {
        // Posts a breeder with id -1, country "IT" and no other details, then reads the new id
        // from the reply's document field. A document that is not numeric throws
        // NumberFormatException.
        return Integer.parseInt(api().addBreeder(bearer(), new Breeder(-1, owner, teamId, name, null, null, null,
                "IT", null, null, null, null, null, null)).blockingFirst().get("document").getAsString());
    }

    /**
     * Builds a mare with fixed other fields, birth year "2015" among them. Id -1 serves for
     * posting a new mare, and a server id serves for opening an existing one.
     */
    public static Broodmare mare(int id, String owner, String teamId, Integer breeder, String name, String state) {
        return new Broodmare(id, owner, teamId, breeder, "", name, "2015", "Arab", "bb", null, null, null, null, "",
                state, null);
    }

    public static int addMare(String owner, String teamId, Integer breeder, String name) {
        // New mares get the reprod_state_maiden state, and the id is read from the document field
        // as in addBreeder.
        return Integer.parseInt(api().addBroodmare(bearer(), mare(-1, owner, teamId, breeder, name, "reprod_state_maiden"))
                .blockingFirst().get("document").getAsString());
    }

    public static MainActivity main() {
        // The controller replaces any earlier one in shown, so away() and back() act on the most
        // recent MainActivity.
        shown = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = shown.get();
        View root = main.getWindow().getDecorView();
        // Measuring and laying out the window at 480x800 gives the lists a height to lay out rows
        // in before anything is clicked.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // Runs the work posted to the main looper during setup.
        idle();
        return main;
    }

    public static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        // Searches only the activity's own fragment list, not nested child fragments, and returns
        // the first fragment of the type. If none matches, it throws AssertionError.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The names the list shows, laid out so that its rows can be clicked. */
    public static List<String> rows(RecyclerView recycler) {
        // Layout at 480x800 binds the rows. Only children laid out within that height are read, so
        // a long list yields just its visible rows.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Breeder rows and mare rows both name their text view tv_horse_name.
            names.add(text(recycler.getChildAt(i), R.id.tv_horse_name));
        }
        return names;
    }

    /** Saves the form started for a result, waits for it to close and hands its result back. */
    public static void finishWithResult(Activity caller, IntentForResult started, Activity form, int save) {
        // Saves, then waits, because the form finishes only after the server answers.
        form.findViewById(save).performClick();
        waitUntil(form::isFinishing);
        // The result goes back under the intent that started the form, so the caller matches its
        // own request; idle then lets the caller handle it.
        shadowOf(caller).receiveResult(started.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        idle();
    }

    /**
     * Intent of the details screen that openDetails last started for a result; receiveResult uses
     * it to match main's request.
     */
    private static Intent lastOpened;
    private static ActivityController<MainActivity> shown;

    /** The list's activity under a screen it opened: paused and stopped, as on a device. */
    private static void away() {
        // Leaves main in the stopped state that result delivery and restart expect.
        shown.pause().stop();
    }

    /** Back on top: started again, when a result waiting for it arrives, then resumed. */
    private static void back() {
        // restart brings main back through start before resume, and idle then runs the reload this
        // triggers.
        shown.restart().resume();
        idle();
    }

    private static BreederListFragment breederTab(MainActivity main) {
        // tab_3 shows the breeder tab, and the fragment is looked up right after the click.
        main.findViewById(R.id.tab_3).performClick();
        return fragment(main, BreederListFragment.class);
    }

    private static List<String> names(BreederListFragment tab) {
        // The breeder list's rows, read with the same layout helper as the mare lists.
        return rows(tab.requireView().findViewById(R.id.recycler_farm));
    }

    /** Taps the row and opens the details screen it asks for. */
    private static BreederDetailsActivity openDetails(MainActivity main, BreederListFragment tab, int row) {
        RecyclerView recycler = tab.requireView().findViewById(R.id.recycler_farm);
        // Waits until the row index exists; row 1, for example, needs two rows laid out.
        waitUntil(() -> rows(recycler).size() > row);
        recycler.getChildAt(row).performClick();
        // Stored in lastOpened so tests can later hand the details result back to main for this
        // request.
        lastOpened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BreederDetailsActivity.class.getName(), lastOpened.getComponent().getClassName());
        // main is stopped before the details screen is built, as when a real screen covers it.
        away();
        return Robolectric.buildActivity(BreederDetailsActivity.class, lastOpened).setup().get();
    }
}
