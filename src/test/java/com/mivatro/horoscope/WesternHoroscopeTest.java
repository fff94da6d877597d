/*
 * Robolectric tests of the western horoscope pager, the sign grid and the section personalization
 * list. They run on a 2000dp-tall screen, which lays out enough rows for getChildAt and
 * findViewHolderForAdapterPosition to reach positions up to 11. page reads the text of one pager
 * child by its position argument, and assertInOrder checks the order of sections in that text. box
 * finds a row's checkbox, and the personalize test checks the stored string of section ids joined
 * by semicolons after each tick.
 */
package com.mivatro.horoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mivatro.horoscope.adapters.PersonalizeAdapter;
import com.mivatro.horoscope.fragments.AllSignsFragment;
import com.mivatro.horoscope.fragments.HoroscopeFragment;
import com.mivatro.horoscope.fragments.PersonalizeFragment;
import com.mivatro.horoscope.fragments.SubscriptionFragment;
import com.mivatro.horoscope.models.HoroscopeNormal;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 4, 5 and 6: the western horoscope, choosing a zodiac sign, personalizing the sections. */
@Config(qualifiers = "h2000dp")
public class WesternHoroscopeTest extends AppTest {

    String page(int position) {
        return page(shown(), position);
    }

    /** Texts of the western horoscope's pager page: 0 daily, 1 weekly, 2 monthly. */
    static String page(Fragment horoscope, int position) {
        // Children are matched by the position argument stored under the string resource id as
        // key, not by their order in the manager. A page whose view does not exist yet is skipped,
        // so the result is empty until it is created, which lets settleUntil poll it.
        for (Fragment f : horoscope.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt(String.valueOf(R.string.position)) == position && f.getView() != null) {
                return texts(f.getView());
            }
        }
        return "";
    }

    /** The parts appear in that order in the text (ignoring case: a period may open a sentence). */
    static void assertInOrder(String text, String... parts) {
        // Each search starts one past the previous match, so parts must appear strictly in order
        // and a repeated part needs a later occurrence. For "Overview today Career today", the
        // parts Overview, today, Career, today match at 0, 9, 15, 22.
        int at = -1;
        for (String part : parts) {
            int next = text.toLowerCase().indexOf(part.toLowerCase(), at + 1);
            // indexOf gives -1 for a missing part, which is never above at, so a missing part
            // fails with this message.
            assertTrue(part + " after " + at + " in " + text, next > at);
            at = next;
        }
    }

    String title() {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    @Test
    public void dailyWeeklyMonthlyWithPersonalizedSections() {
        startMain(true);
        drawer(1);
        // Waits for all three pages: daily needs Career, the last stored section, and weekly and
        // monthly need Finance.
        settleUntil(() -> page(0).contains("Career") && page(1).contains("Finance") && page(2).contains("Finance"));
        assertTrue(shown() instanceof HoroscopeFragment);
        assertEquals("Cancer", title());
        String daily = page(0);
        // stored "1;3;4;5": Overview, Love Singles, Love Couples, Career, each with today's text
        assertInOrder(daily, "Overview", "today", "Love Singles", "today", "Love Couples", "today", "Career", "today");
        assertFalse(daily.contains("Finance"));
        // Weekly shows its own sections: Finance appears, and Love Singles is absent.
        assertInOrder(page(1), "Overview", "this week", "Love Couples", "Career", "Finance", "this week");
        assertFalse(page(1).contains("Love Singles"));
        assertInOrder(page(2), "Overview", "this month", "Finance", "this month");

        ViewPager pager = activity.findViewById(R.id.pager);
        View dates = activity.findViewById(R.id.datesLayout);
        // The dates bar is made invisible, not removed, on the weekly page and shown again on the
        // daily one.
        pager.setCurrentItem(1);
        settle();
        assertEquals(View.INVISIBLE, dates.getVisibility());
        pager.setCurrentItem(0);
        settle();
        assertEquals(View.VISIBLE, dates.getVisibility());

        TextView yesterday = activity.findViewById(R.id.prevDay);
        assertEquals(Methods.getDateString(-1), yesterday.getText().toString());
        yesterday.performClick();
        // Polls until the daily text changes, which means yesterday's horoscope has replaced the
        // first one.
        settleUntil(() -> !page(0).equals(daily));
        assertInOrder(page(0), "Overview", "today", "Love Singles", "Love Couples", "Career", "today");

        activity.findViewById(R.id.nextDay).performClick();
        // Next day opens a dialog with the no-next-day message instead of a page.
        settleUntil(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.no_next_day_horoscope_msg), message.getText().toString());
    }

    @Test
    public void chooseZodiacSign() {
        startMain(true);
        drawer(14);
        assertTrue(shown() instanceof AllSignsFragment);
        assertEquals(activity.getString(R.string.signs), title());
        GridView grid = activity.findViewById(R.id.gridview);
        // Grid position 4 stores sign 5 and sets the title Leo, so the stored sign is one above
        // the grid position.
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        settleUntil(() -> "Leo".equals(title()) && page(0).contains("Career"));
        assertEquals(5, SharedPrefs.getInt("sign", activity));
        assertTrue(shown() instanceof HoroscopeFragment);
        assertInOrder(page(0), "Overview", "Love Singles", "Love Couples", "Career");
    }

    static CheckBox box(RecyclerView list, int position) {
        // Works only for rows that are laid out, since findViewHolderForAdapterPosition gives null
        // for a row not bound.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.choose_checkBox);
    }

    @Test
    public void personalizeTickUntickDragAndUnpaidAsksToSubscribe() {
        startMain(false);
        // Unpaid, ticking a fifth section asks the user to subscribe instead of storing it, so
        // personalize keeps 1;3;4;5.
        show(PersonalizeFragment.newInstance(new HoroscopeNormal()));
        RecyclerView list = activity.findViewById(R.id.personalizeRecyclerView);
        box(list, 4).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.should_subscribe), dialog.getContentView().getText().toString());
        assertEquals("1;3;4;5", SharedPrefs.getString("personalize", activity));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertTrue(shown() instanceof SubscriptionFragment);
        // The unpaid activity is torn down before startMain(true) starts a paid one.
        controller.pause().stop().destroy();

        startMain(true);
        drawer(1);
        settleUntil(() -> page(0).contains("Career"));
        drawer(11);
        assertTrue(shown() instanceof PersonalizeFragment);
        list = activity.findViewById(R.id.personalizeRecyclerView);
        // Rows 0 to 3 hold the four stored ids 1, 3, 4 and 5, so those are ticked and rows 4 and 5
        // are not.
        for (int i = 0; i < 6; i++) {
            assertEquals(i < 4, box(list, i).isChecked()); // the stored sections are ticked
        }
        box(list, 4).performClick(); // tick Beauty
        assertEquals("1;3;4;5;6", SharedPrefs.getString("personalize", activity));
        box(list, 11).performClick(); // tick Dog, then untick Overview: only that one id goes
        box(list, 0).performClick();
        // Ids are appended in tick order and unticking removes only its own id, so 1;3;4;5;6 plus
        // 13 minus 1 gives 3;4;5;6;13.
        assertEquals("3;4;5;6;13", SharedPrefs.getString("personalize", activity));
        assertTrue(box(list, 0).isEnabled()); // an unticked box can be ticked again

        // drag Beauty to the top through the adapter's touch helper callback, which the list has attached
        boolean attached = false;
        // The callback is reached through getCallback, so the test first confirms that an
        // ItemTouchHelper is attached to the list as an item decoration.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            attached |= list.getItemDecorationAt(i) instanceof ItemTouchHelper;
        }
        assertTrue(attached);
        ((PersonalizeAdapter) list.getAdapter()).getCallback()
                .onMove(list, list.findViewHolderForAdapterPosition(4), list.findViewHolderForAdapterPosition(0));
        // The move puts Beauty at position 0 and shifts the other rows down one, so the ticked box
        // at 0 is now Beauty's.
        settle();
        assertInOrder(texts(list), "Beauty", "Overview", "Love Singles", "Love Couples", "Career", "Flirt");
        assertTrue(box(list, 0).isChecked());
        box(list, 0).performClick(); // untick Beauty in its new place
        // Unticking Beauty drops only id 6 wherever its row sits, so 3;4;5;6;13 becomes 3;4;5;13.
        assertEquals("3;4;5;13", SharedPrefs.getString("personalize", activity));

        // a holder of a ticked row, recycled for a row not chosen, shows that row unticked
        RecyclerView.Adapter adapter = list.getAdapter();
        // A holder bound to a ticked row is recycled and rebound to an unticked one, as scrolling
        // would do, to check that binding resets the box instead of keeping the old state.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 2); // Love Singles
        assertTrue(((CheckBox) holder.itemView.findViewById(R.id.choose_checkBox)).isChecked());
        adapter.onViewRecycled(holder);
        adapter.bindViewHolder(holder, 5); // Flirt
        assertFalse(((CheckBox) holder.itemView.findViewById(R.id.choose_checkBox)).isChecked());
    }
}
