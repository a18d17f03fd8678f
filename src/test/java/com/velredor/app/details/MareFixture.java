package com.velredor.app.details;


import android.content.DialogInterface;


import com.google.gson.JsonObject;
import com.velredor.app.ServerTest;
import com.velredor.app.data.model.Broodmare;
import com.velredor.app.data.model.EstrousCycle;
import com.velredor.app.data.model.EstrousCycleOpen;
import com.velredor.app.data.model.User;


/** Shared pieces of the area's tests: records put on the stand-in server and screen helpers. */
abstract class MareFixture extends ServerTest {

    /**
     * The server answers an add with the new record's id as the "document" string.
     */
    static String id(JsonObject reply) {
        return reply.get("document").getAsString();
    }

    /**
     * Id 0 is passed for a mare not yet stored.
     */
    static Broodmare mare(int id, User user, Integer breeder, String name, String state) {
        return new Broodmare(id, user.getId(), "", breeder, "Ann", name, "2015", "Arab", null, "Bay",
                "D-15", "2", "5", null, state, null);
    }

    /** A mare of the user, stored on the server. */
    static Broodmare addMare(User user, Integer breeder, String state) {
        // The copy returned is rebuilt locally with the server's id, not read back, so its other
        // fields are the ones sent.
        int id = Integer.parseInt(id(api().addBroodmare(bearer(), mare(0, user, breeder, "Bella", state)).blockingFirst()));
        return mare(id, user, breeder, "Bella", state);
    }

    /** Opens an estrous cycle of the mare on the server; returns its id. */
    static String openCycle(Broodmare mare) {
        return api().addEstrousCycle(new EstrousCycleOpen(String.valueOf(mare.getId()))).blockingFirst().getDocument();
    }

    static EstrousCycle cycle(String id, Broodmare mare, String status, String closeDate, Integer pregnant) {
        // Every cycle starts at the same time; the notes carry the id so the cycles can be told
        // apart.
        return new EstrousCycle(id, "Bella", mare.getId(), "2021-03-01 10:00:00", closeDate, status, null,
                "Twin check", null, pregnant, "Notes " + id, null);
    }

    static final int YES = DialogInterface.BUTTON_POSITIVE;
}
