/*
 * Checks the subscribe screen under both billing outcomes, and what the stored user and the
 * settings page show afterwards. Billing.setPaid picks the outcome of the purchase. It is called
 * statically, so its setting outlives a test, and the @After method sets it back to unpaid each
 * time. The paid test stops an open MainActivity, buys, then restarts it, so the settings text
 * must be refreshed on resume rather than only on creation.
 */
package com.velredor.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.velredor.app.R;
import com.velredor.app.ServerTest;
import com.velredor.app.data.PreferenceManager;
import com.velredor.app.data.model.User;
import com.velredor.app.ui.main.MainActivity;
import com.velredor.app.ui.settings.SubscribeActivity;
import com.velredor.app.util.Config;
import com.velredor.app.util.Utils;
import com.velredor.stub.Billing;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The subscription: SubscribeActivity, unpaid and paid, and the settings page after it. */
public class SubscribeTest extends ServerTest {

    @After
    public void unpaid() {
        Billing.setPaid(false);
    }

    @Test
    public void unpaidPurchaseChangesNothing() {
        User user = signUp("free@subscribe.test");
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        activity.findViewById(R.id.btn_subscribe).performClick();
        idle();
        // An unpaid purchase only shows a toast and leaves the screen open.
        assertEquals(activity.getString(R.string.purchase_not_paid), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The server still reports premium_active as the string 0, so nothing was recorded for
        // this user.
        assertEquals("0", api().getUserInfo(bearer(), user.getId())
                .blockingFirst().getAsJsonObject("document").get("premium_active").getAsString());
    }

    @Test
    public void paidPurchaseIsRecordedAndMakesTheUserPremiumOnTheSettingsPage() {
        signUp("paid@subscribe.test");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView premium = main.get().findViewById(R.id.tv_premium);
        // Before any purchase the settings page shows the free-account text.
        assertEquals(main.get().getString(R.string.free_account), premium.getText().toString());
        // Pausing and stopping keeps this activity and its views, so the same premium TextView is
        // read again after the restart.
        main.pause().stop();

        Billing.setPaid(true);
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        activity.findViewById(R.id.btn_subscribe).performClick();
        waitUntil(activity::isFinishing);
        // After a paid purchase the premium flag is set in preferences. The stored user carries
        // flag 1, the configured SKU and the android platform.
        assertTrue(PreferenceManager.Companion.getInstance().isPremium());
        User user = Utils.Companion.getUser();
        assertEquals("1", user.getPremium_active());
        assertEquals(Config.PREMIUM_SKU, user.getPremium_package());
        assertEquals("android", user.getPuchase_platform());

        main.restart().resume();
        // The text is waited for because it is refreshed only after resume. It must then show the
        // expiration date now held on the stored user.
        waitUntil(() -> main.get().getString(R.string.premium_until, user.getPremium_expiration())
                .equals(premium.getText().toString()));
    }
}
