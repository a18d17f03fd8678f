package com.velredor.app.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velredor.app.MyApplication;
import com.velredor.app.R;
import com.velredor.app.ServerTest;
import com.velredor.app.data.PreferenceManager;
import com.velredor.app.data.model.User;
import com.velredor.app.ui.broodmare.BroodmareListViewModel;
import com.velredor.app.ui.common.ImageUploadViewModel;
import com.velredor.app.ui.login.LoginViewModel;
import com.velredor.app.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import okio.Okio;

import org.junit.Test;

/** The rules every job rests on, through the real view models, Dagger and Retrofit. */
public class NetworkRulesTest extends ServerTest {

    @Test
    public void goodLoginStoresUserAndTokenThatLaterCallsSend() {
        User ann = signUp("login@rules.test");
        PreferenceManager.Companion.getInstance().setUserData("{}");
        PreferenceManager.Companion.getInstance().setBearerKey("");

        LoginViewModel login = new LoginViewModel();
        login.login("login@rules.test", "secret1");
        waitUntil(() -> login.getLoginResult().getValue() != null);

        assertEquals(ann.getId(), login.getLoginResult().getValue().getId());
        assertEquals(ann.getId(), Utils.Companion.getUser().getId());
        assertEquals("Ann", Utils.Companion.getUser().getFirstname());
        assertTrue(bearer().length() > "Bearer ".length());

        // a later call carries the stored token, and the server accepts it
        BroodmareListViewModel mares = new BroodmareListViewModel();
        mares.getBroodMareByOwner(ann.getId());
        waitUntil(() -> mares.getBroodmareLiveData().getValue() != null || mares.getErrorMessage().getValue() != null);
        assertNull(mares.getErrorMessage().getValue());
        assertEquals(0, mares.getBroodmareLiveData().getValue().size());
    }

    @Test
    public void wrongPasswordPostsLoginFailed() {
        signUp("wrong@rules.test");
        LoginViewModel login = new LoginViewModel();
        login.login("wrong@rules.test", "secret2");
        waitUntil(() -> login.getErrorMessage().getValue() != null);

        assertEquals(MyApplication.Companion.getContext().getString(R.string.login_failed), login.getErrorMessage().getValue());
        assertNull(login.getLoginResult().getValue());
    }

    @Test
    public void theServerJudgesTheBearerACallSends() {
        User ann = signUp("bearer@rules.test");
        PreferenceManager.Companion.getInstance().setBearerKey("not-a-token");

        BroodmareListViewModel mares = new BroodmareListViewModel();
        mares.getBroodMareByOwner(ann.getId());
        waitUntil(() -> mares.getErrorMessage().getValue() != null);

        assertEquals(MyApplication.Companion.getContext().getString(R.string.no_item_to_display), mares.getErrorMessage().getValue());
        assertNull(mares.getBroodmareLiveData().getValue());
    }

    @Test
    public void anUploadedPhotoIsServedBackAtTheUrlItGets() throws Exception {
        signUp("photo@rules.test");
        File photo = File.createTempFile("mare", ".jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(photo.toPath(), bytes);

        ImageUploadViewModel upload = new ImageUploadViewModel();
        upload.uploadPhoto(photo);
        waitUntil(() -> upload.getImageIdLiveData().getValue() != null);

        String url = upload.getImageIdLiveData().getValue();
        assertTrue(url, url.startsWith(server.url()));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, Okio.buffer(Okio.source(in)).readByteArray());
        }
    }
}
