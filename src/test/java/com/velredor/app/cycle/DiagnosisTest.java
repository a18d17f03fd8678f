/*
 * Drives the pregnancy diagnosis from the estrous-cycle screen under Robolectric and checks both
 * the screen's next step and the records saved on the server. Each test builds a fresh user, mare,
 * cycle and one visit, opens the screen and waits with loaded until it is ready. It then uses
 * diagnosis and pickDates to reach and fill the form. Outcomes are read from started intents,
 * results, toasts and the fragment stack, then confirmed by refetching the cycle or pregnancy from
 * the API.
 */
package com.velredor.app.cycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velredor.app.R;
import com.velredor.app.data.model.EstrousCycle;
import com.velredor.app.data.model.PregnancyCycle;
import com.velredor.app.ui.broodmare.details.BroodMareDetailsActivity;
import com.velredor.app.ui.broodmare.estrascycle.AddPregnantFragment;
import com.velredor.app.ui.broodmare.estrascycle.NewEstrousActivity;
import com.velredor.app.ui.broodmare.estrascycle.NotPregnantFragment;
import com.velredor.app.ui.broodmare.pregnancycycle.PregnancyCycleActivity;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The pregnancy diagnosis of an estrous cycle: positive, negative, or refused. */
public class DiagnosisTest extends CycleFixture {

    /** The estrous-cycle screen once its visits and the mare's pregnancy cycles have arrived. */
    private static NewEstrousActivity loaded(NewEstrousActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_past_closed_cycle);
        // The visit list holds one row besides the visits, so it has 1 row when empty and 2 once
        // the single visit has arrived. The enabled button marks the pregnancy cycles as loaded.
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && activity.findViewById(R.id.btn_pregnancy_diagnosis).isEnabled());
        return activity;
    }

    /** Opens the diagnosis. */
    private static View diagnosis(NewEstrousActivity activity) {
        click(activity.findViewById(R.id.fl_new_estrous_holder), R.id.btn_pregnancy_diagnosis);
        // The diagnosis form is pushed as a fragment, so the top fragment's view is the form.
        return top(activity);
    }

    /** Picks both dates of the diagnosis. */
    private static View pickDates(View form) {
        click(form, R.id.et_ovulation_date);
        ((DatePickerDialog) dialog()).updateDate(2024, 0, 10);
        press(DialogInterface.BUTTON_POSITIVE);
        click(form, R.id.et_diagnosis_date);
        ((DatePickerDialog) dialog()).updateDate(2024, 0, 25);
        press(DialogInterface.BUTTON_POSITIVE);
        // Under any locale the field must read year-month-day with ASCII digits. The Arabic test
        // relies on this check.
        assertEquals("2024-01-10", text(form, R.id.et_ovulation_date));
        return form;
    }

    @Test
    public void aMareNeverInseminatedGetsNoDiagnosis() {
        EstrousCycle cycle = openCycle("none@diagnosis.test");
        addVisit(cycle, 0);
        NewEstrousActivity activity = loaded(openScreen(cycle, false));
        click(activity.findViewById(R.id.fl_new_estrous_holder), R.id.btn_pregnancy_diagnosis);
        // The toast and the unchanged stack show that the button refused to open the form. The
        // single fragment left is the screen's own.
        assertEquals(activity.getString(R.string.broodmare_not_inseminated), ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void aPositiveDiagnosisLeadsToThePregnancyCycleWhoseEndReachesTheMare() {
        EstrousCycle cycle = openCycle("positive@diagnosis.test");
        addVisit(cycle, 1);
        BroodMareDetailsActivity details = Robolectric.buildActivity(BroodMareDetailsActivity.class,
                new Intent().putExtra("broodmare", mare)).setup().get();
        waitUntil(() -> {
            // The button is clicked again on each poll until a click starts an activity for
            // result. This way the test does not depend on when the details finish loading.
            details.findViewById(R.id.btn_estral_cycle).performClick();
            return shadowOf(details).peekNextStartedActivityForResult() != null;
        });
        // Using the details' own request opens the estrous screen exactly as the app does. The
        // same request later lets the pregnancy screen's result be delivered back to the details.
        Intent request = shadowOf(details).getNextStartedActivityForResult().intent;
        NewEstrousActivity activity = loaded(Robolectric.buildActivity(NewEstrousActivity.class, request).setup().get());
        View form = diagnosis(activity);
        click(form, R.id.iv_pregnant);
        // Marking pregnant before any date is picked sets an error on the ovulation field and goes
        // no further.
        assertNotNull(((EditText) form.findViewById(R.id.et_ovulation_date)).getError());

        click(pickDates(form), R.id.iv_pregnant);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AddPregnantFragment)
                && "15".equals(text(top(activity), R.id.tv_month_day)));
        click(top(activity), R.id.btn_start_pregnancy_cycle);

        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PregnancyCycleActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly FLAG_ACTIVITY_FORWARD_RESULT. With it, the pregnancy screen's
        // result goes to the details, which started the estrous screen for a result.
        assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, next.getFlags());
        PregnancyCycle pregnancy = next.getParcelableExtra("pregnancy_cycle");
        // 2024-12-15 is 340 days after the 2024-01-10 ovulation picked above.
        assertEquals("2024-12-15", pregnancy.getBirth_preview_date());
        assertEquals(cycle.getId(), ((EstrousCycle) next.getParcelableExtra("estrous_cycle")).getId());
        // On the server the new pregnancy has status "0" and the estrous cycle is marked pregnant
        // with 1.
        assertEquals("0", pregnancy(String.valueOf(pregnancy.getId())).getStatus());
        assertEquals(Integer.valueOf(1), cycle(cycle.getId()).getPregnant());

        // Terminated, the pregnancy screen's result is forwarded to the details: they offer a new cycle.
        PregnancyCycleActivity pregnancyScreen = Robolectric.buildActivity(PregnancyCycleActivity.class, next).setup().get();
        click(pregnancyScreen.findViewById(R.id.fl_pregnancy_cycle_holder), R.id.btn_cancel_pregnancy);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(pregnancyScreen::isFinishing);
        // Robolectric does not pass one activity's result to another by itself. So the pregnancy
        // screen's code and intent are handed to the details by hand, matched to the original
        // request.
        shadowOf(details).receiveResult(request, shadowOf(pregnancyScreen).getResultCode(), shadowOf(pregnancyScreen).getResultIntent());
        // The message is read from the standard message view of the dialog now showing.
        waitUntil(() -> dialog() != null && dialog().isShowing() && details.getString(R.string.new_estral_message)
                .equals(((TextView) dialog().findViewById(android.R.id.message)).getText().toString()));
    }

    @Test
    public void aNegativeDiagnosisClosesTheCycle() {
        EstrousCycle cycle = openCycle("negative@diagnosis.test");
        addVisit(cycle, 1);
        NewEstrousActivity activity = loaded(openScreen(cycle, false));
        // The negative path picks both dates, marks not pregnant and confirms. It then closes the
        // cycle from the NotPregnantFragment.
        click(pickDates(diagnosis(activity)), R.id.iv_not_pregnant);
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof NotPregnantFragment));
        click(top(activity), R.id.btn_close_cycle);

        assertTrue(activity.isFinishing());
        // Closing ends the screen with RESULT_OK, and the server stores the cycle as "close" with
        // pregnant 0.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        EstrousCycle closed = cycle(cycle.getId());
        assertEquals("close", closed.getStatus());
        assertEquals(Integer.valueOf(0), closed.getPregnant());
    }

    @Test
    public void withAnOpenPregnancyTheButtonOpensIt() {
        EstrousCycle cycle = openCycle("open@diagnosis.test");
        addVisit(cycle, 1);
        // With a pregnancy already open for the cycle, the button skips the form. It starts the
        // pregnancy screen with both records as extras.
        PregnancyCycle pregnancy = addPregnancy(cycle);
        NewEstrousActivity activity = loaded(openScreen(cycle, false));
        click(activity.findViewById(R.id.fl_new_estrous_holder), R.id.btn_pregnancy_diagnosis);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(pregnancy.getId(), ((PregnancyCycle) next.getParcelableExtra("pregnancy_cycle")).getId());
        assertEquals(cycle.getId(), ((EstrousCycle) next.getParcelableExtra("estrous_cycle")).getId());
    }

    @Test
    public void onAnArabicDeviceTheDatesAreSavedInAsciiDigits() {
        EstrousCycle cycle = openCycle("arabic@diagnosis.test");
        addVisit(cycle, 1);
        NewEstrousActivity activity = loaded(openScreen(cycle, false));
        // The locale is switched only after the screen has loaded, so just the picking and saving
        // run under Arabic. Default-locale number formatting there can produce non-ASCII digits.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            // pickDates' own check on the ovulation field also runs here under the Arabic locale.
            click(pickDates(diagnosis(activity)), R.id.iv_pregnant);
            press(DialogInterface.BUTTON_POSITIVE);
            waitUntil(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AddPregnantFragment));
        } finally {
            // The locale is restored in finally, so a failure here does not leave later tests
            // running in Arabic.
            Locale.setDefault(before);
        }
        // Each test has its own fresh user and mare, so the mare has only this pregnancy and the
        // first record is the one just saved.
        PregnancyCycle saved = api().getPregnancyCycleByBroodmare(bearer(), String.valueOf(cycle.getBroodmare()))
                .blockingFirst().getDocument().getRecords().get(0);
        // Both dates are joined into one string, so a failure shows both at once.
        assertEquals("2024-01-10 2024-01-25", saved.getOvulation_date() + " " + saved.getDiagnosis_date());
    }
}
