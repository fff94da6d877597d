package com.mivatro.horoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;

import com.google.firebase.messaging.RemoteMessage;
import com.mivatro.horoscope.fragments.HoroscopeFragment;
import com.mivatro.horoscope.fragments.PushNotificationsFragment;
import com.mivatro.horoscope.services.FirebaseIDService;
import com.mivatro.horoscope.services.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

/** Jobs 18, 19 and 20: a push message and the token, the no-internet dialog, back and the drawer. */
public class AppEventsTest extends AppTest {

    @Test
    public void pushMessageShowsItAndTheTokenIsStoredAndSent() {
        startMain(true);
        String uid = Methods.getAndroidId(activity);
        settleUntil(() -> server.device(uid) != null && server.device(uid).containsKey("firebase_token"));

        Robolectric.setupService(FirebaseIDService.class).onTokenRefresh();
        String token = Methods.getFirebaseToken(activity);
        assertFalse(token.isEmpty());
        assertEquals(token, SharedPrefs.getString("firebaseToken", activity));
        Map<String, String> device = server.device(uid);
        assertEquals(token, device.get("firebase_token"));
        assertEquals("1", device.get("is_paid"));

        MyFirebaseMessagingService messaging = Robolectric.setupService(MyFirebaseMessagingService.class);
        messaging.onMessageReceived(new RemoteMessage(
                "/topics/updates", Collections.singletonMap("message", "Your lucky day starts now"), null, null));
        settle();
        assertEquals("Your lucky day starts now", ShadowToast.getTextOfLatestToast());

        // a notification from the updates topic goes to the tray
        messaging.onMessageReceived(new RemoteMessage("/topics/updates", null, "New", "Fresh readings"));
        Notification posted = shadowOf(context().getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Fresh readings", shadowOf(posted).getContentText());
    }

    @Test
    public void noInternetDialogShowsAndHidesWhenTheNetworkIsBack() {
        ConnectivityManager connectivity = context().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        startMain(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("No internet Connection"));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backToTheHoroscopeSelectsItInTheDrawer() {
        startMain(true);
        drawer(1);
        assertTrue(shown() instanceof HoroscopeFragment);
        drawer(12);
        assertTrue(shown() instanceof PushNotificationsFragment);
        assertEquals(12, activity.getDrawer().getCurrentSelection());

        activity.onBackPressed();
        settle();
        assertTrue(shown() instanceof HoroscopeFragment);
        assertEquals(1, activity.getDrawer().getCurrentSelection());
    }

    @Test
    public void aTapOnADrawerGroupOpensItAndKeepsTheOthers() {
        startMain(false);
        activity.getDrawer().getDrawerLayout().openDrawer(Gravity.START, false);
        settle();
        RecyclerView list = activity.getDrawer().getRecyclerView();
        int shown = list.getAdapter().getItemCount();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).startsWith("More")) {
                list.getChildAt(i).performClick();
            }
        }
        settle();
        assertEquals(shown + 3, list.getAdapter().getItemCount());
        assertEquals(5, activity.getDrawer().getPosition(5));
    }
}
