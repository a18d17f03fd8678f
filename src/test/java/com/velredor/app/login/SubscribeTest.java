package com.velredor.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.velredor.app.R;
import com.velredor.app.ServerTest;
import com.velredor.app.data.PreferenceManager;
import com.velredor.app.data.model.Broodmare;
import com.velredor.app.data.model.User;
import com.velredor.app.ui.main.MainActivity;
import com.velredor.app.ui.settings.SubscribeActivity;
import com.velredor.app.util.Config;
import com.velredor.app.util.Utils;
import com.velredor.stub.Billing;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The subscription: from the free limit's dialog to SubscribeActivity, unpaid and paid. */
public class SubscribeTest extends ServerTest {

    @After
    public void unpaid() {
        Billing.setPaid(false);
    }

    @Test
    public void dialogYesOpensSubscribe() {
        User user = signUp("full@subscribe.test");
        for (int i = 1; i <= 3; i++) {
            api().addBroodmare(bearer(), new Broodmare(0, user.getId(), "", null, "", "Mare " + i,
                    null, null, null, null, null, null, null, null, null, null)).blockingFirst();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_female_horse);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        activity.findViewById(R.id.btn_add_broodmare).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(SubscribeActivity.class.getName(), LoginTest.next(activity));
    }

    @Test
    public void unpaidPurchaseChangesNothing() {
        User user = signUp("free@subscribe.test");
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        activity.findViewById(R.id.btn_subscribe).performClick();
        idle();
        assertEquals(activity.getString(R.string.purchase_not_paid), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("0", api().getUserInfo(bearer(), user.getId())
                .blockingFirst().getAsJsonObject("document").get("premium_active").getAsString());
    }

    @Test
    public void paidPurchaseIsRecordedAndMakesTheUserPremium() {
        signUp("paid@subscribe.test");
        Billing.setPaid(true);
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        activity.findViewById(R.id.btn_subscribe).performClick();
        waitUntil(activity::isFinishing);
        assertTrue(PreferenceManager.Companion.getInstance().isPremium());
        User user = Utils.Companion.getUser();
        assertEquals("1", user.getPremium_active());
        assertEquals(Config.PREMIUM_SKU, user.getPremium_package());
        assertEquals("android", user.getPuchase_platform());
    }
}
