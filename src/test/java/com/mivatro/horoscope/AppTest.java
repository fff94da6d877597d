package com.mivatro.horoscope;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mivatro.horoscope.utils.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apistub.ApiServer;

/**
 * Base of the app's tests: the content server stand-in runs in process and Config.API_BASE points at it;
 * the app starts as after its first run, unpaid unless a test hands in the paid billing binder below.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String YEARLY_SKU = "com.buzlylabs.chinese.subscription.yearly_sub";

    protected ApiServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() {
        server = ApiServer.start(0);
        Config.API_BASE = server.baseUrl();
        MainActivity.isPaid = 0;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores what the first run stores for a birth on 1990-07-15 (Cancer, Horse). */
    protected void afterFirstRun() {
        Context context = context();
        SharedPrefs.putInt("sign", 4, context);
        SharedPrefs.putInt("chineseSign", 3, context);
        SharedPrefs.putString("bday", "07-15", context);
        SharedPrefs.putString("userBday", "15/07/1990", context);
        SharedPrefs.putBoolean("firstTimeEnterTheApp", false, context);
        SharedPrefs.putString("personalize", "1;3;4;5", context);
        SharedPrefs.putString("theme", "darkTheme", context);
    }

    /** Starts MainActivity as after the first run; with paid, the billing service owns the yearly plan. */
    protected MainActivity startMain(boolean paid) {
        afterFirstRun();
        if (paid) {
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName("com.android.vending", "Billing"), new PaidBilling());
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    /** Runs the main looper for a while, so that network replies arrive. */
    protected void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(30);
        }
    }

    /** Runs the main looper until the condition holds (at most 5 s). */
    protected void settleUntil(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 250 && !condition.call(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Clicks the drawer item with that identifier, as a tap on it does (opening its group first). */
    protected void drawer(long identifier) {
        Drawer drawer = activity.getDrawer();
        for (IDrawerItem group : new ArrayList<>(drawer.getDrawerItems())) {
            List<IDrawerItem> items = group.getSubItems();
            if (drawer.getPosition(identifier) < 0 && items != null
                    && items.stream().anyMatch(item -> item.getIdentifier() == identifier)) {
                // the groups start closed: open it, as a tap on it does
                drawer.getExpandableExtension().expand(drawer.getPosition(group));
            }
        }
        drawer.setSelection(identifier, true);
        settle();
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected void show(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment).addToBackStack(null).commit();
        settle();
    }

    /** All texts shown under the view, joined by new lines. */
    protected static String texts(View view) {
        ArrayList<String> out = new ArrayList<>();
        collect(view, out);
        return String.join("\n", out);
    }

    private static void collect(View view, ArrayList<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected String screen() {
        return texts(activity.getWindow().getDecorView());
    }

    /** A Play billing service that owns the yearly plan: test code only. */
    static class PaidBilling extends IInAppBillingService.Stub {

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 7);
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            ArrayList<String> items = new ArrayList<>();
            items.add(YEARLY_SKU);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            return bundle;
        }
    }
}
