/*
 * Tests a broodmare's details screen and each screen its buttons start, each test with its own
 * signed-up user and stored mare. open builds the details screen the way the mare lists do and
 * waits for the pregnancy list and the hidden progress view, so later clicks act on loaded state.
 * click runs the pending work and returns the next activity started for a result. That screen is
 * then built from the captured intent, and its result is handed back with receiveResult.
 * storedMare reads the raw JSON record from the server to check what was saved.
 */
package com.velredor.app.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.JsonObject;
import com.velredor.app.R;
import com.velredor.app.data.model.Breeder;
import com.velredor.app.data.model.Broodmare;
import com.velredor.app.data.model.PregnancyCycle;
import com.velredor.app.data.model.User;
import com.velredor.app.ui.addmare.AddBroodMareActivity;
import com.velredor.app.ui.breeder.BreederDetailsActivity;
import com.velredor.app.ui.broodmare.details.BroodMareDetailsActivity;
import com.velredor.app.ui.broodmare.estrascycle.NewEstrousActivity;
import com.velredor.app.ui.broodmare.pregnancycycle.PregnancyCycleActivity;
import com.velredor.app.ui.broodmare.pregnancycycle.PregnancyCycleViewModel;
import com.velredor.app.ui.broodmare.reproductive.MareReproductiveStateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** A broodmare's details screen and the screens it opens. */
public class BroodMareDetailsTest extends MareFixture {

    /** Opens the details as the mare lists do, and waits until both cycle lists have loaded. */
    private static BroodMareDetailsActivity open(Broodmare mare) {
        Intent intent = new Intent().putExtra("broodmare", mare);
        BroodMareDetailsActivity activity =
                Robolectric.buildActivity(BroodMareDetailsActivity.class, intent).setup().get();
        // The home fragment is found by its "HOME" tag.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("HOME");
        // Passing the fragment as the owner returns the view model kept in that fragment's store,
        // so the wait sees the list the fragment itself loads.
        PregnancyCycleViewModel pregnancies = new ViewModelProvider(fragment).get(PregnancyCycleViewModel.class);
        waitUntil(() -> pregnancies.getPregnancyCycleList().getValue() != null
                && activity.findViewById(R.id.rl_progress).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * idle() runs the pending main-looper work so the start is recorded.
     * getNextStartedActivityForResult consumes it and returns null if nothing was started.
     */
    private static IntentForResult click(Activity activity, int button) {
        activity.findViewById(button).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Reads the first record only; each test's user owns exactly one mare.
     */
    private static JsonObject storedMare(User user) {
        return api().getBroodmareByOwner(bearer(), user.getId()).blockingFirst()
                .getAsJsonObject("document").getAsJsonArray("records").get(0).getAsJsonObject();
    }

    @Test
    public void showsTheMareAndItsBreederViewOnly() {
        User user = signUp("details@test.org");
        Breeder farm = new Breeder(0, user.getId(), "", "Green Farm", "Road 1", "1000", "Town", "NL",
                "123", "farm@test.org", "VAT1", "Jo", "456", "jo@test.org");
        // The reply's "document" field holds the new id as a string, which is parsed to an int.
        int breederId = Integer.parseInt(id(api().addBreeder(bearer(), farm).blockingFirst()));
        BroodMareDetailsActivity activity = open(addMare(user, breederId, "reprod_state_maiden"));

        assertEquals("Bella", text(activity, R.id.txtTitle));
        assertEquals("Bella", text(activity, R.id.tv_horse_name));
        // Six fields joined with spaces. The fixture's mare holds "2" then "5" after the document
        // number, and the screen shows them as body condition 5 and 2 pregnancies.
        assertEquals("2015 Arab Bay D-15 5 2", text(activity, R.id.tv_birth) + " " + text(activity, R.id.tv_race)
                + " " + text(activity, R.id.tv_cloak) + " " + text(activity, R.id.tv_document_no) + " "
                + text(activity, R.id.tv_body_condition_score) + " " + text(activity, R.id.tv_number_of_pregnancies));

        // This button starts its screen without asking for a result, so the plain started-activity
        // queue is read.
        activity.findViewById(R.id.btn_breeder).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BreederDetailsActivity.class.getName(), intent.getComponent().getClassName());
        BreederDetailsActivity breeder = Robolectric.buildActivity(BreederDetailsActivity.class, intent).setup().get();
        waitUntil(() -> "Green Farm".equals(text(breeder, R.id.tv_name)));
        // Reached from a mare's details, the breeder screen offers neither delete nor edit.
        assertEquals(View.GONE, breeder.findViewById(R.id.btn_delete_breeder).getVisibility());
        assertEquals(View.GONE, breeder.findViewById(R.id.btn_edit_mare).getVisibility());
    }

    @Test
    public void editRedrawsTheMare() {
        User user = signUp("edit@test.org");
        BroodMareDetailsActivity activity = open(addMare(user, null, "reprod_state_maiden"));

        // The edit button opens the add-mare editor for a result.
        IntentForResult edit = click(activity, R.id.btn_edit_mare);
        assertEquals(AddBroodMareActivity.class.getName(), edit.intent.getComponent().getClassName());
        AddBroodMareActivity editor = Robolectric.buildActivity(AddBroodMareActivity.class, edit.intent).setup().get();
        type(editor, R.id.et_first_name, "Bella Star");
        editor.findViewById(R.id.btn_save_broodmare).performClick();
        waitUntil(editor::isFinishing);
        shadowOf(activity).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals("Bella Star", text(activity, R.id.tv_horse_name));
        assertEquals("Bella Star", storedMare(user).get("name").getAsString());
    }

    @Test
    public void estralButtonStartsACycleThenOpensTheOpenOneThenThePregnancy() {
        User user = signUp("cycles@test.org");
        Broodmare mare = addMare(user, null, "reprod_state_maiden");

        // No open cycle: a dialog offers a new one, which the server opens and the cycle screen shows.
        BroodMareDetailsActivity activity = open(mare);
        activity.findViewById(R.id.btn_estral_cycle).performClick();
        // With no open cycle the button asks first. YES confirms a new cycle.
        press(YES);
        // The new cycle is created on the server before the cycle screen starts, so the test waits
        // for the start.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent created = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The mare has only this one cycle, so record 0 is the one just opened.
        String cycleId = api().getEstrousCycleByBroodmareId(bearer(), mare.getId()).blockingFirst()
                .getDocument().getRecords().get(0).getId();
        assertEquals(NewEstrousActivity.class.getName(), created.getComponent().getClassName());
        assertEquals(cycleId, created.getStringExtra("estrous_cycle"));
        // The default of true makes the check fail if the read-only extra is missing, not only if
        // it is true.
        assertFalse(created.getBooleanExtra("can_read_only", true));

        // The open cycle is opened without asking.
        IntentForResult current = click(open(mare), R.id.btn_estral_cycle);
        assertEquals(NewEstrousActivity.class.getName(), current.intent.getComponent().getClassName());
        assertEquals(cycleId, current.intent.getStringExtra("estrous_cycle"));

        // With an open pregnancy cycle, the pregnancy screen opens instead.
        api().addPregnancyCycle(bearer(), new PregnancyCycle(0, mare.getId(), cycleId, "2024-04-01", null, null,
                null, null, 0, 0, 0, null, null, null, null, null, null)).blockingFirst();
        IntentForResult pregnancy = click(open(mare), R.id.btn_estral_cycle);
        assertEquals(PregnancyCycleActivity.class.getName(), pregnancy.intent.getComponent().getClassName());
        assertEquals(cycleId, ((PregnancyCycle) pregnancy.intent.getParcelableExtra("pregnancy_cycle")).getEstrous_cycle());
    }

    @Test
    public void reproductiveStateEditIsSavedAndReturnedToTheDetails() {
        User user = signUp("state@test.org");
        BroodMareDetailsActivity details = open(addMare(user, null, "reprod_state_maiden"));
        IntentForResult request = click(details, R.id.btn_reproductive_stage);
        MareReproductiveStateActivity screen =
                Robolectric.buildActivity(MareReproductiveStateActivity.class, request.intent).setup().get();
        assertEquals("Bella", text(screen, R.id.tv_broodmare_name));
        assertEquals("Maiden", text(screen, R.id.tv_reproductive_state));

        screen.findViewById(R.id.btn_edit_reproductive_state).performClick();
        // idle() lets the click's UI changes finish before the radio buttons are used.
        idle();
        screen.findViewById(R.id.rb_not_pregnant).performClick();
        screen.findViewById(R.id.rb_infertility_type_2).performClick();
        screen.findViewById(R.id.btn_save_reproductive_state).performClick();
        idle();
        // The screen shows the label "Category 2", while the server stores the longer key string
        // checked below.
        assertEquals("Category 2", text(screen, R.id.tv_reproductive_state));
        String state = "infertility_state_2 - infertility_state_2_description";
        waitUntil(() -> state.equals(storedMare(user).get("reproductive_status").getAsString()));

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Returns the result to the details screen, which keeps the mare from the result intent.
        shadowOf(details).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // Reopening the state screen from the details passes the updated mare. This proves the
        // details screen kept the returned state.
        Broodmare shown = click(details, R.id.btn_reproductive_stage).intent.getParcelableExtra("broodmare");
        assertEquals(state, shown.getReproductive_status());
    }

    @Test
    public void reproductiveStateIsKeptWhenSavedUnchangedOrWithoutADeliveryDate() {
        User user = signUp("kept@test.org");
        Intent intent = new Intent().putExtra("broodmare", addMare(user, null, "reprod_state_non_pregnant"));
        MareReproductiveStateActivity screen =
                Robolectric.buildActivity(MareReproductiveStateActivity.class, intent).setup().get();
        screen.findViewById(R.id.btn_edit_reproductive_state).performClick();
        idle();
        // Saving with nothing changed keeps "Not pregnant".
        screen.findViewById(R.id.btn_save_reproductive_state).performClick();
        idle();
        assertEquals("Not pregnant", text(screen, R.id.tv_reproductive_state));

        screen.findViewById(R.id.btn_edit_reproductive_state).performClick();
        idle();
        // Picks new and the delivery-date option but sets no date, and the shown state stays "Not
        // pregnant".
        screen.findViewById(R.id.rb_new).performClick();
        screen.findViewById(R.id.rb_delivery_date).performClick();
        screen.findViewById(R.id.btn_save_reproductive_state).performClick();
        idle();
        assertEquals("Not pregnant", text(screen, R.id.tv_reproductive_state));
    }
}
