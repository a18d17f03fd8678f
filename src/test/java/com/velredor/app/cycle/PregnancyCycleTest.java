/*
 * Drives the pregnancy-cycle screen under Robolectric and checks each outcome twice: on the
 * screen, and in the records read back over the API with the bearer token. Each test signs up
 * under its own email, opens a cycle and adds a pregnancy to it, so no test sees another's
 * records. The screen saves and loads asynchronously, so every check that depends on a server
 * round trip waits on a condition instead of reading right away. The screen's result is handed
 * back to the details screen only where the test is about what the mare's screen does next.
 */
package com.velredor.app.cycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velredor.app.R;
import com.velredor.app.data.PreferenceManager;
import com.velredor.app.data.model.EstrousCycle;
import com.velredor.app.data.model.PregnancyCycle;
import com.velredor.app.data.model.PrVisit;
import com.velredor.app.ui.broodmare.details.BroodMareDetailsActivity;
import com.velredor.app.ui.broodmare.pregnancycycle.PregnancyCycleActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The pregnancy-cycle screen: its dates and visits, notes, vaccinations, termination and birth. */
public class PregnancyCycleTest extends CycleFixture {

    /**
     * setup() takes the activity through create, start and resume, so its views exist before any
     * lookup. The two extra keys must be the ones the activity reads, or it starts without a
     * cycle.
     */
    private static PregnancyCycleActivity open(PregnancyCycle pregnancy, EstrousCycle cycle) {
        Intent intent = new Intent().putExtra("pregnancy_cycle", pregnancy).putExtra("estrous_cycle", cycle);
        return Robolectric.buildActivity(PregnancyCycleActivity.class, intent).setup().get();
    }

    private static List<PrVisit> visits(PregnancyCycle pregnancy) {
        // blockingFirst() blocks until the first reply arrives. The visits are read straight from
        // the server, so a check does not depend on what the list happens to show.
        return api().getPrVisitsByPrCycle(bearer(), String.valueOf(pregnancy.getId())).blockingFirst().getDocument().getRecords();
    }

    @Test
    public void showsTheCycleAndAddsEditsAndDeletesVisits() {
        EstrousCycle cycle = openCycle("visits@pregnancy.test");
        PregnancyCycle pregnancy = addPregnancy(cycle);
        PregnancyCycleActivity activity = open(pregnancy, cycle);
        View screen = activity.findViewById(R.id.fl_pregnancy_cycle_holder);
        // The expected dates and days follow from the data that addPregnancy stores, not from the
        // current date.
        assertEquals("2024-01-10", text(screen, R.id.tv_ovulation_date));
        assertEquals("15", text(screen.findViewById(R.id.dv_delivery), R.id.tv_month_day));
        assertEquals("8", text(screen.findViewById(R.id.dv_vaccination1), R.id.tv_month_day));
        RecyclerView list = screen.findViewById(R.id.recycler_pregnant_cycle);
        // The list is looked up first so later waits can refer to it. The empty-visit view must
        // show before anything is added.
        waitUntil(() -> screen.findViewById(R.id.tv_empty_visit).getVisibility() == View.VISIBLE);

        click(screen, R.id.btn_add);
        View form = top(activity);
        click(form, R.id.et_date_of_visit);
        find(dialog().getWindow().getDecorView(), DatePicker.class).updateDate(2024, 2, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("2024-03-01", text(form, R.id.et_date_of_visit));
        type(form, R.id.et_ovary_lft, "CL");
        type(form, R.id.et_ovary_rt, "small");
        type(form, R.id.et_utero_plancentral_unit, "4 mm");
        type(form, R.id.et_fetus, "alive");
        click(form, R.id.btn_save_new_visit);
        // The adapter holds one row more than there are visits. One saved visit gives a count of 2
        // and sits at row 1, and an empty list still counts 1.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("2024-03-01", text(row(list, 1), R.id.tv_date_visit));

        click(row(list, 1), R.id.tv_edit);
        View edit = top(activity);
        assertEquals("alive", text(edit, R.id.et_fetus));
        type(edit, R.id.et_fetus, "twins");
        click(edit, R.id.btn_save_new_visit);
        waitUntil(() -> "twins".equals(text(row(list, 1), R.id.tv_fetus)));
        // The edit changes the existing visit and does not add one, so the server still holds
        // exactly one.
        assertEquals(1, visits(pregnancy).size());

        click(row(list, 1), R.id.tv_delete);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        // A delete removes the record on the server as well as the row.
        assertTrue(visits(pregnancy).isEmpty());
    }

    @Test
    public void editsNotesMarksAVaccinationThenTerminatesBackToTheMare() {
        EstrousCycle cycle = openCycle("terminate@pregnancy.test");
        PregnancyCycle pregnancy = addPregnancy(cycle);
        BroodMareDetailsActivity details = Robolectric.buildActivity(BroodMareDetailsActivity.class,
                new Intent().putExtra("broodmare", mare)).setup().get();
        waitUntil(() -> {
            details.findViewById(R.id.btn_estral_cycle).performClick();
            return shadowOf(details).peekNextStartedActivity() != null;
        });
        Intent started = shadowOf(details).getNextStartedActivity();
        // Building from the captured intent gives the pregnancy screen the extras the details
        // screen really sends.
        PregnancyCycleActivity activity = Robolectric.buildActivity(PregnancyCycleActivity.class, started).setup().get();
        View screen = activity.findViewById(R.id.fl_pregnancy_cycle_holder);

        click(screen, R.id.btn_edit_note);
        type(screen, R.id.et_note, "Twins suspected");
        // Pressing enter on the note saves it. The wait checks the server record, not the field.
        enter(screen, R.id.et_note);
        waitUntil(() -> "Twins suspected".equals(pregnancy(String.valueOf(pregnancy.getId())).getNotes()));
        click(screen, R.id.iv_vaccination1);
        // Calling equals on Integer.valueOf(1) gives false rather than throwing while the stored
        // flag is still null.
        waitUntil(() -> Integer.valueOf(1).equals(pregnancy(String.valueOf(pregnancy.getId())).getEhv_vaccination_1_done()));

        click(screen, R.id.btn_cancel_pregnancy);
        // The positive button confirms the termination.
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(activity::isFinishing);
        // A status of "1" marks the pregnancy as ended. The cycle is closed with pregnant set to
        // 0, unlike a birth, where it is 1.
        assertEquals("1", pregnancy(String.valueOf(pregnancy.getId())).getStatus());
        EstrousCycle closed = cycle(cycle.getId());
        assertEquals("close", closed.getStatus());
        assertEquals(Integer.valueOf(0), closed.getPregnant());

        // Feeds the finished screen's result code and intent to the details screen, as the
        // framework would on return.
        shadowOf(details).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // The details screen answers the result by offering a new cycle, found by the text of the
        // dialog's standard message view.
        waitUntil(() -> dialog() != null && dialog().isShowing() && details.getString(R.string.new_estral_message)
                .equals(((TextView) dialog().findViewById(android.R.id.message)).getText().toString()));
    }

    @Test
    public void recordsTheBirthAndClosesTheCycle() {
        EstrousCycle cycle = openCycle("birth@pregnancy.test");
        PregnancyCycle pregnancy = addPregnancy(cycle);
        PregnancyCycleActivity activity = open(pregnancy, cycle);
        click(activity.findViewById(R.id.fl_pregnancy_cycle_holder), R.id.btn_child_birth);
        View birth = top(activity);

        // Saving without a delivery date only shows the toast and does not finish the screen.
        click(birth, R.id.btn_save_pregnancy);
        assertEquals(activity.getString(R.string.enter_delivery_date), ShadowToast.getTextOfLatestToast());
        click(birth, R.id.tv_date_of_delivery);
        ((DatePickerDialog) dialog()).updateDate(2024, 11, 10);
        // Confirms the date set above. Month 11 is December in the zero-based picker, so the
        // stored birth date is "2024-12-10".
        press(DialogInterface.BUTTON_POSITIVE);
        click(birth, R.id.btn_save_pregnancy);
        waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // On success the result carries the promo_estrous_cycle flag set to true. The default of
        // false makes the check fail if the flag is absent.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("promo_estrous_cycle", false));
        PregnancyCycle ended = pregnancy(String.valueOf(pregnancy.getId()));
        assertEquals("1", ended.getStatus());
        assertEquals("2024-12-10", ended.getBirth_date());
        EstrousCycle closed = cycle(cycle.getId());
        assertEquals("close", closed.getStatus());
        // After a birth the closed cycle has pregnant set to 1, where a termination leaves 0.
        assertEquals(Integer.valueOf(1), closed.getPregnant());
    }

    @Test
    public void theNoteButtonOpensATextKeyboard() {
        EstrousCycle cycle = openCycle("keyboard@pregnancy.test");
        View screen = open(addPregnancy(cycle), cycle).findViewById(R.id.fl_pregnancy_cycle_holder);
        click(screen, R.id.btn_edit_note);
        EditorInfo keyboard = new EditorInfo();
        // onCreateInputConnection fills the EditorInfo with the field's input type.
        screen.findViewById(R.id.et_note).onCreateInputConnection(keyboard);
        // Masking with TYPE_MASK_CLASS keeps only the class bits, so flags such as multi-line do
        // not affect the comparison.
        assertEquals(InputType.TYPE_CLASS_TEXT, keyboard.inputType & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void aRefusedTerminationIsNotSentWithTheNextNote() {
        EstrousCycle cycle = openCycle("refused@pregnancy.test");
        PregnancyCycle pregnancy = addPregnancy(cycle);
        String id = String.valueOf(pregnancy.getId());
        PregnancyCycleActivity activity = open(pregnancy, cycle);
        View screen = activity.findViewById(R.id.fl_pregnancy_cycle_holder);
        String key = PreferenceManager.Companion.getInstance().getBearerKey();
        // The saved key is replaced with "expired" so that the termination request is refused and
        // the screen shows network_error.
        PreferenceManager.Companion.getInstance().setBearerKey("expired");
        click(screen, R.id.btn_cancel_pregnancy);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> activity.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));

        // The real key is restored before the note is edited, so only the termination attempt ran
        // without it.
        PreferenceManager.Companion.getInstance().setBearerKey(key);
        click(screen, R.id.btn_edit_note);
        type(screen, R.id.et_note, "Scan again");
        enter(screen, R.id.et_note);
        waitUntil(() -> "Scan again".equals(pregnancy(id).getNotes()));
        // The pregnancy is still "0", the cycle still "open" and the screen still running, so
        // saving the note did not also resend the refused termination.
        assertEquals("0", pregnancy(id).getStatus());
        assertEquals("open", cycle(cycle.getId()).getStatus());
        assertFalse(activity.isFinishing());
    }
}
