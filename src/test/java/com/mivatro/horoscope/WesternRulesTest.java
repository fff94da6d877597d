/*
 * Checks three behaviours of the western horoscope screens in a Robolectric activity started by
 * startMain, with a parameter that chooses an unpaid or a paid user. The first test starts unpaid:
 * unticking a personalize box only opens a MaterialDialog. It then restarts paid and checks the
 * stored id string after each untick and tick. The second test binds a HoroscopeAdapter row whose
 * item is null. The third test points the app at a sign the server rejects and checks that the
 * screens stay put with no content and no dialog.
 */
package com.mivatro.horoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mivatro.horoscope.adapters.HoroscopeAdapter;
import com.mivatro.horoscope.fragments.HoroscopeFragment;
import com.mivatro.horoscope.fragments.PersonalizeFragment;
import com.mivatro.horoscope.fragments.ProfileFragment;
import com.mivatro.horoscope.models.Horoscope;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The rules the western screens rest on: the personalize id list, a missing section, and a server error status. */
@Config(qualifiers = "h2000dp")
public class WesternRulesTest extends AppTest {

    /**
     * The text of one page of the shown fragment; position counts from 0.
     */
    String page(int position) {
        return WesternHoroscopeTest.page(shown(), position);
    }

    /**
     * Asserts that the saved preference and the fragment's static field agree, so every check
     * below covers both the stored list and the in-memory list.
     */
    String stored() {
        assertEquals(SharedPrefs.getString("personalize", activity), HoroscopeFragment.personalization);
        return HoroscopeFragment.personalization;
    }

    @Test
    public void personalizeIdListUntickLastMiddleFirstThenTick() {
        // unpaid: an untick only asks to subscribe
        startMain(false);
        show(HoroscopeFragment.newInstance());
        settleUntil(() -> page(0).contains("Career"));
        show(PersonalizeFragment.newInstance(HoroscopeFragment.horoscope));
        RecyclerView list = activity.findViewById(R.id.personalizeRecyclerView);
        WesternHoroscopeTest.box(list, 0).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        // The list is unchanged after the dialog, so box 0's id 1 is still stored.
        assertEquals("1;3;4;5", stored());
        // The activity is torn down so that startMain(true) begins a fresh one.
        controller.pause().stop().destroy();

        startMain(true);
        drawer(1);
        settleUntil(() -> page(0).contains("Career"));
        drawer(11);
        list = activity.findViewById(R.id.personalizeRecyclerView);
        WesternHoroscopeTest.box(list, 3).performClick(); // Career, the last id
        // Each untick removes only that id and one separator, wherever it sits. Box 12 maps to id
        // 14, so a box position and its id differ.
        assertEquals("1;3;4", stored());
        WesternHoroscopeTest.box(list, 1).performClick(); // Love Singles, in the middle
        assertEquals("1;4", stored());
        WesternHoroscopeTest.box(list, 0).performClick(); // Overview, the first
        assertEquals("4", stored());
        WesternHoroscopeTest.box(list, 12).performClick(); // Cat, a two-digit id
        assertEquals("4;14", stored());
    }

    @Test
    public void aMissingSectionShowsNeitherTitleNorText() {
        startMain(false);
        Horoscope career = new Horoscope(5, "Career");
        career.setText("A good day for work.");
        // Position 0 is null next to a real section, and binding it must neither throw nor show
        // anything.
        RecyclerView.Adapter adapter = new HoroscopeAdapter(activity, Arrays.asList(null, career));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.titleHoroscope).getVisibility());
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.contentHoroscope)).getText().toString());
    }

    @Test
    public void serverErrorStatusKeepsTheScreenWithoutContent() {
        startMain(true);
        SharedPrefs.putInt("sign", 13, activity); // no such sign: the server answers 404
        drawer(1);
        assertTrue(shown() instanceof HoroscopeFragment);
        // None of the first three pages gets section content.
        for (int i = 0; i < 3; i++) {
            assertFalse(page(i).contains("Overview"));
        }
        drawer(5);
        assertTrue(shown() instanceof ProfileFragment);
        assertEquals("", ((TextView) activity.findViewById(R.id.full_horoscope)).getText().toString());
        drawer(6);
        assertTrue(shown() instanceof ProfileFragment);
        // With the yearly request failed, the list reports one item.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.yearly_recyclerview)).getAdapter().getItemCount());
        // The failed requests open no dialog of any kind.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
