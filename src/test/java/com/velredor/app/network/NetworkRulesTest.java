/*
 * Checks below the screens, through LoginViewModel, that a login stores the user and a bearer
 * token, and that a later request from another view model is accepted with that token. The stored
 * user and token are cleared first, so whatever is found afterwards can only have come from this
 * login.
 */
package com.velredor.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velredor.app.ServerTest;
import com.velredor.app.data.PreferenceManager;
import com.velredor.app.data.model.User;
import com.velredor.app.ui.broodmare.BroodmareListViewModel;
import com.velredor.app.ui.login.LoginViewModel;
import com.velredor.app.util.Utils;

import org.junit.Test;

/** The rules every job rests on, through the real view models, Dagger and Retrofit. */
public class NetworkRulesTest extends ServerTest {

    @Test
    public void goodLoginStoresUserAndTokenThatLaterCallsSend() {
        User ann = signUp("login@rules.test");
        // Clearing the user data and token left by signUp means the checks below cannot pass on
        // what signUp stored.
        PreferenceManager.Companion.getInstance().setUserData("{}");
        PreferenceManager.Companion.getInstance().setBearerKey("");

        LoginViewModel login = new LoginViewModel();
        login.login("login@rules.test", "secret1");
        waitUntil(() -> login.getLoginResult().getValue() != null);

        assertEquals(ann.getId(), login.getLoginResult().getValue().getId());
        assertEquals(ann.getId(), Utils.Companion.getUser().getId());
        assertEquals("Ann", Utils.Companion.getUser().getFirstname());
        // The stored header must be longer than the Bearer prefix alone, so it holds a non-empty
        // token.
        assertTrue(bearer().length() > "Bearer ".length());

        // a later call carries the stored token, and the server accepts it
        BroodmareListViewModel mares = new BroodmareListViewModel();
        mares.getBroodMareByOwner(ann.getId());
        waitUntil(() -> mares.getBroodmareLiveData().getValue() != null || mares.getErrorMessage().getValue() != null);
        assertNull(mares.getErrorMessage().getValue());
        assertEquals(0, mares.getBroodmareLiveData().getValue().size());
    }
}
