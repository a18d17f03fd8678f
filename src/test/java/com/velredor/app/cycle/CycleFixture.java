/*
 * Builds one team's mare, estrous cycle, stallions, visits and pregnancy cycles through the API,
 * then opens and drives the estrous-cycle screen under Robolectric. openCycle must run first in
 * each test. It signs up a fresh user and stores that user and the mare in the shared static
 * fields, which mare, addStallion and the screen checks read afterwards. Every API helper blocks
 * on the call's first emission, so it returns only after the server has answered. The view helpers
 * reach the top fragment, the latest dialog, or the first view of a type.
 */
package com.velredor.app.cycle;


import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.velredor.app.R;
import com.velredor.app.ServerTest;
import com.velredor.app.data.model.Broodmare;
import com.velredor.app.data.model.EcVisit;
import com.velredor.app.data.model.EstrousCycle;
import com.velredor.app.data.model.EstrousCycleOpen;
import com.velredor.app.data.model.PregnancyCycle;
import com.velredor.app.data.model.Stallion;
import com.velredor.app.data.model.User;
import com.velredor.app.ui.broodmare.estrascycle.NewEstrousActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Records put on the stand-in server for the cycle screens, and helpers to work those screens. */
abstract class CycleFixture extends ServerTest {
    /**
     * Shared by all helpers and overwritten by each openCycle call, so each test passes its own
     * email to get its own user and team.
     */
    static User user;
    static Broodmare mare;

    /** A user in a team with the mare Bella and an open estrous cycle of hers. */
    static EstrousCycle openCycle(String email) {
        user = signUpInTeam(email, "Stud " + email);
        // The mare is posted with id 0, and the reply carries the new id as a string under
        // "document". The next line parses it back into a number, so a non-numeric id would throw
        // NumberFormatException.
        String mareId = api().addBroodmare(bearer(), mare(0)).blockingFirst().get("document").getAsString();
        mare = mare(Integer.parseInt(mareId));
        // The cycle is reloaded by the id the create call returns, so callers get the server's
        // full record.
        return cycle(api().addEstrousCycle(new EstrousCycleOpen(mareId)).blockingFirst().getDocument());
    }

    private static Broodmare mare(int id) {
        return new Broodmare(id, user.getId(), user.getTeam_id(), null, "Ann", "Bella", "2015", "Arab", null,
                "Bay", null, "0", "5", null, null, null);
    }

    static EstrousCycle cycle(String id) {
        return api().getEstrousCycleById(bearer(), id).blockingFirst().getDocument();
    }

    static Stallion addStallion(String name, String semenType) {
        Stallion stallion = new Stallion(null, user.getId(), user.getTeam_id(), name, "2012", "Arab", "Grey",
                semenType, 10, 0, null, null, null, null, null);
        // The stallion is built with a null id and then takes the id the server assigns, so a test
        // can set it on a cycle.
        stallion.setId(api().addStallion(bearer(), stallion).blockingFirst().get("document").getAsString());
        return stallion;
    }

    static void addVisit(EstrousCycle cycle, int insemination) {
        // One visit dated 2024-01-08. The diagnosis tests pass insemination 0 for a mare never
        // inseminated and 1 for one that was.
        api().addEcVisits(bearer(), new EcVisit(0, "open", cycle.getId(), "2024-01-08", "F30", "F20", "2",
                "normal", "closed", insemination, "none", null, null)).blockingFirst();
    }

    static List<EcVisit> visits(EstrousCycle cycle) {
        List<EcVisit> visits = new ArrayList<>();
        // The reply nests the visits under document.records, and each record is mapped to an
        // EcVisit. A reply with no records gives an empty list.
        for (JsonElement record : api().getEcVisitsByEstrousCycle(bearer(), cycle.getId()).blockingFirst()
                .getAsJsonObject("document").getAsJsonArray("records")) {
            visits.add(new Gson().fromJson(record, EcVisit.class));
        }
        return visits;
    }

    /** An open pregnancy cycle of the estrous cycle's mare, ovulation on 2024-01-10. */
    static PregnancyCycle addPregnancy(EstrousCycle cycle) {
        String id = api().addPregnancyCycle(bearer(), new PregnancyCycle(0, cycle.getBroodmare(), cycle.getId(),
                "2024-01-10", "2024-01-25", null, null, null, 0, 0, 0, null, "", "0", null, null, null))
                .blockingFirst().get("document").getAsString();
        return pregnancy(id);
    }

    static PregnancyCycle pregnancy(String id) {
        return api().getPregnancyCycleById(bearer(), id).blockingFirst().getDocument();
    }

    /** The estrous-cycle screen as the mare's details open it; canReadOnly null leaves the extra out. */
    static NewEstrousActivity openScreen(EstrousCycle cycle, Boolean canReadOnly) {
        Intent intent = new Intent().putExtra("broodmare_id", cycle.getBroodmare()).putExtra("estrous_cycle", cycle.getId());
        if (canReadOnly != null) intent.putExtra("can_read_only", canReadOnly);
        NewEstrousActivity activity = Robolectric.buildActivity(NewEstrousActivity.class, intent).setup().get();
        // Once the cycle has loaded, the title reads the mare's name, "ID Ciclo:" and the id.
        // Waiting for it keeps tests from touching a half-filled screen.
        waitUntil(() -> text(activity.findViewById(R.id.fl_new_estrous_holder), R.id.txtTitle).contains("ID Ciclo"));
        return activity;
    }

    /** The view of the screen on top in the activity. */
    static View top(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is taken as the one on top. With no fragments
        // this throws, and requireView throws if that fragment has no view.
        return fragments.get(fragments.size() - 1).requireView();
    }

    static void enter(View root, int id) {
        // Only the key-down of Enter is sent. Then the main looper runs, so the work the key
        // starts is done before the caller goes on.
        root.findViewById(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    static AlertDialog dialog() {
        // Returns the most recent dialog, or null when none has been shown. A DatePickerDialog is
        // an AlertDialog, so date pickers come through this cast too.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The first view of the type under root. */
    static <T extends View> T find(View root, Class<T> type) {
        // Searches depth-first, checking the root before its children and the children in order,
        // and returns null when nothing matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
