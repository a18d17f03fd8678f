/*
 * Drives the home screen's broodmare list and its search, and the add and edit form with its year
 * dialog, reproductive state screen and breeder selection. It also covers the gallery and camera
 * photo paths, the free user's mare limit and deletion. Each outcome is checked both on screen and
 * in the records HorseServer returns. Data is set up through HorseApi with BreederScreensTest's
 * helpers. Forms are built by hand from the intents the app starts, and finishWithResult hands
 * their results back. Overlay screens are found by tag after the main looper idles, and photo
 * input is made as small JPEGs of set sizes.
 */
package com.velredor.app.broodmare;

import static com.velredor.app.breeder.BreederScreensTest.addBreeder;
import static com.velredor.app.breeder.BreederScreensTest.addMare;
import static com.velredor.app.breeder.BreederScreensTest.finishWithResult;
import static com.velredor.app.breeder.BreederScreensTest.fragment;
import static com.velredor.app.breeder.BreederScreensTest.main;
import static com.velredor.app.breeder.BreederScreensTest.mare;
import static com.velredor.app.breeder.BreederScreensTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velredor.app.R;
import com.velredor.app.ServerTest;
import com.velredor.app.data.PreferenceManager;
import com.velredor.app.data.model.Broodmare;
import com.velredor.app.data.model.User;
import com.velredor.app.data.post.SubscriptionPost;
import com.velredor.app.ui.addmare.AddBroodMareActivity;
import com.velredor.app.ui.broodmare.BroodMareListFragment;
import com.velredor.app.ui.broodmare.details.BroodMareDetailsActivity;
import com.velredor.app.ui.main.MainActivity;
import com.velredor.app.ui.settings.SubscribeActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** The broodmare list (home tab 1) and the add and edit form, through the app to the stand-in server. */
public class BroodmareScreensTest extends ServerTest {
    /**
     * The reproductive_status string expected for the second infertility choice, both on the
     * server and in the form's result.
     */
    private static final String TYPE_2 = "infertility_state_2 - infertility_state_2_description";

    @Test
    public void listsTheTeamsMaresElseTheUsersOwnSearchesAndOpensOne() {
        // With a team, the list shows the team's mares of any owner and leaves out the member's
        // mare filed under team "0".
        User member = signUpInTeam("team@mares.test", "Stud");
        addMare("999", member.getTeam_id(), null, "Bella");
        addMare(member.getId(), member.getTeam_id(), null, "Stella");
        addMare(member.getId(), "0", null, "Luna");
        MainActivity main = main();
        RecyclerView recycler = list(main);
        // Expected in exactly this order, and polled until the load lands.
        waitUntil(() -> rows(recycler).equals(List.of("Bella", "Stella")));
        ((TextView) main.findViewById(R.id.et_broodmare_search)).setText("st");
        waitUntil(() -> rows(recycler).equals(List.of("Stella")));
        recycler.getChildAt(0).performClick();
        // Tapping a row starts the details screen for a result, carrying the mare as a Parcelable.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BroodMareDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Stella", open.<Broodmare>getParcelableExtra("broodmare").getName());

        // A new sign-up has no team, so the list falls back to the mares this user owns.
        User solo = signUp("solo@mares.test");
        addMare(solo.getId(), "0", null, "Gioia");
        RecyclerView own = list(main());
        waitUntil(() -> rows(own).equals(List.of("Gioia")));
    }

    @Test
    public void addsAMareWithYearStateBreederAndGalleryPhotoAndTheListReloads() throws Exception {
        User user = signUp("add@mares.test");
        // The breeder exists before the form opens, so the selection list can show it.
        int rossi = addBreeder(user.getId(), "", "Rossi");
        MainActivity main = main();
        RecyclerView recycler = list(main);
        main.findViewById(R.id.btn_add_broodmare).performClick();
        IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        AddBroodMareActivity form = Robolectric.buildActivity(AddBroodMareActivity.class, add.intent).setup().get();
        // The form's fragment manager holds the overlay screens that are looked up by tag below.
        FragmentManager screens = form.getSupportFragmentManager();
        type(form, R.id.et_first_name, "Bella");

        // The year field opens an AlertDialog with a NumberPicker, and confirming writes the
        // picked year into the field.
        form.findViewById(R.id.et_date_of_brith).performClick();
        ((NumberPicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.datePicker)).setValue(2015);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("2015", text(form, R.id.et_date_of_brith));

        form.findViewById(R.id.btn_reproductive_state).performClick();
        // The state screen is added over the form under this tag. click idles after each tap, so
        // the choices apply in order.
        Fragment state = shown(screens, "param1_seed_selection");
        click(state.requireView(), R.id.rb_not_pregnant);
        click(state.requireView(), R.id.rb_infertility_type_2);
        click(state.requireView(), R.id.btn_save_reproductive_state);

        form.findViewById(R.id.btn_breeder).performClick();
        RecyclerView breeders = shown(screens, "param1_breeder_selection").requireView().findViewById(R.id.recycler_farm);
        // The breeders load asynchronously inside the selection screen.
        waitUntil(() -> rows(breeders).equals(List.of("Rossi")));
        breeders.getChildAt(0).performClick();
        // Tapping a breeder opens a confirmation screen, tagged select_breeder, that shows its
        // name.
        Fragment chosen = shown(screens, "select_breeder");
        assertEquals("Rossi", text(chosen.requireView(), R.id.tv_name));
        click(chosen.requireView(), R.id.btn_insert_breeder);
        // Inserting closes both overlays and leaves one fragment in the form's manager; the form
        // then shows the chosen name.
        assertEquals(1, screens.getFragments().size());
        assertEquals("Rossi", text(form, R.id.tv_selected_breeder));

        form.findViewById(R.id.iv_horse).performClick();
        // In the photo dialog, the negative button picks from the gallery through ACTION_PICK.
        press(DialogInterface.BUTTON_NEGATIVE);
        IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/1");
        byte[] portrait = portraitJpeg();
        // The content resolver serves the portrait bytes for this Uri with a fresh stream on each
        // open, so the form can read it more than once.
        shadowOf(form.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(portrait));
        // The gallery answer carries the photo Uri as its data.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        finishWithResult(main, add, form, R.id.btn_save_broodmare);
        // Saving reloads the list. The stored record then holds the year, state, breeder id and a
        // photo URL under the server's uploads path.
        waitUntil(() -> rows(recycler).equals(List.of("Bella")));
        JsonObject saved = stored(user).get(0).getAsJsonObject();
        assertEquals("2015", saved.get("birth_year").getAsString());
        assertEquals(TYPE_2, saved.get("reproductive_status").getAsString());
        assertEquals(rossi, saved.get("breeder").getAsInt());
        assertTrue(saved.get("photo").getAsString().startsWith(server.url() + "uploads/"));
        // Scaled by the camera photo's rule, then turned upright.
        Bitmap uploaded = BitmapFactory.decodeStream(new URL(saved.get("photo").getAsString()).openStream());
        // Worked numbers: the 1200x900 image comes out at 600x450 after scaling, and at 450x600
        // once the 90 degree EXIF turn swaps the sides.
        assertEquals("450x600", uploaded.getWidth() + "x" + uploaded.getHeight());
    }

    @Test
    public void aCameraPhotoIsUploadedWithTheNewMare() throws Exception {
        User user = signUp("camera@mares.test");
        // Built without an intent, so the form starts empty. It saves by itself below, with no
        // caller to receive a result.
        AddBroodMareActivity form = Robolectric.buildActivity(AddBroodMareActivity.class).setup().get();
        // Granted up front, because the capture intent is expected right after the camera choice.
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registers an activity that resolves ACTION_IMAGE_CAPTURE, so the capture intent has a
        // target.
        shadowOf(form.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        type(form, R.id.et_first_name, "Bella");
        form.findViewById(R.id.iv_horse).performClick();
        // In the photo dialog, the positive button takes a camera shot.
        press(DialogInterface.BUTTON_POSITIVE);
        IntentForResult shot = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The form created its target file in the external Pictures directory before starting the
        // camera. The test writes a 640x480 JPEG into that file, as the camera would.
        File[] taken = form.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        Files.write(taken[0].toPath(), jpeg(640, 480));
        // The camera's answer carries no data, so the form has to read the file it prepared.
        shadowOf(form).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // A second shot cancelled keeps the photo taken before.
        form.findViewById(R.id.iv_horse).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The cancelled second shot must leave the first photo in place.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        form.findViewById(R.id.btn_save_broodmare).performClick();
        waitUntil(form::isFinishing);
        assertTrue(stored(user).get(0).getAsJsonObject().get("photo").getAsString().startsWith(server.url() + "uploads/"));
        Bitmap uploaded = BitmapFactory.decodeStream(new URL(stored(user).get(0).getAsJsonObject().get("photo").getAsString()).openStream());
        // The 640x480 photo is uploaded at the same size, unlike the 1200x900 one in the gallery
        // test.
        assertEquals("640x480", uploaded.getWidth() + "x" + uploaded.getHeight());
    }

    @Test
    public void atThreeMaresAFreeUserIsOfferedTheSubscriptionOnceThePremiumStateIsRefreshed() {
        // Two mares exist. The premium flag is then stored as true, and the end of this first part
        // checks that it no longer holds.
        User user = signUp("limit@mares.test");
        addMare(user.getId(), "0", null, "Bella");
        addMare(user.getId(), "0", null, "Stella");
        PreferenceManager.Companion.getInstance().savePremiumStatus(true);
        MainActivity main = main();
        RecyclerView recycler = list(main);
        main.findViewById(R.id.btn_add_broodmare).performClick();
        IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        AddBroodMareActivity form = Robolectric.buildActivity(AddBroodMareActivity.class, add.intent).setup().get();
        type(form, R.id.et_first_name, "Luna");
        finishWithResult(main, add, form, R.id.btn_save_broodmare);
        waitUntil(() -> rows(recycler).size() == 3);
        // A mare saved without a chosen state is stored as reprod_state_maiden. Index 2 is the
        // third record the server lists.
        assertEquals("reprod_state_maiden", stored(user).get(2).getAsJsonObject().get("reproductive_status").getAsString());
        // The flag set to true above now reads false, so adding and reloading replaced it with the
        // server's answer for a user without a subscription.
        assertFalse(PreferenceManager.Companion.getInstance().isPremium());

        // At three mares the add button starts nothing and shows a dialog instead; its positive
        // button opens SubscribeActivity.
        main.findViewById(R.id.btn_add_broodmare).performClick();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SubscribeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The subscription is recorded straight through HorseApi with an end far in the future, so
        // only the locally stored flag is out of date.
        api().updateUserSubscription(new SubscriptionPost(user.getId(), "1", "2024-01-01 10:00:00",
                "2099-01-01 10:00:00", "sku", "android")).blockingFirst();
        main.findViewById(R.id.btn_add_broodmare).performClick();
        // The neutral button refreshes the premium state from the server. Once the state reads
        // true, adding opens the form again.
        press(DialogInterface.BUTTON_NEUTRAL);
        waitUntil(() -> PreferenceManager.Companion.getInstance().isPremium());
        main.findViewById(R.id.btn_add_broodmare).performClick();
        assertEquals(AddBroodMareActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void editingAMareKeepsItsBreederAndStateUnlessChanged() {
        User user = signUp("edit@mares.test");
        int rossi = addBreeder(user.getId(), "", "Rossi");
        int verdi = addBreeder(user.getId(), "", "Verdi");
        // Posted with the first breeder and the second infertility state, then opened from a
        // locally built copy that carries the server's id.
        int id = Integer.parseInt(api().addBroodmare(bearer(), mare(-1, user.getId(), "0", rossi, "Bella", TYPE_2))
                .blockingFirst().get("document").getAsString());
        Intent open = new Intent().putExtra("broodmare", mare(id, user.getId(), "0", rossi, "Bella", TYPE_2));
        BroodMareDetailsActivity details = Robolectric.buildActivity(BroodMareDetailsActivity.class, open).setup().get();

        // The edit form starts prefilled from the mare: year "2015" in the field, and the matching
        // radio button checked on the state screen.
        IntentForResult edit = request(details);
        AddBroodMareActivity form = Robolectric.buildActivity(AddBroodMareActivity.class, edit.intent).setup().get();
        assertEquals("2015", text(form, R.id.et_date_of_brith));
        form.findViewById(R.id.btn_reproductive_state).performClick();
        Fragment state = shown(form.getSupportFragmentManager(), "param1_seed_selection");
        assertTrue(((RadioButton) state.requireView().findViewById(R.id.rb_infertility_type_2)).isChecked());
        // Leaving the state screen through iv_back keeps the state unchanged.
        click(state.requireView(), R.id.iv_back);
        type(form, R.id.et_first_name, "Bella Star");
        finishWithResult(details, edit, form, R.id.btn_save_broodmare);
        // Only the name changed. The result still carries the first breeder's id and the same
        // state, and the details screen shows the new name.
        assertEquals("Bella Star " + rossi + " " + TYPE_2, sent(form));
        assertEquals("Bella Star", text(details, R.id.tv_horse_name));

        IntentForResult editAgain = request(details);
        AddBroodMareActivity again = Robolectric.buildActivity(AddBroodMareActivity.class, editAgain.intent).setup().get();
        again.findViewById(R.id.btn_breeder).performClick();
        RecyclerView breeders = shown(again.getSupportFragmentManager(), "param1_breeder_selection").requireView().findViewById(R.id.recycler_farm);
        waitUntil(() -> rows(breeders).equals(List.of("Rossi", "Verdi")));
        // Row 1 is the second breeder, since the rows are expected in the order they were created
        // above.
        breeders.getChildAt(1).performClick();
        click(shown(again.getSupportFragmentManager(), "select_breeder").requireView(), R.id.btn_insert_breeder);
        finishWithResult(details, editAgain, again, R.id.btn_save_broodmare);
        // Changing the breeder leaves the state alone, and the server record takes the new breeder
        // id.
        assertEquals("Bella Star " + verdi + " " + TYPE_2, sent(again));
        assertEquals(verdi, stored(user).get(0).getAsJsonObject().get("breeder").getAsInt());
    }

    @Test
    public void deletingAMareFromItsDetailsReloadsTheList() {
        User user = signUp("delete@mares.test");
        addMare(user.getId(), "0", null, "Bella");
        addMare(user.getId(), "0", null, "Stella");
        MainActivity main = main();
        RecyclerView recycler = list(main);
        waitUntil(() -> rows(recycler).size() == 2);
        // Row 1 opens the second mare for a result. main is never paused in this test, so the list
        // reloads without back().
        recycler.getChildAt(1).performClick();
        IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        BroodMareDetailsActivity details = Robolectric.buildActivity(BroodMareDetailsActivity.class, open.intent).setup().get();
        details.findViewById(R.id.btn_delete_mare).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitUntil(details::isFinishing);
        // The finished details screen's result code and intent reach main, whose list then reloads
        // to show only the first mare.
        shadowOf(main).receiveResult(open.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        waitUntil(() -> rows(recycler).equals(List.of("Bella")));
    }

    // --- helpers ---

    private static RecyclerView list(MainActivity main) {
        // The mare list fragment is present after main() without selecting a tab.
        return fragment(main, BroodMareListFragment.class).requireView().findViewById(R.id.recycler_female_horse);
    }

    private static JsonArray stored(User user) {
        // All of the user's mares as the server lists them, read from document.records.
        return api().getBroodmareByOwner(bearer(), user.getId()).blockingFirst()
                .getAsJsonObject("document").getAsJsonArray("records");
    }

    /** Taps edit on the mare's details, as the app opens the form. */
    private static IntentForResult request(BroodMareDetailsActivity details) {
        details.findViewById(R.id.btn_edit_mare).performClick();
        // The edit button starts the form for a result, and the returned record holds the intent
        // to build the form from.
        return shadowOf(details).getNextStartedActivityForResult();
    }

    /** Name, breeder and state of the mare that the form sent back as its result. */
    private static String sent(AddBroodMareActivity form) {
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Fails unless the form ended with RESULT_OK, then joins name, breeder id and state with
        // spaces; a breeder id of 5, for example, gives "name 5 state".
        Broodmare mare = shadowOf(form).getResultIntent().getParcelableExtra("broodmare");
        return mare.getName() + " " + mare.getBreeder() + " " + mare.getReproductive_status();
    }

    /** The screen added on top of the form under that tag, once the transaction has run. */
    private static Fragment shown(FragmentManager screens, String tag) {
        // Idling first lets the pending fragment transaction commit; a tag that is not present
        // yields null.
        idle();
        return screens.findFragmentByTag(tag);
    }

    private static byte[] jpeg(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank bitmap saved at JPEG quality 90; only its pixel size matters to the checks.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A 1200x900 JPEG whose EXIF says "rotate 90", as a portrait phone photo. */
    private static byte[] portraitJpeg() throws Exception {
        // ExifInterface edits a file by its path, so the JPEG goes through a temporary file before
        // its bytes are read back.
        File file = File.createTempFile("portrait", ".jpg");
        Files.write(file.toPath(), jpeg(1200, 900));
        ExifInterface exif = new ExifInterface(file.getPath());
        // The rotate-90 orientation marks the 1200x900 image as one to be turned upright, which
        // gives the 450x600 upload checked in the gallery test.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return Files.readAllBytes(file.toPath());
    }
}
