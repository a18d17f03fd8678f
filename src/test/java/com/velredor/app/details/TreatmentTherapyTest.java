/*
 * Tests the treatments and therapy of an open cycle, reached from the cycle screen in editable
 * mode. openCycleScreen signs up a user, stores a mare and a cycle, and opens the cycle screen. It
 * also sets the activity field that top reads, so each test must call it first. Each button pushes
 * a fragment under "param1_seed_selection"; top settles pending work, asserts which fragment class
 * is there and returns its view. Screen totals and dates are then checked against the records read
 * back over the API.
 */
package com.velredor.app.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.velredor.app.R;
import com.velredor.app.data.model.Broodmare;
import com.velredor.app.data.model.Therapy;
import com.velredor.app.data.model.TherapyCategory;
import com.velredor.app.data.model.Treatment;
import com.velredor.app.data.model.User;
import com.velredor.app.ui.broodmare.estrascycle.NewEstrousActivity;
import com.velredor.app.ui.broodmare.therapy.AddTherapyFragment;
import com.velredor.app.ui.broodmare.therapy.TherapyDetailsFragment;
import com.velredor.app.ui.broodmare.therapy.TherapyViewModel;
import com.velredor.app.ui.broodmare.treatments.AddTreatmentFragment;
import com.velredor.app.ui.broodmare.treatments.TreatmentFragment;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The treatments and the therapy of a cycle, reached from the cycle screen. */
public class TreatmentTherapyTest extends MareFixture {
    /**
     * Set by openCycleScreen and used by top and by the tests to reach the cycle screen's views
     * and fragment manager.
     */
    private NewEstrousActivity activity;

    /** Opens the cycle screen of a new open cycle and waits until its therapy has been looked up. */
    private String openCycleScreen(String email) {
        User user = signUp(email);
        Broodmare mare = addMare(user, null, "reprod_state_maiden");
        String cycleId = openCycle(mare);
        // can_read_only set to false opens the screen in editable mode.
        Intent intent = new Intent().putExtra("broodmare_id", mare.getId()).putExtra("estrous_cycle", cycleId)
                .putExtra("can_read_only", false);
        activity = Robolectric.buildActivity(NewEstrousActivity.class, intent).setup().get();
        TherapyViewModel therapies = new ViewModelProvider(activity).get(TherapyViewModel.class);
        // The wait ensures that the therapy button has been set up from the looked-up therapy
        // before any test clicks it.
        waitUntil(() -> therapies.getTherapyListLiveData().getValue() != null);
        return cycleId;
    }

    /** The screen on top: the last fragment pushed into the cycle screen's holder. */
    private View top(Class<? extends Fragment> type) {
        // idle() first, so a pending fragment transaction is committed before the tag lookup.
        idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("param1_seed_selection");
        // Fails at once if a different screen is on top, rather than later on a missing view.
        assertEquals(type, fragment.getClass());
        return fragment.requireView();
    }

    @Test
    public void treatmentsAreListedWithTotalAddedEditedAndDeleted() {
        String cycleId = openCycleScreen("treatments@test.org");
        api().addTreatment(bearer(), new Treatment("0", "1", 2, "Oxytocin", cycleId, null, "", 12.5)).blockingFirst();
        click(activity.getWindow().getDecorView(), R.id.btn_treatments);
        View list = top(TreatmentFragment.class);
        RecyclerView rows = list.findViewById(R.id.recycler_list_of_treatment);
        // One stored treatment plus the extra adapter row gives 2.
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("Oxytocin 2 12.5", text(row(rows, 1), R.id.tv_name) + " "
                + text(row(rows, 1), R.id.tv_number_of_doses) + " " + text(row(rows, 1), R.id.tv_cost));
        // The row's cost and the total are both 12.5, so a cost is not multiplied by its 2 doses.
        assertEquals("€ 12.5", text(list, R.id.tv_total_cost));

        click(list, R.id.btn_add);
        View add = top(AddTreatmentFragment.class);
        type(add, R.id.et_treatment_name, "Flunixin");
        click(add, R.id.tv_increase_drug_dose);
        click(add, R.id.tv_increase_drug_dose);
        type(add, R.id.et_drug_dose_price, "7.5");
        click(add, R.id.btn_add_treatment);
        waitUntil(() -> rows.getAdapter().getItemCount() == 3);
        // The total is 12.5 + 7.5 = 20.0, again without multiplying by the dose count.
        assertEquals("€ 20.0", text(list, R.id.tv_total_cost));

        click(row(rows, 2), R.id.edit);
        View edit = top(AddTreatmentFragment.class);
        assertEquals("Flunixin 2", text(edit, R.id.et_treatment_name) + " " + text(edit, R.id.et_drug_dose));
        type(edit, R.id.et_drug_dose_price, "10.0");
        click(edit, R.id.btn_add_treatment);
        // Changing the price from 7.5 to 10.0 moves the total from 20.0 to 12.5 + 10.0 = 22.5.
        waitUntil(() -> "€ 22.5".equals(text(list, R.id.tv_total_cost)));

        // Deleting down to no treatment leaves no row and a zero total.
        for (int left = 1; left >= 0; left--) {
            click(row(rows, 1), R.id.iv_delete);
            press(YES);
            // The lambda needs an effectively final variable, so the loop counter is copied.
            int rowsLeft = left + 1;
            waitUntil(() -> rows.getAdapter().getItemCount() == rowsLeft);
        }
        assertEquals("€ 0.0", text(list, R.id.tv_total_cost));
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(0, api().getTreatmentsByEstrousCycle(bearer(), cycleId).blockingFirst()
                .getAsJsonObject("document").getAsJsonArray("records").size());

        // Reopened, the list shows no "Deleted" of the last screen's delete.
        activity.getSupportFragmentManager().popBackStack();
        // Toasts are cleared, so only a toast shown after the reopen counts.
        ShadowToast.reset();
        click(activity.getWindow().getDecorView(), R.id.btn_treatments);
        waitUntil(() -> top(TreatmentFragment.class).findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        assertFalse(ShadowToast.showedToast("Deleted"));
    }

    @Test
    public void therapyIsAddedWithItsCategoryThenViewedAndEdited() {
        String cycleId = openCycleScreen("therapy@test.org");
        api().addTherapyCategory(bearer(), new TherapyCategory(null, "Hormone")).blockingFirst();
        click(activity.getWindow().getDecorView(), R.id.btn_therapy);
        View form = top(AddTherapyFragment.class);
        Spinner categories = form.findViewById(R.id.sp_therapy_category);
        // The spinner lists the one category stored just before.
        waitUntil(() -> categories.getCount() == 1);

        // Categories: add one, delete the other.
        type(form, R.id.et_category_name, "Antibiotic");
        click(form, R.id.btn_add_category);
        waitUntil(() -> categories.getCount() == 2);
        // Position 0 is deleted and "Antibiotic" is left selected, so the category added here sat
        // at position 1.
        categories.setSelection(0);
        click(form, R.id.btn_delete_category);
        press(YES);
        waitUntil(() -> categories.getCount() == 1);
        assertEquals("Antibiotic", categories.getSelectedItem());

        // Without a drug nothing is sent.
        click(form, R.id.btn_save_therapy);
        // The missing drug stops the save with a field error, and nothing is sent.
        assertEquals("This field is required", ((EditText) form.findViewById(R.id.et_drug)).getError().toString());
        type(form, R.id.et_drug, "Penicillin");
        type(form, R.id.et_dose, "10 ml");
        type(form, R.id.et_route, "IM");
        type(form, R.id.et_frequency, "Twice a day");
        type(form, R.id.et_days_duration, "5");
        click(form, R.id.cal_start);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so the start date is January 30.
        picker.updateDate(2024, 0, 30);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        click(form, R.id.btn_save_therapy);
        View cycleScreen = activity.getWindow().getDecorView();
        waitUntil(() -> "Therapy".equals(text(cycleScreen, R.id.btn_therapy)));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("param1_seed_selection"));

        click(cycleScreen, R.id.btn_therapy);
        View details = top(TherapyDetailsFragment.class);
        waitUntil(() -> "Antibiotic".equals(text(details, R.id.tv_therapy_category)));
        // The end day is the start plus the duration: January 30 plus 5 days is February 4, so the
        // end shows 4.
        assertEquals("Penicillin 10 ml IM Twice a day 30 4", text(details, R.id.tv_drug_name) + " "
                + text(details, R.id.tv_dosage) + " " + text(details, R.id.tv_medicine_administration) + " "
                + text(details, R.id.tv_medicine_frequency) + " "
                + text(details.findViewById(R.id.cal_start), R.id.tv_month_day) + " "
                + text(details.findViewById(R.id.cal_end), R.id.tv_month_day));

        click(details, R.id.btn_edit);
        View edit = top(AddTherapyFragment.class);
        // Only "Antibiotic" remains after the delete, so the edit form's spinner counts 1.
        waitUntil(() -> ((Spinner) edit.findViewById(R.id.sp_therapy_category)).getCount() == 1);
        assertEquals("Penicillin 5", text(edit, R.id.et_drug) + " " + text(edit, R.id.et_days_duration));
        type(edit, R.id.et_dose, "12 ml");
        type(edit, R.id.et_frequency, "Once a day");
        type(edit, R.id.et_days_duration, "3");
        click(edit, R.id.btn_save_therapy);
        // The details that the form returns to show the saved therapy.
        waitUntil(() -> "12 ml Once a day 2 Antibiotic".equals(text(details, R.id.tv_dosage) + " "
                + text(details, R.id.tv_medicine_frequency) + " " + text(details.findViewById(R.id.cal_end), R.id.tv_month_day)
                + " " + text(details, R.id.tv_therapy_category)));
        assertEquals(TherapyDetailsFragment.class, activity.getSupportFragmentManager().findFragmentByTag("param1_seed_selection").getClass());
        List<Therapy> stored = api().getTherapyByEsCycleId(bearer(), cycleId).blockingFirst().getDocument().getRecords();
        // The edit changed the stored therapy and did not add a second one.
        assertEquals(1, stored.size());
        assertEquals("2024-01-30 3 Antibiotic", stored.get(0).getStart_date() + " " + stored.get(0).getDays_duration() + " "
                + api().getTherapyCategoryById(bearer(), stored.get(0).getCategory_id()).blockingFirst().getDocument().getName());
    }
}
