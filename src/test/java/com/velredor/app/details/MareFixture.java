package com.velredor.app.details;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.velredor.app.ServerTest;
import com.velredor.app.data.model.Broodmare;
import com.velredor.app.data.model.EstrousCycle;
import com.velredor.app.data.model.EstrousCycleOpen;
import com.velredor.app.data.model.User;
import com.velredor.app.network.HorseApi;
import com.velredor.app.network.NetworkModule;
import com.velredor.app.util.Utils;

import org.robolectric.shadows.ShadowAlertDialog;

/** Shared pieces of the area's tests: records put on the stand-in server and screen helpers. */
abstract class MareFixture extends ServerTest {

    static HorseApi api() {
        return NetworkModule.providePostApi$app_release(NetworkModule.provideRetrofitInterface$app_release());
    }

    static String bearer() {
        return Utils.Companion.getBearer();
    }

    static String id(JsonObject reply) {
        return reply.get("document").getAsString();
    }

    static Broodmare mare(int id, User user, Integer breeder, String name, String state) {
        return new Broodmare(id, user.getId(), "", breeder, "Ann", name, "2015", "Arab", null, "Bay",
                "D-15", "2", "5", null, state, null);
    }

    /** A mare of the user, stored on the server. */
    static Broodmare addMare(User user, Integer breeder, String state) {
        int id = Integer.parseInt(id(api().addBroodmare(bearer(), mare(0, user, breeder, "Bella", state)).blockingFirst()));
        return mare(id, user, breeder, "Bella", state);
    }

    /** Opens an estrous cycle of the mare on the server; returns its id. */
    static String openCycle(Broodmare mare) {
        return api().addEstrousCycle(new EstrousCycleOpen(String.valueOf(mare.getId()))).blockingFirst().getDocument();
    }

    static EstrousCycle cycle(String id, Broodmare mare, String status, String closeDate, Integer pregnant) {
        return new EstrousCycle(id, "Bella", mare.getId(), "2021-03-01 10:00:00", closeDate, status, null,
                "Twin check", null, pregnant, "Notes " + id, null);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row at the position, once the list has been laid out. */
    static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void click(View view, int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the button of the dialog on screen. */
    static void press(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static final int YES = DialogInterface.BUTTON_POSITIVE;
}
