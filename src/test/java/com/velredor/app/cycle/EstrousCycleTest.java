/*
 * Drives the estrous-cycle screen under Robolectric against the API. It covers how a cycle is
 * shown, the visit list, the insemination check box, choosing a stallion and its semen type,
 * notes, and the treatment and therapy screens. Each test gets a fresh user, mare and cycle from
 * openCycle, changes records through the API, and opens a new screen after such changes so it
 * loads them. Effects are checked on the screen through views, list rows and the fragment stack,
 * and on the server by refetching the cycle or its visits.
 */
package com.velredor.app.cycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.velredor.app.R;
import com.velredor.app.data.model.EcVisit;
import com.velredor.app.data.model.EstrousCycle;
import com.velredor.app.data.model.Stallion;
import com.velredor.app.ui.broodmare.estrascycle.NewEcVisitFragment;
import com.velredor.app.ui.broodmare.estrascycle.NewEstrousActivity;
import com.velredor.app.ui.broodmare.selectstallion.SelectStallionDetailsFragment;
import com.velredor.app.ui.broodmare.therapy.AddTherapyFragment;
import com.velredor.app.ui.broodmare.treatments.TreatmentFragment;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The estrous-cycle screen: the cycle, its visits, its stallion and semen type, notes, treatments, therapy. */
public class EstrousCycleTest extends CycleFixture {

    @Test
    public void opensTheCycleReadOnlyOnlyWhileAPregnancyIsOpen() {
        EstrousCycle cycle = openCycle("open@cycle.test");
        Stallion storm = addStallion("Storm", "semen_type_frozen");
        // Notes and stallion are set on the local copy and pushed with updateEstrousCycle before
        // the screen opens, so the screen loads them from the server.
        cycle.setNotes("Calm mare");
        cycle.setStallion(storm.getId());
        api().updateEstrousCycle(bearer(), cycle).blockingFirst();

        View screen = openScreen(cycle, false).findViewById(R.id.fl_new_estrous_holder);
        assertEquals("Bella - ID Ciclo:" + cycle.getId(), text(screen, R.id.txtTitle));
        assertEquals("Calm mare", text(screen, R.id.et_note));
        assertEquals("Storm", text(screen, R.id.tv_stallion_name));
        // The stored "semen_type_frozen" is shown as "Frozen".
        assertEquals("Frozen", text(screen, R.id.tv_semen_type));

        addPregnancy(cycle);
        // Both screens open after the pregnancy exists. created passes can_read_only false, and
        // reopened leaves the extra out.
        View created = openScreen(cycle, false).findViewById(R.id.fl_new_estrous_holder);
        View reopened = openScreen(cycle, null).findViewById(R.id.fl_new_estrous_holder);
        // The enabled diagnosis button shows each screen has loaded the mare's pregnancy cycles.
        // The visibility checks below depend on that load.
        waitUntil(() -> reopened.findViewById(R.id.btn_pregnancy_diagnosis).isEnabled()
                && created.findViewById(R.id.btn_pregnancy_diagnosis).isEnabled());
        assertEquals(View.VISIBLE, created.findViewById(R.id.btn_select_stallion).getVisibility());
        // Without the extra and with a pregnancy open, the stallion, semen, note and new-visit
        // controls are hidden and the pregnant marker shows. An explicit false keeps stallion
        // selection visible.
        for (int id : new int[]{R.id.btn_select_stallion, R.id.btn_select_type_of_seed, R.id.btn_add_note, R.id.tv_new_visit}) {
            assertEquals(View.GONE, reopened.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.iv_pregnant).getVisibility());
    }

    @Test
    public void addsEditsAndDeletesVisits() {
        EstrousCycle cycle = openCycle("visits@cycle.test");
        NewEstrousActivity activity = openScreen(cycle, false);
        RecyclerView list = activity.findViewById(R.id.recycler_past_closed_cycle);
        // The empty-visits label shows once a cycle with no visits has loaded.
        waitUntil(() -> activity.findViewById(R.id.tv_empty_visit).getVisibility() == View.VISIBLE);

        click(activity.findViewById(R.id.fl_new_estrous_holder), R.id.tv_new_visit);
        View form = top(activity);
        click(form, R.id.btn_save_new_visit);
        // Saving the blank form creates no visit on the server.
        assertTrue(visits(cycle).isEmpty());
        type(form, R.id.et_date_of_visit, "2024-02-01");
        type(form, R.id.et_ovary_lft, "F35");
        type(form, R.id.et_ovary_rt, "F10");
        type(form, R.id.et_uterine_edema, "3");
        click(form, R.id.btn_save_new_visit);
        // The list keeps one row besides the visits, so 2 rows means the new visit is listed at
        // position 1.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("F35", text(row(list, 1), R.id.tv_ovary_left));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_empty_visit).getVisibility());
        // A successful save removes the form fragment.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof NewEcVisitFragment));

        click(row(list, 1), R.id.tv_edit);
        View edit = top(activity);
        // The edit form opens already filled from the visit.
        assertEquals("F35", text(edit, R.id.et_ovary_lft));
        type(edit, R.id.et_tests, "swab negative");
        click(edit, R.id.btn_save_new_visit);
        waitUntil(() -> "swab negative".equals(text(row(list, 1), R.id.tv_lab_test)));
        List<EcVisit> saved = visits(cycle);
        // Editing updates the one visit rather than adding a second, and keeps the date and ovary
        // values typed before.
        assertEquals(1, saved.size());
        assertEquals("F35", saved.get(0).getOvary_left());
        assertEquals("2024-02-01", saved.get(0).getDate());

        click(row(list, 1), R.id.tv_delete);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // After the confirmed delete, the list is back to its single extra row, the empty label
        // shows, and the server has no visits.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty_visit).getVisibility());
        assertTrue(visits(cycle).isEmpty());
    }

    @Test
    public void marksInseminationOnceAStallionIsChosen() {
        EstrousCycle cycle = openCycle("ai@cycle.test");
        addVisit(cycle, 0);
        NewEstrousActivity activity = openScreen(cycle, false);
        RecyclerView list = activity.findViewById(R.id.recycler_past_closed_cycle);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);

        click(row(list, 1), R.id.cb_ai);
        // With no stallion on the cycle, ticking the box only shows a toast asking for one.
        assertEquals(activity.getString(R.string.select_stallion), ShadowToast.getTextOfLatestToast());

        cycle.setStallion(addStallion("Storm", "semen_type_natural").getId());
        api().updateEstrousCycle(bearer(), cycle).blockingFirst();
        // A new screen is opened so that it loads the cycle with its stallion.
        NewEstrousActivity withStallion = openScreen(cycle, false);
        RecyclerView rows = withStallion.findViewById(R.id.recycler_past_closed_cycle);
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        click(row(rows, 1), R.id.cb_ai);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> ((CheckBox) row(rows, 1).findViewById(R.id.cb_ai)).isChecked());
        // Confirming ticks the row and stores insemination 1 on the cycle's only visit.
        assertEquals(Integer.valueOf(1), visits(cycle).get(0).getInsemination());
    }

    @Test
    public void choosesTheStallionThenChangesItsSemenTypeThenChoosesAgain() {
        EstrousCycle cycle = openCycle("stallion@cycle.test");
        Stallion storm = addStallion("Storm", "semen_type_natural");
        addStallion("Blaze", null);
        cycle.setStallion(storm.getId());
        api().updateEstrousCycle(bearer(), cycle).blockingFirst();
        NewEstrousActivity activity = openScreen(cycle, false);
        View screen = activity.findViewById(R.id.fl_new_estrous_holder);

        // Blaze was saved without a semen type.
        chooseStallion(activity, 1);
        waitUntil(() -> "Blaze".equals(text(screen, R.id.tv_stallion_name)));
        // The choice is saved on the cycle, whose stallion_match then names Blaze.
        waitUntil(() -> "Blaze".equals(cycle(cycle.getId()).getStallion_match().getName()));

        click(screen, R.id.btn_select_type_of_seed);
        View seeds = top(activity);
        click(seeds, R.id.rb_semen_frozen);
        click(seeds, R.id.btn_save_semen_type);
        // The semen type is saved on the chosen stallion and read back through the cycle's
        // stallion_match.
        waitUntil(() -> "semen_type_frozen".equals(cycle(cycle.getId()).getStallion_match().getSemen_type()));
        Stallion blaze = cycle(cycle.getId()).getStallion_match();
        assertEquals("Blaze", blaze.getName());
        assertEquals("Frozen", text(screen, R.id.tv_semen_type));

        // The semen type's "Updated" doesn't close the details of the next stallion chosen.
        chooseStallion(activity, 0);
        waitUntil(() -> "Storm".equals(cycle(cycle.getId()).getStallion_match().getName()));
    }

    /** Select stallion, the stallion at the position, then Select on its details. */
    private static void chooseStallion(NewEstrousActivity activity, int position) {
        click(activity.findViewById(R.id.fl_new_estrous_holder), R.id.btn_select_stallion);
        RecyclerView stallions = top(activity).findViewById(R.id.recycler_farm);
        // Waits until both stallions the test added are listed.
        waitUntil(() -> stallions.getAdapter().getItemCount() == 2);
        row(stallions, position).performClick();
        idle();
        // Picking a row opens that stallion's details and must not end the estrous screen.
        assertFalse(activity.isFinishing());
        // The details are found by their type rather than taken as the top fragment.
        View details = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SelectStallionDetailsFragment).findFirst().get().requireView();
        click(details, R.id.btn_select_stallion);
    }

    @Test
    public void editsTheNotesAndOpensTreatmentsAndTherapy() {
        EstrousCycle cycle = openCycle("notes@cycle.test");
        NewEstrousActivity activity = openScreen(cycle, false);
        View screen = activity.findViewById(R.id.fl_new_estrous_holder);

        click(screen, R.id.btn_add_note);
        type(screen, R.id.et_note, "Ovulated left");
        // Enter on the note field saves the note, and the server is polled until it holds the
        // text.
        enter(screen, R.id.et_note);
        waitUntil(() -> "Ovulated left".equals(cycle(cycle.getId()).getNotes()));

        // The therapy button's label is awaited before it is clicked, so the click reaches it in
        // its insert-therapy state.
        waitUntil(() -> activity.getString(R.string.insert_therapy).equals(text(screen, R.id.btn_therapy)));
        click(screen, R.id.btn_treatments);
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TreatmentFragment));
        // popBackStack only schedules the pop, so idle runs it before the therapy button is
        // clicked.
        activity.getSupportFragmentManager().popBackStack();
        idle();
        click(screen, R.id.btn_therapy);
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AddTherapyFragment));
    }
}
