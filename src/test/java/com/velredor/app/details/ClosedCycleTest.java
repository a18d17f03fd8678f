/*
 * Covers a mare's closed cycles, listed for a chosen year, and one past cycle with its visits,
 * outcome, summary sheet, treatments and therapy. The year list is fed parcelable cycles through
 * its intent and needs no server. The past-cycle screen loads its visits, treatments and therapy
 * from records the test stores on the server first. Secondary screens are fragments pushed under
 * the tag "param1_seed_selection", found by that tag and closed with their back button.
 */
package com.velredor.app.details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.velredor.app.R;
import com.velredor.app.data.model.Broodmare;
import com.velredor.app.data.model.EcVisit;
import com.velredor.app.data.model.EstrousCycle;
import com.velredor.app.data.model.Stallion;
import com.velredor.app.data.model.Therapy;
import com.velredor.app.data.model.Treatment;
import com.velredor.app.data.model.User;
import com.velredor.app.ui.broodmare.closedcycle.MareClosedCycleActivity;
import com.velredor.app.ui.broodmare.closedcycle.MarePastVisitCycleActivity;
import com.velredor.app.ui.broodmare.closedcycle.SummaryFragment;
import com.velredor.app.ui.broodmare.therapy.TherapyViewModel;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The closed cycles of a year, and one closed cycle with its visits and summary sheet. */
public class ClosedCycleTest extends MareFixture {

    @Test
    public void listsTheClosedCyclesOfTheChosenYearAndOpensTheTappedOne() {
        User user = signUp("closed@test.org");
        Broodmare mare = mare(7, user, null, "Bella", "reprod_state_maiden");
        // Cycles 13 and 14 close in 2022, cycle 11 in 2021, and cycle 12 is open with no close
        // date, so only two of the four belong to 2022.
        ArrayList<EstrousCycle> cycles = new ArrayList<>(Arrays.asList(
                cycle("11", mare, "close", "2021-05-02 10:00:00", 1),
                cycle("12", mare, "open", null, null),
                cycle("13", mare, "close", "2022-06-01 10:00:00", 0),
                cycle("14", mare, "close", "2022-08-03 10:00:00", 1)));
        Intent intent = new Intent().putParcelableArrayListExtra("estrous_cycle", cycles).putExtra("broodmare", mare);
        MareClosedCycleActivity activity = Robolectric.buildActivity(MareClosedCycleActivity.class, intent).setup().get();

        activity.findViewById(R.id.et_year).performClick();
        ((NumberPicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.datePicker)).setValue(2022);
        // YES confirms 2022, the value set in the picker.
        press(YES);
        assertEquals("Closed cycles - Bella - 2022", text(activity, R.id.tv_year_selected));
        RecyclerView list = activity.findViewById(R.id.recycler_closed_cycle);
        // Two cycles of 2022 plus one extra adapter row give 3, so cycle 13 is row 1 and cycle 14
        // is row 2.
        assertEquals(3, list.getAdapter().getItemCount());
        View second = row(list, 2);
        // The number is the list position, 2. The diagnosis date is the close date "2022-08-03
        // 10:00:00" shown as day-month-year, and pregnant 1 is shown as "Pregnant". Cycle 13, with
        // 0, shows "Not pregnant".
        assertEquals("2 03-08-2022 Pregnant", text(second, R.id.tv_cycle_no) + " "
                + text(second, R.id.tv_diagnosis) + " " + text(second, R.id.tv_outcome));
        assertEquals("Not pregnant", text(row(list, 1), R.id.tv_outcome));

        second.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarePastVisitCycleActivity.class.getName(), opened.getComponent().getClassName());
        // Tapping the row opens the past-cycle screen with that row's cycle, id 14.
        assertEquals("14", ((EstrousCycle) opened.getParcelableExtra("estrous_cycle")).getId());
    }

    @Test
    public void pastCycleShowsItsVisitsAndSummarySheet() {
        User user = signUp("past@test.org");
        Broodmare mare = addMare(user, null, "reprod_state_maiden");
        String cycleId = openCycle(mare);
        api().addEcVisits(bearer(), new EcVisit(0, "1", cycleId, "2022-05-01", "Follicle 30", "CL", "2",
                "normal", "closed", 0, "Swab", null, null)).blockingFirst();
        Stallion storm = new Stallion("5", user.getId(), "", "Storm", "2010", "Frisian", "Black",
                "semen_type_frozen", null, null, "S-10", null, null, null, null);
        // The cycle as passed carries the note, diagnosis, pregnant flag 1 and stallion that the
        // screen shows; the visit is loaded from the server.
        EstrousCycle cycle = new EstrousCycle(cycleId, "Bella", mare.getId(), "2022-04-20 09:00:00",
                "2022-06-01 10:00:00", "close", null, "Pregnant at 14 days", "5", 1, "Quiet mare", storm);
        Intent intent = new Intent().putExtra("estrous_cycle", cycle).putExtra("broodmare", mare);
        MarePastVisitCycleActivity activity =
                Robolectric.buildActivity(MarePastVisitCycleActivity.class, intent).setup().get();

        RecyclerView visits = activity.findViewById(R.id.recycler_past_closed_cycle);
        // One stored visit plus the extra row gives 2.
        waitUntil(() -> visits.getAdapter().getItemCount() == 2);
        View visit = row(visits, 1);
        assertEquals("2022-05-01 Follicle 30 CL Swab", text(visit, R.id.tv_date_of_delivery) + " "
                + text(visit, R.id.tv_ovary_left) + " " + text(visit, R.id.tv_ovary_right) + " "
                + text(visit, R.id.tv_lab_test));
        // The stored semen type key "semen_type_frozen" is shown as "Frozen".
        assertEquals("Quiet mare Storm Frozen", text(activity, R.id.tv_note) + " "
                + text(activity, R.id.tv_stallion_name) + " " + text(activity, R.id.tv_semen_type));
        // Pregnant 1 shows the happy smiley.
        assertEquals(R.mipmap.happy_smiley, shadowOf(((ImageView) activity
                .findViewById(R.id.iv_pregnant_outcome)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_empty_visit).getVisibility());

        activity.findViewById(R.id.btn_summary).performClick();
        idle();
        // The summary sheet is the fragment pushed under the shared tag.
        Fragment summary = activity.getSupportFragmentManager().findFragmentByTag("param1_seed_selection");
        assertEquals(SummaryFragment.class, summary.getClass());
        View sheet = summary.requireView();
        assertEquals("Cycle summary sheet Storm Frisian Bella Arab Frozen Pregnant at 14 days",
                text(sheet, R.id.txtTitle) + " " + text(sheet, R.id.tv_stallion_name) + " "
                        + text(sheet, R.id.tv_stallion_race) + " " + text(sheet, R.id.tv_broodmare_name) + " "
                        + text(sheet, R.id.tv_broodmare_race) + " " + text(sheet, R.id.tv_semen_type) + " "
                        + text(sheet, R.id.tv_diagnosis));
        sheet.findViewById(R.id.iv_back).performClick();
        idle();
        // Its back button removes the sheet, so nothing is left under the tag.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("param1_seed_selection"));
    }

    @Test
    public void pastCycleOpensItsTreatmentsAndTherapyViewOnly() {
        User user = signUp("pastview@test.org");
        Broodmare mare = addMare(user, null, "reprod_state_maiden");
        String cycleId = openCycle(mare);
        api().addTreatment(bearer(), new Treatment("0", user.getId(), 1, "Oxytocin", cycleId, null, "", 4.0)).blockingFirst();
        // The therapy's category is gone: its lookup fails and the screen keeps the raw id.
        api().addTherapy(bearer(), new Therapy(null, cycleId, "999", "Penicillin", "10 ml", "IM", "Daily",
                "2024-01-30", 3)).blockingFirst();
        // Pregnant 0 and no stored visits give the sad smiley and the visible empty view.
        Intent intent = new Intent().putExtra("estrous_cycle", cycle(cycleId, mare, "close", null, 0));
        MarePastVisitCycleActivity activity =
                Robolectric.buildActivity(MarePastVisitCycleActivity.class, intent).setup().get();
        Fragment past = activity.getSupportFragmentManager().findFragmentByTag("HOME");
        TherapyViewModel therapies = new ViewModelProvider(past).get(TherapyViewModel.class);
        // The wait also covers the therapy lookup made through the home fragment's view model, so
        // the therapy button is ready when clicked.
        waitUntil(() -> activity.findViewById(R.id.tv_empty_visit).isShown() && therapies.getTherapyListLiveData().getValue() != null);
        assertEquals(R.mipmap.sad_smiley, shadowOf(((ImageView) activity
                .findViewById(R.id.iv_pregnant_outcome)).getDrawable()).getCreatedFromResId());

        click(past.requireView(), R.id.btn_treatments);
        Fragment treatments = activity.getSupportFragmentManager().findFragmentByTag("param1_seed_selection");
        RecyclerView rows = treatments.requireView().findViewById(R.id.recycler_list_of_treatment);
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        // With one treatment the total equals its cost, shown as "€ 4.0".
        assertEquals("Oxytocin € 4.0", text(row(rows, 1), R.id.tv_name) + " " + text(treatments.requireView(), R.id.tv_total_cost));
        // On a closed cycle the treatment list hides both add and delete.
        assertEquals(View.GONE, treatments.requireView().findViewById(R.id.btn_add).getVisibility());
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.iv_delete).getVisibility());
        click(treatments.requireView(), R.id.iv_back);

        click(past.requireView(), R.id.btn_therapy);
        Fragment therapy = activity.getSupportFragmentManager().findFragmentByTag("param1_seed_selection");
        TherapyViewModel lookup = new ViewModelProvider(therapy).get(TherapyViewModel.class);
        // Waits for the failed category lookup to report its error. Only then is the raw id "999"
        // left in the category field.
        waitUntil(() -> lookup.getErrorLiveData().getValue() != null);
        assertEquals("999 Penicillin", text(therapy.requireView(), R.id.tv_therapy_category) + " "
                + text(therapy.requireView(), R.id.tv_drug_name));
        // The therapy is view-only here, with no edit button.
        assertEquals(View.GONE, therapy.requireView().findViewById(R.id.btn_edit).getVisibility());
    }
}
