/*
 * Walks the whole first run: the launcher DatePickerActivity shows the privacy dialog, agreeing
 * starts the date screen, and picking a birth date stores the signs and birthday and then starts
 * MainActivity. MainActivity registers the device with the content server. Robolectric does not
 * launch started activities, so each step takes the Intent recorded on the previous activity's
 * shadow and builds the next activity from it. The last block checks that, with the first run
 * stored, a new launcher start goes straight to MainActivity.
 */
package com.mivatro.horoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;

import com.mivatro.horoscope.fragments.ChineseHoroscopeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class FirstRunTest extends AppTest {

    @Test
    public void privacyAgreeDateThenChineseHoroscope() {
        // Built without an intent and with no stored preferences, so the launcher takes the
        // first-run path and shows the privacy dialog.
        DatePickerActivity launcher = Robolectric.buildActivity(DatePickerActivity.class).setup().get();
        settle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // the policy link opens the page and keeps the dialog
        ((PrivacyDialogFragment) launcher.getSupportFragmentManager().findFragmentByTag("privacyDialog"))
                .onLinkClicked("policy", TextViewClickMovement.LinkType.TEXT);
        settle();
        // The policy link must start an ACTION_VIEW intent while the dialog stays open and the
        // launcher keeps running.
        assertEquals(Intent.ACTION_VIEW, shadowOf(launcher).getNextStartedActivity().getAction());
        assertTrue(privacy.isShowing());
        assertFalse(launcher.isFinishing());
        privacy.findViewById(R.id.agree_btn).performClick();
        settle();

        Intent dateIntent = shadowOf(launcher).getNextStartedActivity();
        // The date screen receives notFirstRun 0; the default -1 would show up if the extra were
        // missing.
        assertEquals(0, dateIntent.getIntExtra("notFirstRun", -1));
        DatePickerActivity dateScreen = Robolectric.buildActivity(DatePickerActivity.class, dateIntent).setup().get();
        ((DatePicker) dateScreen.findViewById(R.id.datePicker)).updateDate(1990, 6, 15);
        // The date set above is 15 July 1990, because DatePicker months count from zero (6 is
        // July).
        dateScreen.findViewById(R.id.continue_btn).performClick();

        // 15 July 1990 must give western sign 4, Chinese sign 3 and bday "07-15", the same values
        // AppTest.afterFirstRun stores.
        assertEquals(4, SharedPrefs.getInt("sign", dateScreen));
        assertEquals(3, SharedPrefs.getInt("chineseSign", dateScreen));
        assertEquals("07-15", SharedPrefs.getString("bday", dateScreen));
        Intent mainIntent = shadowOf(dateScreen).getNextStartedActivity();
        assertEquals(1, mainIntent.getIntExtra("notFirstRun", -1));

        activity = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // Polls until the server holds a record for this device's Android id and the screen shows
        // Horse, which are two separate asynchronous results.
        settleUntil(() -> server.device(Methods.getAndroidId(activity)) != null
                && screen().contains("Horse"));
        assertTrue(shown() instanceof ChineseHoroscopeFragment);
        Map<String, String> device = server.device(Methods.getAndroidId(activity));
        assertNotNull(device);
        // The device record holds its values as strings, so the stored signs 4 and 3 are compared
        // as "4" and "3".
        assertEquals("4", device.get("zodiac"));
        assertEquals("3", device.get("chinese_sign"));
        assertFalse(SharedPrefs.getBoolean("firstTimeEnterTheApp", true, activity));

        // the next start goes straight to MainActivity
        DatePickerActivity again = Robolectric.buildActivity(DatePickerActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
