/*
 * Exercises the stallion list tab, the add and edit form, and the details screen with its doses
 * screen through their views. Each outcome is checked both on screen and on the server. The fields
 * main and tab hold the latest MainActivity and its StallionFragment. showTab sets both, and
 * names, tapRow, openDetails and the tests read them, so showTab or openTab must run before those.
 * Fixtures are saved with addStallion through the real form, and serverStallion reads back what
 * the server holds by owner and name. Results of child screens are handed back to their callers
 * with receiveResult.
 */
package com.velredor.app.stallion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.velredor.app.R;
import com.velredor.app.ServerTest;
import com.velredor.app.data.PreferenceManager;
import com.velredor.app.data.model.PostJoinTeam;
import com.velredor.app.data.model.Stallion;
import com.velredor.app.data.model.User;
import com.velredor.app.ui.main.MainActivity;
import com.velredor.app.ui.settings.SubscribeActivity;
import com.velredor.app.ui.stallion.StallionDetailsActivity;
import com.velredor.app.ui.stallion.StallionFragment;
import com.velredor.app.ui.stallion.addstallion.AddStallionActivity;
import com.velredor.app.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** The stallion screens, driven from their views through the app to the stand-in server and back. */
public class StallionScreensTest extends ServerTest {
    private MainActivity main;
    /**
     * Set by showTab by searching the fragments for a StallionFragment. It keeps its previous
     * value, or null, if none is found.
     */
    private StallionFragment tab;

    @Test
    public void teamMemberSeesTheTeamsStallionsAndSearchesByName() {
        // The first user owns a team with two stallions. The second user adds one of their own,
        // then joins the first user's team.
        User ann = signUpInTeam("list1@stallions.test", "Stud");
        addStallion("Storm", "semen_type_natural");
        addStallion("Stardust", "semen_type_frozen");
        User bob = signUp("list2@stallions.test");
        addStallion("Blaze", "semen_type_natural");
        api().joinTeam(bearer(),
                new PostJoinTeam(bob.getId(), ann.getTeam_id())).blockingFirst();
        bob.setTeam_id(ann.getTeam_id());
        // The stored user is updated by hand, so the tab loads the list for the joined team's id.
        Utils.Companion.setUser(bob);

        openTab(2);
        // Only the team's two stallions are listed, not the second user's own. Sorting keeps the
        // check independent of list order.
        assertEquals(List.of("Stardust", "Storm"), sorted(names()));
        EditText search = tab.requireView().findViewById(R.id.et_breeder_search);
        // The search matches part of the name regardless of case: sto finds Storm but not
        // Stardust.
        search.setText("sto");
        assertEquals(List.of("Storm"), names());
        search.setText("");
        // Clearing the search brings back the full list of two.
        assertEquals(2, names().size());
    }

    @Test
    public void addsAStallionWithYearAgentSemenTypeAndGalleryPhoto() throws Exception {
        User user = signUp("add@stallions.test");
        openTab(0);
        main.findViewById(R.id.btn_add_stallion).performClick();
        // The add form is started for a result, so its answer has to be delivered to main by hand
        // later.
        Intent add = shadowOf(main).getNextStartedActivityForResult().intent;
        AddStallionActivity form = Robolectric.buildActivity(AddStallionActivity.class, add).setup().get();
        type(form, R.id.et_stallion_name, "Comet");
        type(form, R.id.et_stallion_race, "Arabian");
        type(form, R.id.et_agent_email, "mia@agents.test");
        form.findViewById(R.id.et_stallion_date_of_brith).performClick();
        AlertDialog years = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) years.findViewById(R.id.datePicker)).setValue(2015);
        // The year picker is set to 2015 before confirming, and the field then shows that year as
        // text.
        years.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2015", text(form, R.id.et_stallion_date_of_brith));
        chooseSemenType(form, R.id.rb_semen_frozen);
        form.findViewById(R.id.iv_new_stallion).performClick();
        // The negative button of the photo dialog is the gallery choice, as the ACTION_PICK check
        // below confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery result is simulated with a freshly written JPEG file as its data.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg())));
        form.findViewById(R.id.btn_save_stallion).performClick();
        waitUntil(form::isFinishing);

        // main reloads the list only once the form's result code and intent have been delivered to
        // it.
        shadowOf(main).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        waitUntil(() -> names().equals(List.of("Comet")));
        Stallion saved = serverStallion(user, "Comet");
        // The fields are joined into one string, so a single assertion shows every mismatching
        // value at once.
        assertEquals("2015 Arabian mia@agents.test semen_type_frozen",
                saved.getBirth_year() + " " + saved.getRace() + " " + saved.getAgent_email() + " " + saved.getSemen_type());
        // The saved photo is a URL the server serves, and reading it must return some bytes.
        assertTrue(new URL(saved.getPhoto()).openStream().readAllBytes().length > 0);
    }

    @Test
    public void aFreeUserWithThreeStallionsGetsTheSubscriptionDialogEvenWhileSearching() {
        signUp("limit@stallions.test");
        addStallion("Storm", "semen_type_natural");
        addStallion("Blaze", "semen_type_natural");
        addStallion("Bolt", "semen_type_natural");
        // Three stallions already exist for this free user, which is the count the limit is tested
        // at here.
        openTab(3);
        // With the search set to bolt only one row is visible, yet the limit still applies. It
        // must therefore count all the stallions, not the filtered rows.
        type(tab.requireView(), R.id.et_breeder_search, "bolt");

        main.findViewById(R.id.btn_add_stallion).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.subscription_required_msg) + " " + main.getString(R.string.subscription_renew_label),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SubscribeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Only SubscribeActivity is started; the add form is never opened.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theAgentScreenEditsTheAgentFieldsTheFormSaves() {
        User user = signUp("agent@stallions.test");
        AddStallionActivity form = Robolectric.buildActivity(AddStallionActivity.class).setup().get();
        type(form, R.id.et_stallion_name, "Comet");
        type(form, R.id.et_agent_name, "Mia");
        // btn_stallion opens the agent screen as a fragment tagged param1_stallion_details_edit,
        // filled in with the agent name already typed on the form.
        form.findViewById(R.id.btn_stallion).performClick();
        idle();
        View agent = form.getSupportFragmentManager().findFragmentByTag("param1_stallion_details_edit").requireView();
        assertEquals("Mia", text(agent, R.id.et_agent_name));
        type(agent, R.id.et_agent_name, "Mia Ross");
        type(agent, R.id.et_agent_phone, "555 0101");
        agent.findViewById(R.id.btn_save_agent).performClick();
        idle();
        // Saving the agent removes that fragment. Its values go back to the form, whose save
        // button then sends them.
        assertNull(form.getSupportFragmentManager().findFragmentByTag("param1_stallion_details_edit"));
        form.findViewById(R.id.btn_save_stallion).performClick();
        waitUntil(form::isFinishing);

        Stallion saved = serverStallion(user, "Comet");
        assertEquals("Mia Ross 555 0101", saved.getAgent_name() + " " + saved.getAgent_phone());
    }

    @Test
    public void detailsShowTheStallionAndReachItsAgent() {
        signUp("details@stallions.test");
        addStallion("Comet", "semen_type_frozen");
        openTab(1);
        StallionDetailsActivity details = openDetails("Comet");

        // Frozen semen is shown as Frozen, and the doses button is visible for it. For natural
        // semen the deletion test finds that button hidden.
        assertEquals("Comet Frozen", text(details, R.id.tv_stallion_name) + " " + text(details, R.id.tv_semen_type));
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_see_doses).getVisibility());
        details.findViewById(R.id.iv_email).performClick();
        // Each contact icon starts an intent built from the agent fields that addStallion set: a
        // mailto link, and a dial intent with the phone number.
        assertEquals("mailto:comet@agents.test", shadowOf(details).getNextStartedActivity().getDataString());
        details.findViewById(R.id.iv_call).performClick();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:5550101", call.getAction() + " " + call.getDataString());
    }

    @Test
    public void aRowReusedForAStallionWithoutPhotoShowsThePlaceholder() throws Exception {
        User user = signUp("photo@stallions.test");
        addStallion("Comet", "semen_type_natural");
        addStallion("Blaze", "semen_type_natural");
        // The photo is uploaded and set on Comet through the API, leaving Blaze without one.
        Stallion comet = serverStallion(user, "Comet");
        comet.setPhoto(api().uploadPhoto(bearer(), RequestBody.create(MediaType.parse("image/jpeg"), jpeg()))
                .blockingFirst().get("document").getAsString());
        api().updateStallion(bearer(), comet).blockingFirst();
        openTab(2);
        RecyclerView list = main.findViewById(R.id.recycler_male_horse);
        // The Comet row stops reporting the placeholder resource once the loaded photo is shown,
        // so the wait ends when the image has arrived.
        waitUntil(() -> photoRes(row(list, names().indexOf("Comet"))) != R.mipmap.ic_add_stallion_placeholder);

        // Filtering to blaze puts Blaze in row 0, a row that may reuse Comet's view. It must show
        // the placeholder, not Comet's photo.
        type(tab.requireView(), R.id.et_breeder_search, "blaze");
        assertEquals(R.mipmap.ic_add_stallion_placeholder, photoRes(row(list, 0)));
    }

    @Test
    public void anEditAndTheDosesScreenOutlastARecreatedDetailsScreen() {
        signUp("recreate@stallions.test");
        addStallion("Comet", "semen_type_frozen");
        openTab(1);
        ActivityController<StallionDetailsActivity> shown =
                Robolectric.buildActivity(StallionDetailsActivity.class, tapRow("Comet")).setup();
        shown.get().findViewById(R.id.btn_edit_stallion).performClick();
        Intent edit = shadowOf(shown.get()).getNextStartedActivityForResult().intent;
        AddStallionActivity form = Robolectric.buildActivity(AddStallionActivity.class, edit).setup().get();
        type(form, R.id.et_stallion_race, "Arabian");
        form.findViewById(R.id.btn_save_stallion).performClick();
        waitUntil(form::isFinishing);
        shadowOf(shown.get()).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        shown.get().findViewById(R.id.btn_see_doses).performClick();
        idle();

        // recreate rebuilds the details screen as on a configuration change. Both the open doses
        // screen and the edited race must be there afterwards.
        shown.recreate();
        idle();
        assertNotNull(shown.get().findViewById(R.id.btn_save_semen));
        assertEquals("Arabian", text(shown.get(), R.id.tv_cloak));
    }

    @Test
    public void anEditShowsInDetailsAndListAndKeepsTheDoses() {
        User user = signUp("edit@stallions.test");
        addStallion("Comet", "semen_type_frozen");
        Stallion stored = serverStallion(user, "Comet");
        // The server is given 7 doses first, so the test can show that saving an edit through the
        // form keeps them.
        stored.setAvailable_semen_doses(7);
        api().updateStallion(bearer(), stored).blockingFirst();
        openTab(1);
        Intent open = tapRow("Comet");
        StallionDetailsActivity details = Robolectric.buildActivity(StallionDetailsActivity.class, open).setup().get();

        details.findViewById(R.id.btn_edit_stallion).performClick();
        Intent edit = shadowOf(details).getNextStartedActivityForResult().intent;
        AddStallionActivity form = Robolectric.buildActivity(AddStallionActivity.class, edit).setup().get();
        assertEquals("Comet", text(form, R.id.et_stallion_name));
        type(form, R.id.et_stallion_race, "Arabian");
        form.findViewById(R.id.btn_save_stallion).performClick();
        waitUntil(form::isFinishing);
        shadowOf(details).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // The new race appears on the details screen as soon as the form's result is delivered to
        // it.
        assertEquals("Arabian", text(details, R.id.tv_cloak));

        details.findViewById(R.id.iv_back).performClick();
        // Back finishes details, and its result code is delivered to main, which then reloads the
        // list.
        shadowOf(main).receiveResult(open, shadowOf(details).getResultCode(), null);
        waitUntil(() -> "Arabian".equals(tab.getRecyclerAdapter().getHorseList().get(0).getRace()));
        assertEquals(Integer.valueOf(7), serverStallion(user, "Comet").getAvailable_semen_doses());
    }

    @Test
    public void deletingAStallionReloadsTheList() {
        signUp("delete@stallions.test");
        addStallion("Comet", "semen_type_natural");
        addStallion("Blaze", "semen_type_natural");
        openTab(2);
        Intent open = tapRow("Comet");
        StallionDetailsActivity details = Robolectric.buildActivity(StallionDetailsActivity.class, open).setup().get();

        // For a natural-semen stallion the doses button is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.btn_see_doses).getVisibility());
        details.findViewById(R.id.btn_delete_stallion).performClick();
        // Delete asks for confirmation; the positive button removes the stallion and finishes
        // details.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(details::isFinishing);
        shadowOf(main).receiveResult(open, shadowOf(details).getResultCode(), null);
        waitUntil(() -> names().equals(List.of("Blaze")));
    }

    @Test
    public void dosesAreChangedAndSaved() {
        User user = signUp("doses@stallions.test");
        addStallion("Comet", "semen_type_frozen");
        openTab(1);
        StallionDetailsActivity details = openDetails("Comet");

        details.findViewById(R.id.btn_see_doses).performClick();
        idle();
        View screen = details.getSupportFragmentManager().findFragmentByTag("fragment_doses").requireView();
        assertEquals("0", text(screen, R.id.tv_doses_available));
        // Starting from 0, the presses go minus, plus three times, then minus. The first minus
        // leaves 0, the three plus reach 3, and the last minus gives 2, so the count never goes
        // below zero.
        for (int button : new int[]{R.id.btn_minus, R.id.btn_plus, R.id.btn_plus, R.id.btn_plus, R.id.btn_minus}) {
            screen.findViewById(button).performClick();
        }
        assertEquals("2", text(screen, R.id.tv_doses_available));
        screen.findViewById(R.id.btn_save_semen).performClick();
        // Saving closes the doses fragment, so the test waits for it to be gone before reading the
        // stored count from the server.
        waitUntil(() -> details.getSupportFragmentManager().findFragmentByTag("fragment_doses") == null);
        assertEquals(Integer.valueOf(2), serverStallion(user, "Comet").getAvailable_semen_doses());
    }

    @Test
    public void theFormRequiresANameAndARefusedListShowsTheErrorView() {
        User user = signUp("rules@stallions.test");
        AddStallionActivity form = Robolectric.buildActivity(AddStallionActivity.class).setup().get();
        // Saving with an empty name sets the empty-field error. The form stays open, and the
        // server holds no stallion for this user.
        form.findViewById(R.id.btn_save_stallion).performClick();
        idle();
        assertEquals(form.getString(R.string.empty_field), ((EditText) form.findViewById(R.id.et_stallion_name)).getError());
        assertTrue(!form.isFinishing() && api().getStallionByOwner(bearer(), user.getId())
                .blockingFirst().getAsJsonObject("document").getAsJsonArray("records").size() == 0);

        // With an unusable bearer the list request fails. That must show the error view and hide
        // the list.
        PreferenceManager.Companion.getInstance().setBearerKey("expired");
        showTab();
        View screen = tab.requireView();
        waitUntil(() -> screen.findViewById(R.id.tv_error_message).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.recycler_male_horse).getVisibility());
    }

    // --- helpers ---

    /** Saves a stallion through the add form as the tab's add button opens it; its agent is named after it. */
    private static void addStallion(String name, String semenType) {
        // The form is built with no intent, so it opens as the form for a new stallion.
        AddStallionActivity form = Robolectric.buildActivity(AddStallionActivity.class).setup().get();
        type(form, R.id.et_stallion_name, name);
        // The agent email is the lowercased name at agents.test, and the phone is fixed. The
        // details test checks both of these values.
        type(form, R.id.et_agent_email, name.toLowerCase() + "@agents.test");
        type(form, R.id.et_agent_phone, "5550101");
        // Any semen type other than semen_type_frozen is entered as natural.
        chooseSemenType(form, semenType.equals("semen_type_frozen") ? R.id.rb_semen_frozen : R.id.rb_semen_natural);
        form.findViewById(R.id.btn_save_stallion).performClick();
        waitUntil(form::isFinishing);
    }

    private static void chooseSemenType(Activity form, int radio) {
        // The semen type is picked in a screen opened by btn_type_of_seeds. idle lets that screen
        // appear before its radio button is looked up, and lets it close after saving.
        form.findViewById(R.id.btn_type_of_seeds).performClick();
        idle();
        form.findViewById(radio).performClick();
        form.findViewById(R.id.btn_save_semen_type).performClick();
        idle();
    }

    /** Opens home tab 2 of the main screen and waits for its list of count stallions. */
    private void openTab(int count) {
        showTab();
        // Waits until the list LiveData has a value and the adapter holds exactly count rows.
        waitUntil(() -> tab.getStallionViewModel().getStallionListLiveData().getValue() != null && names().size() == count);
    }

    private void showTab() {
        // Each call builds a new MainActivity and replaces main.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_2).performClick();
        // Laying out the window gives the tab's RecyclerView a real size, so it binds rows that
        // row() can find.
        layout(main.getWindow().getDecorView());
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StallionFragment) tab = (StallionFragment) fragment;
        }
    }

    /** Taps the named row of the tab and returns the details intent it starts. */
    private Intent tapRow(String name) {
        RecyclerView list = main.findViewById(R.id.recycler_male_horse);
        // names follows the adapter's list order, so its index is used as the row position. A
        // missing name gives -1.
        row(list, names().indexOf(name)).performClick();
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private StallionDetailsActivity openDetails(String name) {
        return Robolectric.buildActivity(StallionDetailsActivity.class, tapRow(name)).setup().get();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (Stallion stallion : tab.getRecyclerAdapter().getHorseList()) names.add(stallion.getName());
        return names;
    }

    /** The resource the row's photo was made from (-1 for a loaded photo). */
    private static int photoRes(View row) {
        // getCreatedFromResId returns the resource id the drawable was made from, or -1 when it
        // came from elsewhere, such as a loaded photo.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_horse)).getDrawable()).getCreatedFromResId();
    }

    private static Stallion serverStallion(User user, String name) {
        // Reads all of the owner's records from the server and returns the first whose name
        // matches exactly, parsed with Gson.
        for (JsonElement record : api().getStallionByOwner(bearer(), user.getId()).blockingFirst()
                .getAsJsonObject("document").getAsJsonArray("records")) {
            Stallion stallion = new Gson().fromJson(record, Stallion.class);
            if (name.equals(stallion.getName())) return stallion;
        }
        // A missing stallion fails the test, naming it, rather than returning null.
        throw new AssertionError(name + " not on the server");
    }

    private static File jpeg() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 960 by 600 bitmap compressed at quality 90 gives a real JPEG file to pick or
            // upload.
            Bitmap.createBitmap(960, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void layout(View view) {
        // Measures the view at exactly 480 by 1600 pixels and lays it out at that size, then idles
        // so work posted by the layout runs.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
        idle();
    }

    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        // A null comparator sorts by natural String order, and sorting the copy leaves the
        // caller's list unchanged.
        copy.sort(null);
        return copy;
    }
}
