/*
 * Robolectric tests of the drawer's settings screens and outside links. Each test starts
 * MainActivity through AppTest.startMain and opens an item with drawer(n). Stored values are read
 * back from SharedPrefs and server values from the test server's device record. Links are checked
 * on the next Intent the shadow activity recorded, which started and chosen unwrap.
 * ScreenRulesTest also uses tap.
 */
package com.mivatro.horoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivatro.horoscope.fragments.ChineseHoroscopeFragment;
import com.mivatro.horoscope.fragments.PushNotificationsFragment;
import com.mivatro.horoscope.fragments.SubscriptionFragment;
import com.mivatro.horoscope.fragments.ThemeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The settings and links of the drawer: push notifications, themes, birthday, subscription, links. */
public class SettingsTest extends AppTest {

    /** Toggles the switch as a finger does: pressed while it changes. */
    static void tap(View view) {
        // Pressed is held true across the toggle so the change happens while the view reports
        // isPressed, as with a real touch, and it is cleared afterwards so the view is not left
        // pressed.
        view.setPressed(true);
        ((CompoundButton) view).toggle();
        view.setPressed(false);
    }

    @Test
    public void pushSwitchesStoredAndSent() {
        startMain(true);
        drawer(12);
        assertTrue(shown() instanceof PushNotificationsFragment);
        String uid = Methods.getAndroidId(activity);

        // Weekly is added to the default daily_chinese alert, and Monday is removed from the seven
        // default days.
        tap(activity.findViewById(R.id.switchButtonWeekly));
        tap(activity.findViewById(R.id.switchButtonMon));
        // Both taps reach the server, so waiting for the day list without mon confirms the record
        // is up to date.
        settleUntil(() -> server.device(uid) != null && "tue,wed,thu,fri,sat,sun,".equals(server.device(uid).get("days")));

        assertEquals("daily_chinese,weekly,", SharedPrefs.getString("alertsNotifications", activity));
        assertEquals("tue,wed,thu,fri,sat,sun,", SharedPrefs.getString("daysNotifications", activity));
        Map<String, String> device = server.device(uid);
        assertEquals("daily_chinese,weekly,", device.get("alerts"));
        assertEquals("tue,wed,thu,fri,sat,sun,", device.get("days"));
        // The record also carries android as 1 next to the two lists.
        assertEquals("1", device.get("android"));
    }

    @Test
    public void pushDayTappedAfterMasterOffIsKeptOnce() {
        startMain(true);
        drawer(12);
        View mon = activity.findViewById(R.id.switchButtonMon);
        // Master off unchecks Monday's switch while mon, stays stored.
        tap(activity.findViewById(R.id.switchButtonEnabled)); // off: the day list is kept
        // The first tap turns the unchecked switch on while mon, is already stored and must not
        // add a second copy; otherwise the second tap would remove only one copy and mon, would
        // remain.
        tap(mon);
        tap(mon);
        assertFalse(SharedPrefs.getString("daysNotifications", activity).contains("mon,"));
    }

    @Test
    public void whiteThemeRestartsOnThemes() {
        startMain(true);
        drawer(13);
        assertTrue(shown() instanceof ThemeFragment);
        // Choosing white stores the theme, finishes the activity and starts MainActivity again
        // with theme extra 1.
        activity.findViewById(R.id.white_theme_rb).performClick();

        assertEquals("whiteTheme", SharedPrefs.getString("theme", activity));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(1, restart.getIntExtra("theme", 0));

        // The restart intent is replayed into a fresh activity, which must reopen the themes
        // screen with white checked and the white style applied.
        activity = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        settle();
        assertTrue(shown() instanceof ThemeFragment);
        assertTrue(((RadioButton) activity.findViewById(R.id.white_theme_rb)).isChecked());
        assertEquals(R.style.CustomWhiteTheme, (int) shadowOf(activity).callGetThemeResId());
        assertEquals("whiteTheme", SharedPrefs.getString("theme", activity)); // the plan, already seen, keeps it
    }

    @Test
    public void newBirthdayStoresSigns() {
        startMain(false);
        // Earlier values are seeded so the assertions show they are overwritten, not merely set
        // for the first time.
        SharedPrefs.putInt("sign", 1, activity);
        SharedPrefs.putInt("chineseSign", 1, activity);
        SharedPrefs.putString("bday", "04-01", activity);
        drawer(16);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Month 6 is July because the picker counts from zero, hence 07-15.
        dialog.updateDate(1990, 6, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(4, SharedPrefs.getInt("sign", activity));
        assertEquals(3, SharedPrefs.getInt("chineseSign", activity));
        assertEquals("07-15", SharedPrefs.getString("bday", activity));
        assertTrue(shown() instanceof ChineseHoroscopeFragment);
    }

    @Test
    public void unpaidPlanNotPurchased() {
        startMain(false);
        drawer(20);
        assertTrue(shown() instanceof SubscriptionFragment);
        // In the test the one-year purchase does not complete, so the message shows its prefix,
        // isPaid stays 0 and isItUpdatedChinese stays 0.
        activity.findViewById(R.id.plan_one_year).performClick();
        settle();

        TextView message = (TextView) activity.findViewById(R.id.subscription_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("Purchase not completed: "));
        assertEquals(0, MainActivity.isPaid);
        assertEquals(0, SharedPrefs.getInt("isItUpdatedChinese", activity));
    }

    /**
     * Opens a drawer item and returns the Intent it started; the assertion names the item when
     * nothing was started.
     */
    private Intent started(long item) {
        drawer(item);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("drawer item " + item, intent);
        return intent;
    }

    /**
     * Checks that the intent is a chooser and returns the intent it wraps under EXTRA_INTENT.
     */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareSocialRateFeedbackWebsite() throws Exception {
        startMain(false);
        // Share and feedback (18) go through a chooser, while the social, rate and website items
        // start a VIEW intent directly.
        Intent share = chosen(started(8));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());

        Intent facebook = started(9);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://www.facebook.com/ExampleStudio/", facebook.getDataString());

        Intent twitter = started(10);
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals("https://twitter.com/ExampleStudio", twitter.getDataString());

        Intent rate = started(17);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.mivatro.horoscope", rate.getDataString());

        Intent mail = chosen(started(18));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The expected version comes from the package manager, so the check follows whatever
        // versionName the build has.
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertTrue(text, text.contains("Send from: ") && text.contains("App version " + version));

        Intent site = started(19);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://labs.example/", site.getDataString());
    }
}
