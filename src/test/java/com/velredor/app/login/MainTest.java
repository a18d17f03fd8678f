/*
 * Checks that the main screen's four tabs and its ViewPager stay in step, and that the settings
 * tab shows the stored user, the premium end date and the team code. assertPage is the shared
 * check. The pager's current page must match, the tab of that page must carry the active colour
 * filter, and every other tab icon must carry the inactive one. The settings test records a
 * subscription on the server before building the screen, so the page must load it from there.
 */
package com.velredor.app.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.velredor.app.R;
import com.velredor.app.ServerTest;
import com.velredor.app.data.model.User;
import com.velredor.app.data.post.SubscriptionPost;
import com.velredor.app.ui.main.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** MainActivity: its tabs and swipes, and the settings page. */
public class MainTest extends ServerTest {
    /**
     * TABS and ICONS are in the same order, with index i belonging to page i. The click loop and
     * assertPage both depend on that pairing.
     */
    private static final int[] TABS = {R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4};
    private static final int[] ICONS = {R.id.iv_tab_item1, R.id.iv_tab_item2, R.id.iv_tab_item3, R.id.iv_tab_item4};

    private static void assertPage(MainActivity activity, int page) {
        assertEquals(page, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        for (int i = 0; i < ICONS.length; i++) {
            int colour = activity.getColor(i == page ? R.color.active_tab_icon_color : R.color.inactive_tab_icon_color);
            assertEquals(new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_ATOP),
                    ((ImageView) activity.findViewById(ICONS[i])).getColorFilter());
        }
    }

    @Test
    public void tabsAndSwipesSwitchPagesAndTheHighlightFollows() {
        signUpInTeam("tabs@main.test", "TABS");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertPage(activity, 0);
        // The order 3, 1, 2, 0 jumps in both directions and across non-adjacent tabs. It ends on
        // page 0, so the swipe loop below starts from the first page.
        for (int page : new int[]{3, 1, 2, 0}) {
            activity.findViewById(TABS[page]).performClick();
            assertPage(activity, page);
        }
        ViewPager pager = activity.findViewById(R.id.viewpager);
        for (int page = 1; page < 4; page++) {
            pager.beginFakeDrag();
            // Each drag goes left by 80% of the pager width. The loop's assertion expects it to
            // advance exactly one page: 0 to 1, then 1 to 2, then 2 to 3.
            pager.fakeDragBy(-pager.getWidth() * 0.8f);
            pager.endFakeDrag();
            // Idling the main looper for a second lets the pager settle before the page and icon
            // filters are checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertPage(activity, page);
        }
    }

    @Test
    public void settingsPageShowsUserPremiumStateAndTeam() {
        User user = signUpInTeam("set@main.test", "SETTEAM");
        // The subscription is written straight through the API with a premium flag of 1 and an end
        // date, so the server is the only place that holds it when the screen opens.
        SubscribeTest.api().updateUserSubscription(new SubscriptionPost(user.getId(), "1",
                "2024-01-01 10:00:00", "2025-01-01 10:00:00", "sku", "android")).blockingFirst();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab_4).performClick();
        TextView premium = activity.findViewById(R.id.tv_premium);
        TextView team = activity.findViewById(R.id.tv_team);
        String premiumText = activity.getString(R.string.premium_until, "2025-01-01 10:00:00");
        // Premium state and team code arrive asynchronously, so both texts are waited for
        // together. The name and email checks below are then read directly.
        waitUntil(() -> premiumText.equals(premium.getText().toString())
                && team.getText().toString().equals(activity.getString(R.string.team_code, "SETTEAM")));
        assertEquals("Ann Lee", text(activity, R.id.tv_name));
        assertEquals("set@main.test", text(activity, R.id.tv_email));
    }
}
