/*
 * Exercises the screens that need the subscription, using the paid billing binder from AppTest.
 * The dream book test covers the list, its letter index, the search filter, a word's meaning and
 * the offline copy. The celebrities test covers lists by sign, period, gender and birthday, and
 * the detail screen. The period lists are checked against what served() fetches from the server,
 * so they follow whatever it returns for the current date, while the other lists are fixed names.
 * rows() sees only rows that are laid out, so whole-list checks need enough screen height, which
 * the h1600dp qualifier gives the celebrities test.
 */
package com.mivatro.horoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivatro.horoscope.adapters.FastScrollAdapter;
import com.mivatro.horoscope.fragments.CelebritiesFragment;
import com.mivatro.horoscope.fragments.CelebritiesInfoFragment;
import com.mivatro.horoscope.fragments.CelebritiesListFragment;
import com.mivatro.horoscope.fragments.DreambookFragment;
import com.mivatro.horoscope.fragments.WordMeaningFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Dream book and celebrities, behind the subscription (paid binder). */
public class PaidScreensTest extends AppTest {

    private RecyclerView list(int id) {
        // findViewById gives null while the list is not on screen, which the polling conditions
        // check before using it.
        return (RecyclerView) activity.findViewById(id);
    }

    /** Texts of the rows on screen, top to bottom. */
    private static List<String> rows(RecyclerView list, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A textId of 0 means the row view itself is the TextView.
            out.add(((TextView) (textId == 0 ? row : row.findViewById(textId))).getText().toString());
        }
        return out;
    }

    @Test
    public void dreambookListIndexSearchMeaningAndCache() {
        startMain(true);
        drawer(4);
        settleUntil(() -> list(R.id.dreambook_recycler_view) != null
                && list(R.id.dreambook_recycler_view).getAdapter().getItemCount() == 21);
        assertTrue(shown() instanceof DreambookFragment);
        RecyclerView words = list(R.id.dreambook_recycler_view);
        assertEquals("Anchor", rows(words, 0).get(0));

        // a touch on "F" in the index column at the right edge scrolls Fire (the 10th word) to the top
        FastScrollAdapter adapter = (FastScrollAdapter) words.getAdapter();
        // The index shows its letters in sorted order, so the sorted keys give each letter's slot
        // from top to bottom.
        List<String> letters = new ArrayList<>(adapter.getMapIndex().keySet());
        Collections.sort(letters);
        float density = activity.getResources().getDisplayMetrics().density;
        float available = words.getHeight() - words.getPaddingTop() - words.getPaddingBottom();
        float cell = Math.min(available / letters.size(), 22 * density);
        // Recomputes where the index draws "F": a cell is the available height divided by the
        // letter count, capped at 22 dp, and the column is centred. Example: 10 letters in 1000 px
        // at density 1 give cell 22, offset (1000 − 220) / 2 = 390, and the fourth letter is
        // centred at 390 + 22 × 3.5 = 467 plus top padding.
        float y = words.getPaddingTop() + (available - cell * letters.size()) / 2 + cell * (letters.indexOf("F") + 0.5f);
        // Two pixels inside the right padding edge, which lies inside the index column.
        float x = words.getWidth() - words.getPaddingRight() - 2;
        long now = SystemClock.uptimeMillis();
        words.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        words.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
        // Fire is the 10th word, so it must be at position 9 as the first visible row.
        assertEquals(9, ((LinearLayoutManager) words.getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals("Fire", rows(words, 0).get(0));

        // the search field filters the list
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
        search.setQuery("ca", false);
        // The filter "ca" leaves two words, so the test waits for an item count of 2.
        settleUntil(() -> adapter.getItemCount() == 2);
        assertEquals(List.of("Candle", "Cat"), rows(words, 0));
        // After filtering, the index maps "C" to row 0 of the filtered rows, not to its place in
        // the full list.
        assertEquals(0, (int) adapter.getMapIndex().get("C")); // the index follows the rows shown

        // a tap on the second filtered row shows that word with its whole meaning
        words.getChildAt(1).performClick();
        settleUntil(() -> screen().contains("Trust your inner voice."));
        assertTrue(shown() instanceof WordMeaningFragment);
        assertEquals("Cat", ((TextView) activity.findViewById(R.id.word_title)).getText().toString());
        // The meaning screen shows the whole text of the word tapped, here the second filtered
        // row.
        assertEquals("A cat stands for independence and intuition. Trust your inner voice.",
                ((TextView) activity.findViewById(R.id.word_meaning)).getText().toString());

        // offline, the dream book shows the cached list
        server.stop();
        drawer(4);
        // With the server stopped, reopening the dream book must fill the list from its stored
        // copy.
        settleUntil(() -> list(R.id.dreambook_recycler_view) != null
                && list(R.id.dreambook_recycler_view).getAdapter().getItemCount() > 0);
        assertTrue(shown() instanceof DreambookFragment);
        assertEquals(21, list(R.id.dreambook_recycler_view).getAdapter().getItemCount());
        assertEquals("Anchor", rows(list(R.id.dreambook_recycler_view), 0).get(0));
        // No connection message may appear while the stored copy is shown.
        assertFalse(screen().contains("check your internet connection"));
    }

    /** Names the server lists under get_celebs/{route}, in its order. */
    private List<String> served(String route) throws Exception {
        // Reads the "celebs" array of the reply and keeps the names in the server's order, the
        // order the list must show.
        try (InputStream in = new URL(server.baseUrl() + "horoscope_api/get_celebs/" + route).openStream()) {
            JSONArray celebs = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("celebs");
            List<String> names = new ArrayList<>();
            for (int i = 0; i < celebs.length(); i++) {
                names.add(celebs.getJSONObject(i).getString("name"));
            }
            return names;
        }
    }

    /** Taps the button with that id (or, with 0, the sign row at that position) on the celebrities screen; the list shown. */
    private List<String> celebrities(int buttonId, int signRow) {
        // Each call opens the celebrities screen anew through drawer item 7.
        drawer(7);
        assertTrue(shown() instanceof CelebritiesFragment);
        TextView button = (TextView) activity.findViewById(buttonId);
        // With buttonId 0, findViewById(0) gives no view, so button is used only on the button
        // path, including inside the polling lambda.
        if (buttonId != 0) {
            button.performClick();
        } else {
            // The sign rows are children of the sign list, so signRow counts rows on screen.
            list(R.id.celebsSignsRecyclerView).getChildAt(signRow).findViewById(R.id.single_row_celebrities_signs).performClick();
        }
        // a button's list takes the button's title once the server has answered; a sign's list keeps the title
        settleUntil(() -> shown() instanceof CelebritiesListFragment && (buttonId == 0
                ? list(R.id.celebritiesRecyclerView).getAdapter().getItemCount() > 0
                : button.getText().equals(activity.getSupportActionBar().getTitle())));
        // One more settle so the list rows are laid out before they are read.
        settle();
        assertTrue(shown() instanceof CelebritiesListFragment);
        if (buttonId != 0) {
            assertEquals(button.getText(), activity.getSupportActionBar().getTitle());
        }
        return rows(list(R.id.celebritiesRecyclerView), R.id.celeb_name);
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void celebritiesBySignPeriodGenderBirthdayAndInfo() throws Exception {
        startMain(true);
        // the Cancer row (4th sign)
        assertEquals(List.of("Aiko Tanabe"), celebrities(0, 3));
        // The born today, this week and this month lists must equal what the server gives for the
        // same routes.
        assertEquals(served("today"), celebrities(R.id.born_today, 0));
        assertEquals(served("this_week"), celebrities(R.id.born_this_week, 0));
        assertEquals(served("this_month"), celebrities(R.id.born_this_month, 0));
        assertEquals(List.of("Tomas Ekberg", "Marek Dolan", "Jonah Whitcombe", "Rafael Monteiro", "Dario Conti",
                "Pavel Horak", "Samir Haddad"), celebrities(R.id.men, 0));
        assertEquals(List.of("Nora Vantello", "Ines Caldera", "Leila Farouk", "Aiko Tanabe", "Greta Lindqvist",
                "Maya Okafor", "Clara Beaumont", "Elena Petrova"), celebrities(R.id.women, 0));

        // a row rebound while its first picture loads never shows that picture; the second one comes
        RecyclerView.Adapter adapter = list(R.id.celebritiesRecyclerView).getAdapter();
        // A holder made outside the list is bound by hand, so the list's own layout cannot rebind
        // it during the check.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(R.id.celebritiesRecyclerView), 0);
        ImageView image = (ImageView) holder.itemView.findViewById(R.id.celeb_image);
        // first signals that the blocking task has started; slowNetwork keeps it, and any task
        // queued after it on AsyncTask's default serial executor, waiting until it is released.
        CountDownLatch first = new CountDownLatch(1), slowNetwork = new CountDownLatch(1);
        adapter.bindViewHolder(holder, 0);
        new AsyncTask<Void, Void, Void>() { // runs after the first download: the second one waits
            @Override
            protected Void doInBackground(Void... params) {
                first.countDown();
                try {
                    slowNetwork.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();
        // Rebinding the holder to row 1 queues the second download behind the blocking task.
        adapter.bindViewHolder(holder, 1);
        first.await(5, TimeUnit.SECONDS);
        settle();
        // Read before the release: the first download has finished, yet the rebound holder must
        // still show no picture.
        Drawable early = image.getDrawable();
        slowNetwork.countDown();
        assertNull(early);
        // Once the blocking task is released, the second download completes and its picture must
        // appear.
        settleUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());

        // nobody in the data was born on 07-15, the stored birthday: the empty message shows
        assertEquals(List.of(), celebrities(R.id.on_my_bday, 0));
        // With no birthday match the list is empty and the on_my_bday_tv message is visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.on_my_bday_tv).getVisibility());
        assertTrue(screen().contains("No celebrities to show."));

        // A new stored birthday changes the result of the next tap, because the list is built from
        // the "bday" value at that time.
        SharedPrefs.putString("bday", "07-10", activity);
        assertEquals(List.of("Aiko Tanabe"), celebrities(R.id.on_my_bday, 0));
        assertFalse(screen().contains("No celebrities to show."));

        // a tap on the celebrity shows her details
        list(R.id.celebritiesRecyclerView).getChildAt(0).performClick();
        settleUntil(() -> shown() instanceof CelebritiesInfoFragment);
        assertTrue(shown() instanceof CelebritiesInfoFragment);
        String info = screen();
        for (String shown : new String[]{"Aiko Tanabe", "Cancer", "10 Jul 1986", "Sendai,", "Japan"}) {
            // Each expected piece, including the formatted birth date and both parts of the place,
            // must appear somewhere in the screen text.
            assertTrue(shown + " in " + info, info.contains(shown));
        }
    }
}
