/*
 * Drives the Chinese horoscope screen, the Chinese sign grid and the home-screen widget under
 * Robolectric, comparing what they show with what the in-process content server answers for the
 * same routes. The helpers api, daily and section fetch the expected text straight from that
 * server over HTTP. pageFragment and page read what one of the ViewPager's child pages currently
 * shows. Each test starts MainActivity through startMain, then polls with settleUntil, because
 * replies reach the screen only as the main looper runs. The static
 * ChineseHoroscopeFragment.horoscope is shared by the fragment, the widget and all tests, so tests
 * that wait on it clear it first.
 */
package com.mivatro.horoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivatro.horoscope.fragments.AllSignsFragment;
import com.mivatro.horoscope.fragments.ChineseHoroscopeFragment;
import com.mivatro.horoscope.fragments.HoroscopeFragment;
import com.mivatro.horoscope.fragments.ListChineseFragment;
import com.mivatro.horoscope.utils.Config;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import apistub.ApiServer;

/** Jobs 2, 3 and 17: the Chinese horoscope, choosing a Chinese sign, the home-screen widget. */
public class ChineseHoroscopeTest extends AppTest {

    /** What the content server answers on that route (the expected texts). */
    private JsonObject api(String route) {
        // Opens the route below horoscope_api/ on the running server and parses the whole body as
        // one JSON object; try-with-resources closes the reader even when parsing throws.
        try (InputStreamReader in = new InputStreamReader(
                new URL(server.baseUrl() + "horoscope_api/" + route).openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            // Any network or parse error becomes an AssertionError, so the test fails at this
            // point and callers need no checked exceptions.
            throw new AssertionError(e);
        }
    }

    private String daily(int sign, int offset) {
        // Builds the route chinese/{sign}/{date}/ with Methods.getDate(offset), so offset 0 is
        // today and -1 yesterday; the "horoscopes" string is what the daily page must show
        // verbatim. Example: daily(3, -1) asks for sign 3 on yesterday's date.
        return api("chinese/" + sign + "/" + Methods.getDate(offset) + "/").get("horoscopes").getAsString();
    }

    private static String section(JsonElement section) {
        // Renders a yearly section as its name, a newline and its text, matching how texts() joins
        // a row's two TextViews, so the result can be found with startsWith or contains.
        return section.getAsJsonObject().get("name").getAsString() + "\n" + section.getAsJsonObject().get("text").getAsString();
    }

    /** The pager's page at that position (0 daily, 1 yearly, 2 full), once its view exists. */
    private Fragment pageFragment(int position) {
        // The pager's pages are children of the shown ChineseHoroscopeFragment, so they are looked
        // up in its child fragment manager and not in the activity's.
        for (Fragment f : ((ChineseHoroscopeFragment) shown()).getChildFragmentManager().getFragments()) {
            // Skips page fragments whose view is not created yet; the position argument is read
            // under the string form of the R.string.chinesePosition id, which is the key the page
            // was given.
            if (f instanceof ListChineseFragment && f.getView() != null
                    && f.getArguments().getInt(String.valueOf(R.string.chinesePosition)) == position) {
                return f;
            }
        }
        // Null while the page has no view; the callers poll until it has one.
        return null;
    }

    private String page(int position) {
        Fragment f = pageFragment(position);
        // A page with no view reads as "", which lets the polling lambdas compare strings without
        // null checks.
        return f == null ? "" : texts(f.getView());
    }

    private static String widgetText(View widget) {
        // The same text view id is read from both the initial widget view and the applied
        // RemoteViews.
        return ((TextView) widget.findViewById(R.id.appwidget_tv)).getText().toString();
    }

    @Test
    public void dailyDaysYearlyFullAndNextDayAlert() {
        // Unpaid start; afterFirstRun stores Chinese sign 3, so the first screen is the Chinese
        // horoscope and the expected daily text is that of sign 3.
        startMain(false);
        ChineseHoroscopeFragment chinese = (ChineseHoroscopeFragment) shown();
        String today = daily(3, 0);
        // Waits for the asynchronous reply; settleUntil stops after about 5 s, and the
        // assertEquals below then shows the mismatch.
        settleUntil(() -> page(0).equals(today));
        assertEquals(today, page(0));
        // The previous and next day buttons are labelled with Methods.getDateString for offsets -1
        // and +1.
        assertEquals(Methods.getDateString(-1), chinese.prevChineseDay.getText().toString());
        assertEquals(Methods.getDateString(1), chinese.nextChineseDay.getText().toString());

        ViewPager pager = chinese.getView().findViewById(R.id.pager_chinese);
        View dates = chinese.getView().findViewById(R.id.datesChineseLayout);
        // Page 1 is the yearly page; the date row belongs only to the daily page, so it must be
        // INVISIBLE here and VISIBLE again back on page 0.
        pager.setCurrentItem(1);
        settle();
        assertEquals(View.INVISIBLE, dates.getVisibility());
        JsonArray yearly = api("chinese_yearly/3/").getAsJsonArray("horoscopes");
        assertTrue(page(1).startsWith(section(yearly.get(0))));
        RecyclerView list = pageFragment(1).getView().findViewById(R.id.horoscopeRecyclerView);
        // RecyclerView binds only the rows it lays out, so the last section is checked after
        // scrolling to it.
        list.scrollToPosition(yearly.size() - 1);
        settle();
        assertTrue(page(1).contains(section(yearly.get(yearly.size() - 1))));
        pager.setCurrentItem(2);
        String full = api("chinese_full/3/").get("text").getAsString();
        // The full page loads when it is selected, so the test polls until its text equals the
        // server's "text" field.
        settleUntil(() -> page(2).equals(full));
        assertEquals(full, page(2));
        pager.setCurrentItem(0);
        settle();
        assertEquals(View.VISIBLE, dates.getVisibility());

        chinese.prevChineseDay.performClick();
        String yesterday = daily(3, -1);
        // The previous-day tap must reload the page with the text the server gives for offset -1.
        settleUntil(() -> page(0).equals(yesterday));
        assertEquals(yesterday, page(0));

        chinese.nextChineseDay.performClick();
        // After the next-day tap the page is expected to be emptied and the newest dialog to
        // contain R.string.no_next_day_horoscope_msg.
        settleUntil(() -> page(0).isEmpty());
        assertEquals("", page(0));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(texts(alert.getWindow().getDecorView())
                .contains(activity.getString(R.string.no_next_day_horoscope_msg)));

        chinese.todayChinese.performClick();
        // The today button must bring back the offset-0 text, whichever day was shown before.
        settleUntil(() -> page(0).equals(today));
        assertEquals(today, page(0));
    }

    @Test
    public void choosingAChineseSignShowsItsHoroscope() {
        startMain(false);
        drawer(15);
        AllSignsFragment signs = (AllSignsFragment) shown();
        GridView grid = signs.getView().findViewById(R.id.gridview);
        // The grid begins with Dragon, which is Chinese sign 1 in the numbering checked by
        // MethodsRulesTest (1904 Dragon is 1).
        assertTrue(texts(grid).startsWith("Dragon"));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        String dragonToday = daily(1, 0);
        // Both conditions are polled together, because the fragment replacement and the new reply
        // each need their own looper turns.
        settleUntil(() -> shown() instanceof ChineseHoroscopeFragment && page(0).equals(dragonToday));

        // Tapping grid position 0 must store 1 as "chineseSign", show sign 1's daily text and set
        // the title to Dragon.
        assertEquals(1, SharedPrefs.getInt("chineseSign", activity));
        assertEquals(dragonToday, page(0));
        assertEquals("Dragon", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void widgetShowsTheStartOfTheLoadedHoroscope() {
        // Cleared so that the wait below sees this test's load and not a value left by an earlier
        // test.
        ChineseHoroscopeFragment.horoscope = null;
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context()));
        int widget = widgets.createWidget(NewAppWidget.class, R.layout.new_app_widget);
        String readMore = context().getString(R.string.read_more);
        // Before the app has loaded anything, the widget shows only the read-more string.
        assertEquals(readMore, widgetText(widgets.getViewFor(widget)));

        startMain(false);
        String today = daily(3, 0);
        // Waits on the static field because the widget is built from it and not from the page's
        // views.
        settleUntil(() -> ChineseHoroscopeFragment.horoscope != null);
        // The "update_widget" broadcast is sent when MainActivity pauses, so the broadcast check
        // has to come after pause.
        controller.pause();   // MainActivity tells the widget to update
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "update_widget".equals(i.getAction())));
        // the views NewAppWidget.onReceive hands to AppWidgetManager for that "update_widget"
        View updated = NewAppWidget.getWidgetRemoteViews(context()).apply(context(), new FrameLayout(context()));
        // The expected widget text is the first 70 characters of today's daily text followed
        // directly by the read-more string; for example, a 300-character text shows characters 0
        // to 69 and then read-more.
        assertEquals(today.substring(0, 70) + readMore, widgetText(updated));
    }

    private int spinner() {
        // VISIBLE while the toolbar progress bar shows; the tests expect GONE once loading has
        // ended, including after a failure or an empty reply.
        return activity.findViewById(R.id.toolbar_progress_bar).getVisibility();
    }

    /** Shows a new Chinese horoscope restored from the saved state of the shown one, as a recreation does. */
    private void restoreShown() {
        // A new fragment given the saved instance state of the shown one behaves like one
        // recreated by the system, without recreating the activity.
        Fragment restored = ChineseHoroscopeFragment.newInstance();
        restored.setInitialSavedState(activity.getSupportFragmentManager().saveFragmentInstanceState(shown()));
        show(restored);
    }

    @Test
    public void restoredAfterAFailedLoadFetchesAndHidesTheSpinner() {
        ChineseHoroscopeFragment.horoscope = null;
        // The port is kept so that the server can come back at the base URL Config.API_BASE
        // already holds.
        int port = URI.create(server.baseUrl()).getPort();
        // With the server stopped before startMain, the first daily request fails.
        server.stop(); // the first load fails
        startMain(false);

        // Restarting on the same port makes later requests succeed without changing
        // Config.API_BASE.
        server = ApiServer.start(port);
        // The failed load left no horoscope in the saved state, so the restored fragment must
        // request it again, set the static field and hide the spinner.
        restoreShown(); // nothing was saved: it loads again
        settleUntil(() -> ChineseHoroscopeFragment.horoscope != null);
        assertEquals(daily(3, 0), ChineseHoroscopeFragment.horoscope.getHoroscopes());
        assertEquals(View.GONE, spinner());

        // This time the saved state comes from a loaded fragment: the title must read Horse, the
        // stored sign 3, and no spinner may show.
        restoreShown(); // shown from the saved state
        assertEquals("Horse", activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, spinner());
    }

    @Test
    public void emptyRepliesLeaveTheScreensEmpty() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress below.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            // A length of -1 tells HttpServer that no body follows, so every route answers 204
            // with nothing to parse.
            exchange.sendResponseHeaders(204, -1); // success without a body
            exchange.close();
        });
        empty.start();
        // Points the app at this server instead of the one AppTest started; startServer sets
        // API_BASE again before each test.
        Config.API_BASE = "http://127.0.0.1:" + empty.getAddress().getPort() + "/";
        try {
            // Paid start; with empty replies the Chinese daily page must stay empty and the
            // spinner hidden, and the spinner must also be hidden after drawer item 1 opens
            // HoroscopeFragment.
            startMain(true);
            assertTrue(shown() instanceof ChineseHoroscopeFragment);
            assertEquals("", page(0));
            assertEquals(View.GONE, spinner());
            drawer(1);
            assertTrue(shown() instanceof HoroscopeFragment);
            assertEquals(View.GONE, spinner());
        } finally {
            // Stopped with no delay inside finally, so the port is released even when an assertion
            // fails.
            empty.stop(0);
        }
    }
}
