/*
 * Tests the compatibility matcher and the profile screens of a paid user: love and friend matches,
 * the full horoscope and the yearly horoscope. It also checks that each reply shown once is shown
 * again from a local copy after the server stops. A last test shows that replies reaching screens
 * the user has already left change nothing on screen. pickSecond and showAndLeave are the steps
 * the tests share. text() reads "" for a view that is not on screen, so the polling conditions
 * never meet a null view.
 */
package com.mivatro.horoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.GridView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mivatro.horoscope.fragments.ChineseHoroscopeFragment;
import com.mivatro.horoscope.fragments.CompatibilityFragment;
import com.mivatro.horoscope.fragments.MatcherFragment;
import com.mivatro.horoscope.fragments.ProfileFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Jobs 7, 9 and 10: love and friend compatibility, the full and the yearly horoscope, with their caches. */
@Config(qualifiers = "h2000dp")
public class MatcherProfileTest extends AppTest {

    String text(int id) {
        View view = activity.findViewById(id);
        // A view that is not part of the current screen reads as "", so callers can poll before it
        // exists.
        return view == null ? "" : texts(view);
    }

    String title() {
        // String.valueOf turns a null title into "null" rather than throwing inside a polling
        // condition.
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    /** Taps the second slot, then the sign at that place in the grid. */
    void pickSecond(int position) {
        activity.findViewById(R.id.secondSign).performClick();
        GridView grid = activity.findViewById(R.id.gridviewMatcher);
        // The child index and the adapter position are the same value, which holds while the grid
        // shows its items from the first one.
        grid.performItemClick(grid.getChildAt(position), position, 0);
        activity.findViewById(R.id.compatibility).performClick();
        // Both the love and the friendship texts contain "score", so this one wait works for both
        // tabs.
        settleUntil(() -> text(R.id.matcherContent).contains("score"));
    }

    @Test
    public void loveAndFriendCompatibilityOfflineFromCacheWarningWithoutSecondSign() {
        startMain(true);
        drawer(3);
        assertTrue(shown() instanceof MatcherFragment);
        activity.findViewById(R.id.compatibility).performClick();
        // With no second sign chosen, tapping compatibility must show a warning dialog titled
        // R.string.matcher_alert.
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.matcher_alert), warning.getTitleView().getText().toString());
        warning.dismiss();

        pickSecond(0); // Cancer (the stored sign) and Aries, love
        assertTrue(shown() instanceof CompatibilityFragment);
        assertEquals("Love Match", title());
        assertEquals("Love compatibility", text(R.id.textviewMatch));
        String love = text(R.id.matcherContent);
        // The content starts with both signs and their elements, with the stored sign first; the
        // love text is kept to compare with the offline copy later.
        assertTrue(love, love.startsWith("Cancer & Aries (Water and Fire)") && love.contains("Love score"));

        activity.onBackPressed();
        settle();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        pickSecond(0);
        assertEquals("Friend Match", title());
        assertEquals("Friendship compatibility", text(R.id.textviewMatch));
        assertTrue(text(R.id.matcherContent).startsWith("Cancer & Aries") && text(R.id.matcherContent).contains("Friendship score"));

        server.stop(); // offline: the love match of the same pair comes from the cache
        activity.onBackPressed();
        settle();
        pickSecond(0);
        assertEquals("Love compatibility", text(R.id.textviewMatch));
        assertEquals(love, text(R.id.matcherContent));
    }

    @Test
    public void fullHoroscopeWithCacheFallback() {
        startMain(true);
        drawer(5);
        // Polls before checking the fragment type, because the full text comes from an
        // asynchronous request.
        settleUntil(() -> text(R.id.full_horoscope).length() > 0);
        assertTrue(shown() instanceof ProfileFragment);
        assertEquals("Characteristics", title());
        assertEquals("Characteristics", text(R.id.characteristics_tv));
        String full = text(R.id.full_horoscope);
        assertTrue(full.startsWith("Cancer: Water sign, ruled by the Moon."));
        drawer(6); // the yearly horoscope keeps its own copy
        settleUntil(() -> text(R.id.yearly_recyclerview).contains("Finance"));

        server.stop();
        drawer(5);
        // The server is stopped, so the text can come only from the stored copy, and it must equal
        // the online one.
        settleUntil(() -> text(R.id.full_horoscope).length() > 0);
        assertEquals(full, text(R.id.full_horoscope));
    }

    @Test
    public void yearlyHoroscopeWithCacheFallback() {
        startMain(true);
        drawer(6);
        settleUntil(() -> text(R.id.yearly_recyclerview).contains("Finance"));
        assertTrue(shown() instanceof ProfileFragment);
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // The yearly screen's title is the current calendar year as a string.
        assertEquals(year, title());
        assertEquals("Yearly Horoscope", text(R.id.characteristics_tv));
        String yearly = text(R.id.yearly_recyclerview);
        WesternHoroscopeTest.assertInOrder(yearly, "Overview", "this year", "Love Couples", "Career", "Finance", "this year");
        drawer(5); // the full horoscope keeps its own copy
        settleUntil(() -> text(R.id.full_horoscope).length() > 0);

        server.stop();
        drawer(6);
        // Offline, the yearly list must come back from the stored copy with the same title and the
        // same section texts.
        settleUntil(() -> text(R.id.yearly_recyclerview).contains("Finance"));
        assertEquals(year, title());
        assertEquals(yearly, text(R.id.yearly_recyclerview));
    }

    /** Shows the fragment and leaves it before the main looper runs again, so its reply finds it detached. */
    static void showAndLeave(MainActivity activity, Fragment fragment) throws InterruptedException {
        FragmentManager manager = activity.getSupportFragmentManager();
        manager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
        // Runs the replace at once, so the fragment is attached and sends its request before the
        // sleep.
        manager.executePendingTransactions();
        // The reply is handed to the main looper, which does not run during this sleep, so it
        // stays queued.
        Thread.sleep(300); // the request goes out; its reply waits for the main looper
        // Removes the fragment synchronously before any looper run, so the queued reply is
        // delivered to a detached fragment.
        manager.popBackStackImmediate();
    }

    @Test
    public void repliesAfterLeavingAreDropped() throws Exception {
        startMain(true);
        // Leaves three screens before their replies arrive; after settle, the Chinese horoscope
        // opened by startMain must still be the shown fragment.
        showAndLeave(activity, CompatibilityFragment.newInstance("Cancer", "Aries", new byte[0], new byte[0], "love"));
        showAndLeave(activity, CompatibilityFragment.newInstance("Cancer", "Aries", new byte[0], new byte[0], "friend"));
        showAndLeave(activity, ProfileFragment.newInstance(activity.getString(R.string.yearlyHoroscope)));
        settle();
        assertTrue(shown() instanceof ChineseHoroscopeFragment);
    }
}
