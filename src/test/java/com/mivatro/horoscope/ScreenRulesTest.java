/*
 * Robolectric tests that drive a running MainActivity through AppTest's startMain, drawer, settle
 * and settleUntil helpers, then check what ends up in SharedPrefs, on the test server and on
 * screen. The push test toggles switches with SettingsTest.tap and waits on the server's device
 * record, which is keyed by the Android id. The dream book tests count rows of the word list
 * through words(), and the Cache test uses Cache directly against a context. To reach the offline
 * and error branches, several tests stop the server or point Config.API_BASE at a missing path.
 */
package com.mivatro.horoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;

import com.mivatro.horoscope.fragments.DreambookFragment;
import com.mivatro.horoscope.fragments.HoroscopeFragment;
import com.mivatro.horoscope.fragments.WordMeaningFragment;
import com.mivatro.horoscope.utils.Config;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The rules under the settings, dream book and celebrities screens: token lists, restores, offline paths, Cache. */
public class ScreenRulesTest extends AppTest {

    /**
     * Returns -1 when the dream book list is not in the current layout, so waits such as words() >
     * 0 keep polling until the fragment is shown and filled instead of failing on a null view.
     */
    private int words() {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.dreambook_recycler_view);
        return list == null ? -1 : list.getAdapter().getItemCount();
    }

    @Test
    public void pushMasterSwitchRebuildsTheLists() {
        startMain(true);
        // Drawer item 12 opens the push notification settings, as SettingsTest asserts with
        // PushNotificationsFragment.
        drawer(12);
        // The server stores the device record under this id, so every wait below looks it up by
        // it.
        String uid = Methods.getAndroidId(activity);
        CompoundButton enabled = (CompoundButton) activity.findViewById(R.id.switchButtonEnabled);
        CompoundButton chinese = (CompoundButton) activity.findViewById(R.id.switchButtonDailyChinese);
        CompoundButton sunday = (CompoundButton) activity.findViewById(R.id.switchButtonSun);
        assertTrue(enabled.isChecked() && chinese.isChecked() && sunday.isChecked());
        // Turning Chinese and Sunday off empties the alert list and drops sun, from the day list,
        // so the off-state check below expects only mon through sat.
        SettingsTest.tap(chinese);
        SettingsTest.tap(sunday);
        assertEquals("", SharedPrefs.getString("alertsNotifications", activity));

        // off: stored and sent as "0", every switch cleared, the lists kept
        SettingsTest.tap(enabled);
        // The server write is asynchronous, so the test polls until the record exists and carries
        // notifications 0 before it reads the local state.
        settleUntil(() -> server.device(uid) != null && "0".equals(server.device(uid).get("notifications")));
        assertEquals("0", SharedPrefs.getString("notifications", activity));
        assertFalse(chinese.isChecked() || sunday.isChecked()
                || ((CompoundButton) activity.findViewById(R.id.switchButtonMon)).isChecked());
        // Sunday was removed before the master went off and is still missing, which shows that
        // switching off clears the switches but leaves the stored lists as they were.
        assertEquals("mon,tue,wed,thu,fri,sat,", SharedPrefs.getString("daysNotifications", activity));

        // on: every day and the daily Chinese alert, stored and sent as such
        SettingsTest.tap(enabled);
        // Switching back on resets rather than restores: all seven days and only daily_chinese,
        // even though Sunday and Chinese were off before.
        settleUntil(() -> "1".equals(server.device(uid).get("notifications"))
                && "mon,tue,wed,thu,fri,sat,sun,".equals(server.device(uid).get("days")));
        assertTrue(chinese.isChecked() && sunday.isChecked());
        assertEquals("daily_chinese,", SharedPrefs.getString("alertsNotifications", activity));
        assertEquals("mon,tue,wed,thu,fri,sat,sun,", SharedPrefs.getString("daysNotifications", activity));
        Map<String, String> device = server.device(uid);
        assertEquals("daily_chinese,", device.get("alerts"));
        assertEquals("mon,tue,wed,thu,fri,sat,sun,", device.get("days"));

        // a later tap adds to what the switches show
        SettingsTest.tap(activity.findViewById(R.id.switchButtonMonthly));
        // A tap after the reset appends its token to the reset list, so monthly comes after
        // daily_chinese.
        assertEquals("daily_chinese,monthly,", SharedPrefs.getString("alertsNotifications", activity));
    }

    @Test
    public void januaryBirthdayStoresBday() {
        startMain(false);
        drawer(16);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 0 is January, and bday is stored with a
        // zero-padded month and day as 01-08.
        dialog.updateDate(1984, 0, 8);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(10, SharedPrefs.getInt("sign", activity));
        assertEquals("01-08", SharedPrefs.getString("bday", activity));
    }

    @Test
    public void dreambookBackFromMeaningAndRecreated() {
        startMain(true);
        drawer(4);
        // Waits for all 21 rows so the adapter is filled before the first row is clicked.
        settleUntil(() -> words() == 21);
        ((RecyclerView) activity.findViewById(R.id.dreambook_recycler_view)).getChildAt(0).performClick();
        settleUntil(() -> shown() instanceof WordMeaningFragment);
        assertTrue(shown() instanceof WordMeaningFragment);

        // Back pops the meaning screen, and the list must come back with all 21 rows rather than
        // an empty or partial one.
        activity.onBackPressed();
        settleUntil(() -> words() > 0);
        // The extra settle lets a pending fragment transaction finish before the test checks which
        // fragment is shown.
        settle();
        assertTrue(shown() instanceof DreambookFragment);
        assertEquals(21, words());

        // recreated (e.g. turned) with the server and the cache gone: the list comes back from the saved state
        server.stop();
        new Cache(activity).save(activity.getString(R.string.allWords), null);
        controller.recreate();
        // recreate replaces the activity object, so the field must be refreshed or later lookups
        // would reach the destroyed activity.
        activity = controller.get();
        settleUntil(() -> words() > 0);
        assertEquals(21, words());
    }

    @Test
    public void offlineWithoutCache() {
        startMain(true);
        // The server is stopped before the dream book opens and nothing is cached yet, so the load
        // fails, the connection notice appears and the list holds 0 rows (not -1, because the view
        // exists).
        server.stop();
        drawer(4);
        settleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Please, check your internet connection."));
        assertEquals(0, words());

        ShadowDialog.getLatestDialog().dismiss();
        // The notice is dismissed before drawer item 7, whose on_my_bday button is used below.
        drawer(7);
        activity.findViewById(R.id.on_my_bday).performClick();
        // The text view becoming visible marks the end of the offline load; it then holds the
        // empty notice.
        settleUntil(() -> activity.findViewById(R.id.on_my_bday_tv) != null
                && activity.findViewById(R.id.on_my_bday_tv).getVisibility() == View.VISIBLE);
        assertTrue(screen().contains("No celebrities to show."));
    }

    @Test
    public void cacheMissingReplacedRemoved() {
        Cache cache = new Cache(context());
        JSONObject[] read = new JSONObject[1];
        // A key that was never saved gives the callback null.
        cache.get("k", json -> read[0] = json);
        assertNull(read[0]);

        // The second save under the same key overwrites the first, and the map is read back as a
        // JSON object.
        cache.save("k", Map.of("word", "Cat"));
        cache.save("k", Map.of("word", "Dog"));
        cache.get("k", json -> read[0] = json);
        assertEquals("{\"word\":\"Dog\"}", read[0].toString());

        // Saving null removes the entry, so a later get returns null again.
        cache.save("k", null);
        cache.get("k", json -> read[0] = json);
        assertNull(read[0]);
    }

    @Test
    public void dreambookErrorStatusShowsTheNotice() {
        // Set before startMain so every request the activity makes goes to the missing path; a 404
        // takes the same notice path as no connection, and the progress bar must end hidden.
        Config.API_BASE = server.baseUrl() + "gone/"; // every request is answered 404
        startMain(true);
        drawer(4);
        settleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Please, check your internet connection."));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarDreambook).getVisibility());
    }

    @Test
    public void dreambookFailureAfterLeaving() throws Exception {
        startMain(true);
        server.stop();
        // showAndLeave shows the fragment and moves away before the offline load fails, and that
        // late failure must not bring the dream book back.
        MatcherProfileTest.showAndLeave(activity, DreambookFragment.newInstance());
        settle();
        assertFalse(shown() instanceof DreambookFragment);
    }

    @Test
    public void westernRestoredHidesTheSpinner() {
        startMain(true);
        drawer(1);
        HoroscopeFragment restored = HoroscopeFragment.newInstance(); // as a recreation restores it
        // The shown fragment's saved state is handed to a fresh copy, so the copy takes the
        // restore path; the checks below require it to set the title from the stored sign and hide
        // the toolbar spinner.
        restored.setInitialSavedState(activity.getSupportFragmentManager().saveFragmentInstanceState(shown()));
        show(restored);
        assertEquals("Cancer", String.valueOf(activity.getSupportActionBar().getTitle()));
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_progress_bar).getVisibility());
    }
}
