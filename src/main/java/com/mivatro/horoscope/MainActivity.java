/*
 * Hosts the app's main screen. It applies the saved theme, binds to the Play billing service to
 * read active subscriptions, and builds a Retrofit client for the backend. It also fills a
 * navigation drawer whose icons and routes depend on the SharedPrefs paid flags isItUpdated and
 * isItUpdatedChinese. The billing callback writes those flags asynchronously, so the drawer built
 * in onCreate reflects values stored earlier. Drawer clicks are dispatched by numeric item
 * identifier through three switches run in order, and each can replace the fragment in
 * R.id.container.
 */
package com.mivatro.horoscope;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.mivatro.horoscope.fragments.AllSignsFragment;
import com.mivatro.horoscope.fragments.BirthdayFragment;
import com.mivatro.horoscope.fragments.CelebritiesFragment;
import com.mivatro.horoscope.fragments.ChineseHoroscopeFragment;
import com.mivatro.horoscope.fragments.DreambookFragment;
import com.mivatro.horoscope.fragments.HoroscopeFragment;
import com.mivatro.horoscope.fragments.MatcherFragment;
import com.mivatro.horoscope.fragments.PersonalizeFragment;
import com.mivatro.horoscope.fragments.ProfileFragment;
import com.mivatro.horoscope.fragments.PushNotificationsFragment;
import com.mivatro.horoscope.fragments.SubscriptionFragment;
import com.mivatro.horoscope.fragments.ThemeFragment;
import com.mivatro.horoscope.utils.ApiEndpointInterface;
import com.mivatro.horoscope.utils.Config;
import com.mivatro.horoscope.utils.PrimitiveConverterFactory;
import com.mivatro.horoscope.views.NetworkReceiver;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.FormatStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Listens to its own fragment back stack so it can notify a HoroscopeFragment on top when an entry
 * has been popped.
 */
public class MainActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {

    private Toolbar toolbar;
    private Drawer drawer;
    /**
     * Back-stack size seen at the previous change; comparing it with the new size tells a pop
     * (smaller) from a push. Starts at 0, matching an empty stack.
     */
    private int backStackCount = 0;
    /**
     * Created and loaded in onCreate only when the current variant's paid flag is 0; stays null
     * for paid users, which the click handler checks before showing it.
     */
    private PublisherInterstitialAd mPublisherInterstitialAd;

    // Both equal, so the Chinese horoscope variant of the app is active
    private static final String CHINESE_HOROSCOPE = "chineseHoroscope";
    private static final String CHINESE_HOROSCOPE_TEST = "chineseHoroscope";

    //Subscription key variables
    private IInAppBillingService mService;
    /**
     * Receives the billing binder; mService is non-null only between onServiceConnected and
     * onServiceDisconnected, and onDestroy unbinds only while it is set.
     */
    private ServiceConnection mServiceConn;
    /**
     * Becomes 1 when the billing callback finds at least one owned subscription and 0 when it
     * finds none; setSharedPrAndAddUser sends whatever value it holds at call time.
     */
    public static int isPaid = 0;

    /**
     * Colour resource derived from the saved zodiac sign, used as the selected colour of every
     * drawer item.
     */
    private int selectedColorRes;
    private int chineseRes;
    /**
     * Sent with the push registration and stored under the same key; nothing in this class changes
     * it from "1".
     */
    private String notifications = "1";
    /**
     * 0 or 1 flag passed to both backend calls; only the Chinese-variant registration paths set it
     * to 1, and it stays 1 for later calls.
     */
    private int isChinese = 0;

    /**
     * Drawer items kept as fields so their icons, colours and labels can be changed after the
     * drawer is built and then pushed through drawer.updateItem.
     */
    private PrimaryDrawerItem horoscope = new PrimaryDrawerItem();
    private PrimaryDrawerItem chinese = new PrimaryDrawerItem();
    private PrimaryDrawerItem matcher = new PrimaryDrawerItem();
    private PrimaryDrawerItem dreambook = new PrimaryDrawerItem();
    private SecondaryDrawerItem profile = new SecondaryDrawerItem();
    private SecondaryDrawerItem yearly = new SecondaryDrawerItem();
    private SecondaryDrawerItem stars = new SecondaryDrawerItem();
    private SecondaryDrawerItem personalize = new SecondaryDrawerItem();
    private SecondaryDrawerItem subscribe = new SecondaryDrawerItem();
    private SecondaryDrawerItem chooseSign = new SecondaryDrawerItem();
    private SecondaryDrawerItem chooseChineseSign = new SecondaryDrawerItem();
    private PrimaryDrawerItem support = new PrimaryDrawerItem();
    /**
     * item1 and item2 become the first two drawer entries; onCreate points them at the horoscope
     * and chinese items in the order the active variant needs.
     */
    private PrimaryDrawerItem item1;
    private PrimaryDrawerItem item2;
    /**
     * Plan length in months taken from the owned product ID (1, 6 or 12), sent to the backend by
     * setSharedPrAndAddUser.
     */
    public static int typeOfSubscription = 1;

    private ApiEndpointInterface apiService;
    /**
     * Set by some drawer clicks and read at the start of the next click, so an interstitial can
     * only appear on the click after one that set it to true.
     */
    private boolean mustShowAd = false;
    /**
     * Last dialog built by showAlertDialog; the network callback hides it when connectivity
     * returns.
     */
    private AlertDialog alertDialog;
    /**
     * Set true when purchases are found and cleared after the one-time registration in the billing
     * callback; it gates only that registration.
     */
    private boolean isSubscribed = false;

    /**
     * Runs setup in a fixed order: the theme before the layout is inflated, then the billing bind
     * and network client, then the drawer items, ads and drawer. The drawer must exist before the
     * sign-icon updates, showBackButton and the first fragment transaction use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setTheme must run before setContentView so the inflated views pick up the style; any
        // value other than the two checked keeps the manifest theme. setSharedPrAndAddUser stores
        // "darkTheme", which selects CustomTheme on the next start.
        if (SharedPrefs.getString("theme", this).equals("darkTheme")) {
            setTheme(R.style.CustomTheme);
        }
        if (SharedPrefs.getString("theme", this).equals("whiteTheme")) {
            setTheme(R.style.CustomWhiteTheme);
        }

        setContentView(R.layout.activity_main);

        // Starts the Fabric SDK with this context before the rest of the setup.
        Fabric.with(this);

        Window window = getWindow();
        // Lets content draw under the status bar, matching withTranslucentStatusBar(true) in
        // buildDrawer.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


        // Formats log lines with two stack-frame lines and the "horoscope" tag, without thread
        // info.
        FormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .showThreadInfo(false)
                .methodCount(2)
                .tag("horoscope")
                .build();
        Logger.clearLogAdapters();
        // isLoggable returns false for every priority and tag, so every Logger call in this class
        // prints nothing; the purchase logs only appear if this is changed.
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });

        // The platform delivers both callbacks on the main thread after onCreate has returned, so
        // nothing built below waits for the purchase check.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Wraps the raw binder in the billing AIDL proxy; each call on it below is an IPC
                // that can throw RemoteException.
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // Billing API version 3, subscription items only and a null continuation
                    // token, so only the first page of owned subscriptions is read.
                    Bundle ownedItems = mService.getPurchases(3, getPackageName(), "subs", null);

                    // RESPONSE_CODE 0 means success; on a null bundle or any other code neither
                    // branch runs, and the stored paid flags keep their earlier values.
                    if (ownedItems != null && ownedItems.getInt("RESPONSE_CODE") == 0) {
                        // This key holds the product IDs of the owned subscriptions, which the
                        // loop compares against the known plan IDs.
                        ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        // Any owned subscription counts as paid, whichever product it is.
                        if (purchaseDataList.size() > 0) {
                            isSubscribed = true;
                            // Every ID is checked against all three plans, and when several are
                            // owned the last match decides "subs" and typeOfSubscription. Example:
                            // the list [one-month, yearly] ends with "subs" holding the yearly ID
                            // and typeOfSubscription 12.
                            for (int i = 0; i < purchaseDataList.size(); ++i) {
                                String purchaseData = purchaseDataList.get(i);
                                Logger.d(purchaseData);

                                // Only the IDs of the active variant are compared. An ID of the
                                // other variant leaves "subs" and typeOfSubscription unchanged but
                                // still counts toward paid status.
                                if (CHINESE_HOROSCOPE_TEST.equals(CHINESE_HOROSCOPE)) {
                                    if (purchaseDataList.get(i).equals("com.buzlylabs.chinese.subscription.one_month")) {
                                        SharedPrefs.putString("subs", "com.buzlylabs.chinese.subscription.one_month", MainActivity.this);
                                        typeOfSubscription = 1;
                                    }
                                    if (purchaseDataList.get(i).equals("com.buzlylabs.chinese.subscription.six_month")) {
                                        SharedPrefs.putString("subs", "com.buzlylabs.chinese.subscription.six_month", MainActivity.this);
                                        typeOfSubscription = 6;
                                    }
                                    if (purchaseDataList.get(i).equals("com.buzlylabs.chinese.subscription.yearly_sub")) {
                                        SharedPrefs.putString("subs", "com.buzlylabs.chinese.subscription.yearly_sub", MainActivity.this);
                                        typeOfSubscription = 12;
                                    }
                                } else {
                                    if (purchaseDataList.get(i).equals("com.mivatro.horoscope.subscription.one_month")) {
                                        SharedPrefs.putString("subs", "com.mivatro.horoscope.subscription.one_month", MainActivity.this);
                                        Logger.d("monthly sub");
                                        typeOfSubscription = 1;
                                    }
                                    if (purchaseDataList.get(i).equals("com.mivatro.horoscope.subscription.six_month")) {
                                        SharedPrefs.putString("subs", "com.mivatro.horoscope.subscription.six_month", MainActivity.this);
                                        typeOfSubscription = 6;
                                        Logger.d("six months sub");
                                    }
                                    if (purchaseDataList.get(i).equals("com.mivatro.horoscope.subscription.yearly_sub")) {
                                        SharedPrefs.putString("subs", "com.mivatro.horoscope.subscription.yearly_sub", MainActivity.this);
                                        typeOfSubscription = 12;
                                        Logger.d("year sub");
                                    }
                                }
                            }
                            Logger.d(getString(R.string.purchased));

                            // Both variant flags go to 1 together; the drawer build in onCreate,
                            // the ad setup and the click handler read them on the next start or
                            // click.
                            SharedPrefs.putInt("isItUpdated", 1, getBaseContext());
                            SharedPrefs.putInt("isItUpdatedChinese", 1, getBaseContext());
                            isPaid = 1;


                            // The plan is registered, and the first-run defaults written, only the first
                            // time it is seen, so the user's later choices stay across starts.
                            if (isSubscribed && !SharedPrefs.getString("subs", MainActivity.this).equals(SharedPrefs.getString("registeredSubs", MainActivity.this))) {
                                // Example: on the first start with a six-month plan,
                                // "registeredSubs" does not yet hold that ID, so it is copied in
                                // and the device registers; the next start sees equal strings and
                                // skips. Switching to the yearly plan changes "subs" and registers
                                // again.
                                SharedPrefs.putString("registeredSubs", SharedPrefs.getString("subs", MainActivity.this), MainActivity.this);
                                if (CHINESE_HOROSCOPE_TEST.equals(CHINESE_HOROSCOPE)) {
                                    // Kept in the field, so this registration and any later one
                                    // from this activity report the Chinese variant.
                                    isChinese = 1;
                                    setSharedPrAndAddUser(getString(R.string.daily_chinese_notif), isChinese);
                                } else {
                                    setSharedPrAndAddUser(getString(R.string.daily_notif), isChinese);
                                }

                                // Cleared so the flag only ever covers the registration step of a
                                // single callback run.
                                isSubscribed = false;

                            }

                        } else {
                            // No owned subscriptions: both flags and isPaid drop to 0, which
                            // relocks the paid drawer items on the next build or click.
                            Logger.d(getString(R.string.not_purchased));
                            SharedPrefs.putInt("isItUpdated", 0, getBaseContext());
                            SharedPrefs.putInt("isItUpdatedChinese", 0, getBaseContext());
                            isPaid = 0;
                        }
                    }
                } catch (RemoteException e) {
                    // A failed IPC only prints the trace; the flags and isPaid keep their previous
                    // values.
                    e.printStackTrace();
                }

            }
        };

        // Action of the Play billing service.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // From API 21 on, bindService rejects implicit intents, so the target package must be
        // named.
        serviceIntent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the service if needed; the binding lasts until onDestroy unbinds
        // it.
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

        selectedColorRes = Methods.setDrawerItemColor(SharedPrefs.getInt("sign", MainActivity.this));

        // Builds a drawable name from the saved sign, so sign 5 gives "sign5"; getIdentifier
        // returns 0 when no drawable has that name, and the sign-icon check further down relies on
        // that.
        int signIconRes = getResources().getIdentifier("sign" + SharedPrefs.getInt("sign", this),
                "drawable", getPackageName());
        chineseRes = getResources().getIdentifier("chinese_"+SharedPrefs.getInt("chineseSign", this),
                "drawable", getPackageName());


        // Level NONE logs no HTTP traffic; raising the level here is all it takes to see requests.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // A call fails with a timeout when the server is silent for more than 20 seconds while the
        // response is being read.
        OkHttpClient okHttp = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .build();

        // Sends null fields explicitly, maps Java field names to snake_case (userName to
        // user_name) and accepts malformed JSON rather than failing.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gsonBuilder.setLenient();
        // Retrofit asks converter factories in the order they were added, so
        // PrimitiveConverterFactory gets the first chance at each type and Gson handles whatever
        // it declines.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.API_BASE)
                .client(okHttp)
                .addConverterFactory(new PrimitiveConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .build();
        // Set before the notFirstRun path below and before the billing callback, both of which
        // reach the backend through getApiService().
        setApiService(retrofit.create(ApiEndpointInterface.class));


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Registered before the first fragment is added, so onBackStackChanged sees every change
        // from the start.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // Gives the other variant's horoscope item a locked or normal icon according to the active
        // variant's paid flag; the next block sets the variant's own item with its normal icon.
        if (CHINESE_HOROSCOPE_TEST.equals(CHINESE_HOROSCOPE)) {
            if (SharedPrefs.getInt("isItUpdatedChinese", this) == 0) {
                horoscope.withIdentifier(1).withName(getString(R.string.horoscope)).withIcon(R.drawable.horoscope_locked).withSelectedColorRes(selectedColorRes);

            } else {
                horoscope.withIdentifier(1).withName(getString(R.string.horoscope)).withIcon(R.mipmap.horoscope).withSelectedColorRes(selectedColorRes);
            }
        } else {
            if (SharedPrefs.getInt("isItUpdated", this) == 0) {
                chinese.withIdentifier(2).withName(getString(R.string.chinese)).withIcon(R.drawable.chinese_horoscope_locked).withSelectedColorRes(selectedColorRes);

            } else {
                chinese.withIdentifier(2).withName(getString(R.string.chinese)).withIcon(R.mipmap.chinese_horoscope).withSelectedColorRes(selectedColorRes);
            }
        }


        // The variant's own horoscope comes first in the drawer: chinese then horoscope in the
        // Chinese variant, horoscope then chinese otherwise.
        if (CHINESE_HOROSCOPE_TEST.equals(CHINESE_HOROSCOPE)) {
            item1 = chinese;
            chinese.withIdentifier(2).withName(getString(R.string.chinese)).withIcon(R.mipmap.chinese_horoscope).withSelectedColorRes(selectedColorRes);

            item2 = horoscope;
        } else {
            horoscope.withIdentifier(1).withName(getString(R.string.horoscope)).withIcon(R.mipmap.horoscope).withSelectedColorRes(selectedColorRes);
            item1 = horoscope;
            item2 = chinese;
        }


        // An interstitial is loaded here only for free users; the drawer click handler shows it
        // later.
        if (CHINESE_HOROSCOPE_TEST.equals(CHINESE_HOROSCOPE)) {
            if (SharedPrefs.getInt("isItUpdatedChinese", this) == 0) {
                mPublisherInterstitialAd = new PublisherInterstitialAd(this);
                mPublisherInterstitialAd.setAdUnitId(getString(R.string.HOROSCOPE_FREE_AD_ID_TEST2));
                PublisherAdRequest adRequestInterstitial
                        = new PublisherAdRequest.Builder().build();
                mPublisherInterstitialAd.loadAd(adRequestInterstitial);
            }
        } else {
            if (SharedPrefs.getInt("isItUpdated", this) == 0) {
                mPublisherInterstitialAd = new PublisherInterstitialAd(this);
                mPublisherInterstitialAd.setAdUnitId(getString(R.string.HOROSCOPE_FREE_AD_ID_TEST2));
                PublisherAdRequest adRequestInterstitial
                        = new PublisherAdRequest.Builder().build();
                mPublisherInterstitialAd.loadAd(adRequestInterstitial);
            }
        }


        //Build a drawer
        if (CHINESE_HOROSCOPE_TEST.equals(CHINESE_HOROSCOPE)) {
            // The eight icon arguments are, in order, the matcher, dreambook, profile, yearly,
            // celebrities, personalize, zodiac and Chinese-sign icons. Free users get locked
            // matcher and dreambook icons and lock icons for profile, yearly, celebrities,
            // personalize and zodiac.
            if (SharedPrefs.getInt("isItUpdatedChinese", this) == 0) {
                buildDrawer(R.drawable.matchers_locked, R.drawable.dreambook_locked, R.mipmap.lock, R.mipmap.lock, R.mipmap.lock, R.mipmap.lock, R.mipmap.lock, R.drawable.chinese_3);

            } else {
                Logger.d("subChinese1" + SharedPrefs.getInt("isItUpdatedChinese", this));
                buildDrawer(R.mipmap.matchers, R.mipmap.dreambook, R.drawable.zodiac, R.drawable.horoscope_yearly, R.drawable.celebrities, R.drawable.personalize,
                        R.drawable.sign3, R.drawable.chinese_4);
            }
        } else {
            if (SharedPrefs.getInt("isItUpdated", this) == 0) {
                buildDrawer(R.drawable.matchers_locked, R.drawable.dreambook_locked, R.mipmap.lock,
                        R.mipmap.lock, R.mipmap.lock, R.mipmap.lock, R.mipmap.lock, R.drawable.chinese_3);

            } else {
                buildDrawer(R.mipmap.matchers, R.mipmap.dreambook, R.drawable.zodiac, R.drawable.horoscope_yearly,
                        R.drawable.celebrities, R.drawable.personalize, R.drawable.sign3, R.drawable.chinese_4);
            }
        }


        // With the notFirstRun extra set to 1 the device is registered here. isChinese is still 0
        // because the billing callback has not run yet, so the first call reports the regular
        // variant. In the Chinese variant a second call follows with isChinese 1 and overwrites
        // "alertsNotifications" with the Chinese text.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getInt("notFirstRun") == 1) {
                setSharedPrAndAddUser(getString(R.string.daily_notif), isChinese);
                if (CHINESE_HOROSCOPE_TEST.equals(CHINESE_HOROSCOPE)) {
                    isChinese = 1;
                    setSharedPrAndAddUser(getString(R.string.daily_chinese_notif), isChinese);
                }
            }
        }


        // Sign 0 means none has been saved. Otherwise the zodiac item shows the sign's own
        // drawable when one exists, and the adapter refresh makes the new icon appear at once.
        if (SharedPrefs.getInt("sign", this) != 0) {
            if (signIconRes != 0) {
                chooseSign.withIcon(signIconRes);
                drawer.updateItem(chooseSign);
                drawer.getRecyclerView().getAdapter().notifyDataSetChanged();
            }
            chooseSign.withSelectedColorRes(selectedColorRes);
            drawer.updateItem(chooseSign);
        }
        if (selectedColorRes != 0) {
            chooseChineseSign.withSelectedColorRes(selectedColorRes);
            drawer.updateItem(chooseChineseSign);
        }


        // Starts with the drawer toggle rather than an up arrow.
        showBackButton(false);

        // A theme extra of 1 opens the theme screen first; otherwise the active variant's
        // horoscope is the first screen.
        if (getIntent().getIntExtra("theme", 0) == 1) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new ThemeFragment())
                    .addToBackStack("theme")
                    .commit();

        } else {
            // add with addToBackStack means the first back press pops this screen, and
            // onBackPressed answers the resulting empty stack by finishing. The back-stack name is
            // the resource ID as decimal text, not the translated string.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, CHINESE_HOROSCOPE_TEST.equals(CHINESE_HOROSCOPE) ? ChineseHoroscopeFragment.newInstance() : HoroscopeFragment.newInstance())
                    .addToBackStack(String.valueOf(R.string.horoscope))
                    .commit();
        }
    }

    /**
     * Switches the toolbar between an up arrow (true) and the drawer toggle (false); it needs the
     * drawer that onCreate builds.
     */
    public void showBackButton(boolean show) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(show);
        drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(!show);
    }

    /**
     * Returns the Retrofit service built in onCreate; it is null before that point.
     */
    public ApiEndpointInterface getApiService() {
        return apiService;
    }

    public void setApiService(ApiEndpointInterface apiService) {
        this.apiService = apiService;
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, and that counts as
     * offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Checked on every start, including the return from the Wi-Fi settings screen, so each start
     * while offline builds a new dialog and registers the receiver again.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (!isNetworkAvailable()) {
            showAlertDialog();
        }
    }

    /**
     * Blocks the screen with a dialog the user cannot dismiss, until the receiver registered at
     * the end hides it on reconnect or the user quits.
     */
    public void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("No internet Connection");
        builder.setMessage("Please turn on internet connection to continue");
        builder.setCancelable(false);
        builder.setNegativeButton("Quit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Ends the whole process at once, not just this activity.
                System.exit(0);
            }
        });
        builder.setPositiveButton("Connect to WIFI", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
        registerReceiver(networkReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Created along with the activity. Its callback hides the dialog and unregisters the receiver
     * once connectivity is back, so it listens only after showAlertDialog has registered it.
     */
    private NetworkReceiver networkReceiver = new NetworkReceiver(new NetworkReceiver.ConnectivityChanged() {
        @Override
        public void onConnected() {
            if (alertDialog != null) {
                alertDialog.hide();
            }
            unregisterReceiver(networkReceiver);
        }
    });

    /**
     * Opens an email chooser prefilled with the feedback recipient, a variant-specific subject and
     * the device summary.
     */
    private void composeEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // A bare mailto: URI with ACTION_SENDTO limits the choices to email apps; the recipient
        // comes from EXTRA_EMAIL.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@studio.example"});
        if (CHINESE_HOROSCOPE_TEST.equals(CHINESE_HOROSCOPE)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, "Chinese Horoscope Feedback");
        } else {
            intent.putExtra(Intent.EXTRA_SUBJECT, "Horoscope Pro Feedback");
        }

        // The leading blank lines leave room for the user's message above the device summary.
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\n\n\nSend from: " + getDeviceInfo());

        try {
            startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a device summary plus the app version for feedback mail. Example: manufacturer
     * "acme", model "x1", SDK 28, release "9" and version name 2.0 give "acme X1  P 9", then a new
     * line and "App version 2.0".
     */
    public String getDeviceInfo() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = pInfo.versionName;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String api = "";
        // The fields come in no set order, so the codename is the one whose value is this API level.
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                if (field.getInt(null) == Build.VERSION.SDK_INT) {
                    // A later matching field overwrites an earlier one; with no match the summary
                    // keeps only the surrounding spaces where the codename would be.
                    api = field.getName();
                }
            } catch (Exception e) {
                // a field that is not a static int is skipped
            }
        }
        String androidVersion = Build.VERSION.RELEASE;
        return manufacturer + " " + capitalize(model) + "  " +
                api + " " +
                androidVersion + "\nApp version " + version;
    }

    /**
     * Upper-cases only the first character: "pixel 3" becomes "Pixel 3", text already starting in
     * upper case is returned as is, and null or empty input gives an empty result.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        return Character.isUpperCase(first)
                ? s
                : Character.toUpperCase(first) + s.substring(1);
    }


    /**
     * Opens this app's store page through the market: scheme; when no app handles it, a toast is
     * shown instead.
     */
    private void launchMarket() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Logger.e(getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Sends a fixed plain-text message through the system share chooser.
     */
    private void share() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Text I want to share.");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share to"));
    }

    /**
     * Runs after each push or pop. When the count shrinks and the fragment now on top is a
     * HoroscopeFragment, that fragment's own onBackPressed is called, and the count is then stored
     * for the next comparison. Example: going from 3 entries to 2 triggers the call; going from 2
     * to 3 does not.
     */
    @Override
    public void onBackStackChanged() {
        final Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);

        if (currentFragment instanceof HoroscopeFragment) {
            if (backStackCount > getSupportFragmentManager().getBackStackEntryCount()) {
                ((HoroscopeFragment) currentFragment).onBackPressed();
            }
        }
        backStackCount = getSupportFragmentManager().getBackStackEntryCount();
    }

    public Drawer getDrawer() {
        return drawer;
    }

    /**
     * Clears mustShowAd so the next click shows no interstitial, then puts the subscription screen
     * on top with its own back-stack entry.
     */
    private void subscribeToPro() {
        mustShowAd = false;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, new SubscriptionFragment())
                .addToBackStack("subscription")
                .commit();
    }

    /**
     * Registers the device with the backend through two independent asynchronous calls, then
     * writes first-run defaults to SharedPrefs at once, without waiting for either response. The
     * int parameter chinese hides the drawer-item field of the same name inside this method.
     */
    private void setSharedPrAndAddUser(String alertsNotifications, int chinese) {
        // Sends the sign, Chinese sign, birthday, paid state and plan months as stored or held at
        // call time; the callbacks only log the outcome.
        getApiService().saveNewUserData(Methods.getAndroidId(MainActivity.this),
                Methods.getTimeZone(),
                Methods.getLanguage(),
                SharedPrefs.getInt("sign", MainActivity.this),
                isPaid,
                SharedPrefs.getInt("chineseSign", this),
                SharedPrefs.getString("userBday", this),
                DatePickerActivity.isFacebookLogin,
                chinese,
                typeOfSubscription).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Logger.d("device_id", String.valueOf(response.body()));
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.d("failure_to_add_device", String.valueOf(t));
            }
        });
        // The push registration carries the current Firebase token and the notifications value; a
        // failure is silently ignored.
        getApiService().registerPushNotifications(Methods.getAndroidId(MainActivity.this),
                Methods.getFirebaseToken(MainActivity.this),
                notifications,
                Methods.getTimeZone(),
                Methods.getLanguage(),
                SharedPrefs.getInt("sign", MainActivity.this),
                isPaid,
                SharedPrefs.getInt("chineseSign", this),
                "asdfgh1234",
                chinese).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                Logger.d("device_id", String.valueOf(response.body()));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });

        // Each call overwrites any earlier choice for alerts, notification days, personalisation,
        // notifications and theme, and resets the theme to dark.
        SharedPrefs.putString("alertsNotifications", alertsNotifications, MainActivity.this);
        SharedPrefs.putString("daysNotifications", getString(R.string.days_of_week_notif), MainActivity.this);
        SharedPrefs.putBoolean("firstTimeEnterTheApp", false, MainActivity.this);
        SharedPrefs.putString("personalize", getString(R.string.personalize_default), MainActivity.this);
        SharedPrefs.putString("firebaseToken", Methods.getFirebaseToken(MainActivity.this), MainActivity.this);
        SharedPrefs.putString("notifications", notifications, MainActivity.this);

        SharedPrefs.putString("userId", Methods.getAndroidId(MainActivity.this), MainActivity.this);
        SharedPrefs.putString("theme", "darkTheme", MainActivity.this);

    }

    /**
     * An open drawer is closed first; otherwise the default handling pops one back-stack entry.
     */
    @Override
    public void onBackPressed() {
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {

            super.onBackPressed();
        }

        // With no entries left the container would be empty, so the activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        }
    }

    /**
     * Unbinds only while connected; after a disconnect mService is null and no unbind happens
     * here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // result code 1: the user cancelled the purchase
        if (resultCode == 1) {
            // Only the active variant's flag is reset; the next billing connection sets both flags
            // again from the owned purchases.
            if (CHINESE_HOROSCOPE_TEST.equals(CHINESE_HOROSCOPE)) {
                SharedPrefs.putInt("isItUpdatedChinese", 0, MainActivity.this);
            } else {
                SharedPrefs.putInt("isItUpdated", 0, MainActivity.this);
            }
        }

        // handleActivityResult returns false for request codes it does not own, and then the
        // default activity handling runs.
        if (!SubscriptionFragment.iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Logger.i("onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Each time the screen is left, a refresh broadcast goes to the home-screen widget so it picks
     * up changes made here.
     */
    @Override
    protected void onPause() {
        super.onPause();

        Intent intent = new Intent(this, NewAppWidget.class);
        intent.setAction("update_widget");
        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent and creates a new one,
        // which is sent immediately below.
        PendingIntent pending = PendingIntent.getBroadcast(MainActivity.this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        try {
            pending.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the profile in the Twitter app when it is installed, and otherwise in a browser.
     */
    private void openTwitterApp() {
        Intent intent;
        try {
            // getPackageInfo throws when the app is missing, which sends control to the web
            // fallback.
            getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=000000000"));
            // NEW_TASK starts the external app in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleStudio"));
        }
        startActivity(intent);
    }

    /**
     * Opens the page in the Facebook app when it is installed; the package lookup also supplies
     * the version code that the second branch compares.
     */
    private void openFacebookApp() {
        int versionCode = 0;
        try {
            versionCode = getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;

            if (!"000000000000000".isEmpty()) {
                Uri uri = Uri.parse("fb://page/" + "000000000000000");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else if (versionCode >= 3002850 && !"https://www.facebook.com/ExampleStudio/".isEmpty()) {
                Uri uri = Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/ExampleStudio/");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } else {
                Uri uri = Uri.parse("https://www.facebook.com/ExampleStudio/");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }

        } catch (PackageManager.NameNotFoundException e) {
            // Without the app installed, the page opens through its web URL.
            Uri uri = Uri.parse("https://www.facebook.com/ExampleStudio/");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }


    }

    /**
     * Builds the whole drawer from the given icons, reusing the field items so their state can be
     * changed later. The click handler switches on identifiers 1 to 20: 1 horoscope, 2 Chinese, 3
     * matcher, 4 dreambook, 5 to 7 More, 8 to 10 social, 11 to 13 settings, 14 to 16 profile
     * settings, 17 to 20 support. The five section headers have no identifier and are not
     * selectable.
     */
    private void buildDrawer(int matcherIcon, int dreambookIcon, int profileIcon, int yearlyIcon, int celebritiesIcon, int personalizeIcon, int zodiacIcon, int chineseSignIcon) {
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withTranslucentStatusBar(true)
                .withToolbar(toolbar)
                .addDrawerItems(
                        item1,
                        item2,
                        matcher.withIdentifier(3).withName(getString(R.string.matchers)).withIcon(matcherIcon).withSelectedColorRes(selectedColorRes),
                        dreambook.withIdentifier(4).withName(getString(R.string.dreambook)).withIcon(dreambookIcon).withSelectedColorRes(selectedColorRes),
                        new PrimaryDrawerItem().withName(R.string.more).withSelectable(false).withSubItems(
                                profile.withSelectedColorRes(selectedColorRes).withName(R.string.profile_name).withDescription(R.string.profile_desc)
                                        .withIdentifier(5).withSelectable(true).withIcon(profileIcon),
                                yearly.withName(R.string.yearly_name).withDescription(R.string.yearly_desc)
                                        .withIdentifier(6).withSelectable(true).withIcon(yearlyIcon).withSelectedColorRes(selectedColorRes),
                                stars.withName(R.string.stars_name).withDescription(R.string.stars_desc)
                                        .withIdentifier(7).withSelectable(true).withIcon(celebritiesIcon).withSelectedColorRes(selectedColorRes)
                        ),

                        new PrimaryDrawerItem().withName(R.string.social).withSelectable(false).withSubItems(
                                new SecondaryDrawerItem().withName(R.string.share_name).withDescription(R.string.share_desc)
                                        .withIdentifier(8).withSelectable(true).withIcon(R.drawable.share).withSelectedColorRes(selectedColorRes),
                                new SecondaryDrawerItem().withName(R.string.fb_name).withDescription(R.string.fb_desc)
                                        .withIdentifier(9).withSelectable(true).withIcon(R.drawable.facebook).withSelectedColorRes(selectedColorRes),
                                new SecondaryDrawerItem().withName(R.string.twitter_name).withDescription(R.string.twitter_desc)
                                        .withIdentifier(10).withSelectable(true).withIcon(R.drawable.twitter).withSelectedColorRes(selectedColorRes)
                        ),
                        new PrimaryDrawerItem().withName(R.string.settings).withSelectable(false).withSubItems(
                                personalize.withName(R.string.personalize_name).withDescription(R.string.personalize_desc)
                                        .withIdentifier(11).withSelectable(true).withIcon(personalizeIcon).withSelectedColorRes(selectedColorRes),
                                new SecondaryDrawerItem().withName(R.string.push_name).withDescription(R.string.push_desc)
                                        .withIdentifier(12).withSelectable(true).withIcon(R.drawable.notification).withSelectedColorRes(selectedColorRes),
                                new SecondaryDrawerItem().withName(R.string.themes_name).withDescription(R.string.themes_desc)
                                        .withIdentifier(13).withSelectable(true).withIcon(R.drawable.themes).withSelectedColorRes(selectedColorRes)
                        ),
                        new PrimaryDrawerItem().withName(R.string.profile_settings).withSelectable(false).withSubItems(
                                chooseSign.withName(R.string.zodiac_name).withDescription(R.string.zodiac_desc)
                                        .withIcon(zodiacIcon).withIdentifier(14).withSelectable(true).withSelectedColorRes(selectedColorRes),
                                chooseChineseSign.withName(R.string.chinese_name).withDescription(R.string.chinese_desc)
                                        .withSelectedColorRes(selectedColorRes).withIdentifier(15).withSelectable(true).withIcon(chineseSignIcon),
                                new SecondaryDrawerItem().withName(R.string.birthday_name).withDescription(R.string.birthday_desc)
                                        .withSelectedColorRes(selectedColorRes).withIdentifier(16).withSelectable(true).withIcon(R.drawable.cake)
                        ),
                        support.withName(R.string.support).withSelectable(false).withSubItems(
                                new SecondaryDrawerItem().withName(R.string.rate_name).withDescription(R.string.rate_desc)
                                        .withIdentifier(17).withSelectable(true).withIcon(R.drawable.rate).withSelectedColorRes(selectedColorRes),
                                new SecondaryDrawerItem().withName(R.string.feedback).withDescription(R.string.feedback_desc)
                                        .withIdentifier(18).withSelectable(true).withIcon(R.drawable.feedback).withSelectedColorRes(selectedColorRes),
                                new SecondaryDrawerItem().withName(R.string.website).withDescription(R.string.site_desc)
                                        .withIdentifier(19).withSelectable(true).withIcon(R.drawable.website).withSelectedColorRes(selectedColorRes),
                                subscribe.withName(R.string.subscribe).withDescription(R.string.subscription)
                                        .withIdentifier(20).withSelectable(true).withIcon(R.drawable.subscribe).withSelectedColorRes(selectedColorRes)
                        )
                )
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    // Runs for every click. The three switches below run one after another, and
                    // each replace commits on top of the previous one, so the last fragment
                    // committed is the one shown and every commit adds its own back-stack entry.
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {

                        // A free state on either flag allows the interstitial; mustShowAd still
                        // holds the value from the previous click, because the switches below
                        // update it only afterwards.
                        if (SharedPrefs.getInt("isItUpdated", MainActivity.this) == 0 ||
                                ((CHINESE_HOROSCOPE_TEST.equals(CHINESE_HOROSCOPE) && SharedPrefs.getInt("isItUpdatedChinese", MainActivity.this) == 0))
                                ) {
                            if (mPublisherInterstitialAd != null) {
                                if (mPublisherInterstitialAd.isLoaded() && mustShowAd) {
                                    mPublisherInterstitialAd.show();
                                }
                            }
                        }
                        // Handles items that behave alike for free and paid users, plus 5 to 7 and
                        // 11, which the later switches may override. Example: a free user in the
                        // Chinese variant taps 5 and gets ProfileFragment here, then
                        // SubscriptionFragment from the next switch, and the subscription screen
                        // is what stays visible.
                        switch ((int) drawerItem.getIdentifier()) {
                            case 5:
                                getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.container, ProfileFragment.newInstance(getString(R.string.fullHoroscope)))
                                        .addToBackStack("full")
                                        .commit();
                                break;
                            case 6:
                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.container, ProfileFragment.newInstance(getString(R.string.yearlyHoroscope)))
                                        .addToBackStack("yearly")
                                        .commit();
                                break;

                            case 7:
                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.container, new CelebritiesFragment())
                                        .addToBackStack("stars")
                                        .commit();
                                break;
                            case 8:
                                // Actions that leave for another app keep mustShowAd false, so the
                                // next click shows no interstitial.
                                mustShowAd = false;
                                share();
                                break;
                            case 9:
                                mustShowAd = false;
                                openFacebookApp();
                                break;

                            case 10:
                                mustShowAd = false;
                                openTwitterApp();
                                break;
                            case 11:
                                // The fragment is built from HoroscopeFragment's static horoscope
                                // field, with whatever value it holds at click time.
                                PersonalizeFragment personalizeFragment = PersonalizeFragment.newInstance(HoroscopeFragment.horoscope);
                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.container, personalizeFragment)
                                        .addToBackStack("personalize")
                                        .commit();
                                break;
                            case 12:
                                // These screens set mustShowAd, so the next click can show an
                                // interstitial if one is loaded.
                                mustShowAd = true;
                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.container, new PushNotificationsFragment())
                                        .addToBackStack("pushNotification")
                                        .commit();
                                break;

                            case 13:
                                mustShowAd = true;
                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.container, new ThemeFragment())
                                        .addToBackStack("themes")
                                        .commit();
                                break;

                            case 14:
                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.container, AllSignsFragment.newInstance(getString(R.string.choose_zodiac)))
                                        .addToBackStack("zodiac_sign")
                                        .commit();
                                break;

                            case 15:

                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.container, AllSignsFragment.newInstance(getString(R.string.choose_chinese)))
                                        .addToBackStack("chinese_sign")
                                        .commit();
                                break;

                            case 16:
                                mustShowAd = true;
                                getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.container, new BirthdayFragment())
                                        .addToBackStack(null)
                                        .commit();
                                break;
                            case 17:
                                mustShowAd = false;
                                launchMarket();
                                break;
                            case 18:
                                mustShowAd = false;
                                composeEmail();
                                break;
                            case 19:
                                mustShowAd = false;
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.buzlylabs_site))));
                                break;

                            case 20:
                                subscribeToPro();
                                break;
                        }

                        // The variant switch runs for paid users too. The Chinese variant sends
                        // items 1, 3 to 7, 11 and 14 to the subscription screen and opens its own
                        // horoscope and sign picker; the other variant opens the horoscope and
                        // zodiac picker and sends 2 to 4 to subscription.
                        if (CHINESE_HOROSCOPE_TEST.equals(CHINESE_HOROSCOPE)) {
                            switch ((int) drawerItem.getIdentifier()) {
                                case 1:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 11:
                                    subscribeToPro();
                                    break;

                                case 2:
                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.container, ChineseHoroscopeFragment.newInstance())
                                            .addToBackStack(String.valueOf(R.string.chinese))
                                            .commit();
                                    break;
                                case 14:
                                    subscribeToPro();
                                    break;
                                case 15:

                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.container, AllSignsFragment.newInstance(getString(R.string.choose_chinese)))
                                            .addToBackStack("chinese_sign")
                                            .commit();
                                    break;
                            }
                        } else {
                            switch ((int) drawerItem.getIdentifier()) {
                                case 1:
                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.container, HoroscopeFragment.newInstance())
                                            .addToBackStack(String.valueOf(R.string.horoscope))
                                            .commit();
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                    mustShowAd = false;
                                    subscribeToPro();
                                    break;

                                case 14:
                                    mustShowAd = true;
                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.container, AllSignsFragment.newInstance(getString(R.string.choose_zodiac)))
                                            .addToBackStack("zodiac_sign")
                                            .commit();
                                    break;
                            }
                        }

                        // In paid state the real screen for the item is committed last, so it ends
                        // up visible. Example: a paid user in the Chinese variant taps 3; the
                        // previous switch opened the subscription screen, and this one replaces it
                        // with MatcherFragment.
                        if (SharedPrefs.getInt("isItUpdated", MainActivity.this) == 1 ||
                                ((CHINESE_HOROSCOPE_TEST.equals(CHINESE_HOROSCOPE) && SharedPrefs.getInt("isItUpdatedChinese", MainActivity.this) == 1))) {
                            // The subscribe item is relabelled only here, so it reads as
                            // subscribed after the first click made in paid state.
                            subscribe.withName("Subscribed").withDescription("Manage your subscription");
                            drawer.updateItem(subscribe);
                            switch ((int) drawerItem.getIdentifier()) {
                                case 1:
                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.container, HoroscopeFragment.newInstance())
                                            .addToBackStack(String.valueOf(R.string.horoscope))
                                            .commit();
                                    break;
                                case 2:
                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.container, ChineseHoroscopeFragment.newInstance())
                                            .addToBackStack(String.valueOf(R.string.chinese))
                                            .commit();
                                    break;

                                case 3:
                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.container, new MatcherFragment())
                                            .addToBackStack("matcher")
                                            .commit();
                                    break;
                                case 4:
                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.container, DreambookFragment.newInstance())
                                            .addToBackStack("dreambook")
                                            .commit();
                                    break;

                                case 5:
                                    getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.container, ProfileFragment.newInstance(getString(R.string.fullHoroscope)))
                                            .addToBackStack("full")
                                            .commit();
                                    break;
                                case 6:
                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.container, ProfileFragment.newInstance(getString(R.string.yearlyHoroscope)))
                                            .addToBackStack("yearly")
                                            .commit();
                                    break;
                                case 7:
                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.container, new CelebritiesFragment())
                                            .addToBackStack("stars")
                                            .commit();
                                    break;
                                case 14:
                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.container, AllSignsFragment.newInstance(getString(R.string.choose_zodiac)))
                                            .addToBackStack("zodiac_sign")
                                            .commit();
                                    break;

                                case 15:
                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.container, AllSignsFragment.newInstance(getString(R.string.choose_chinese)))
                                            .addToBackStack("chinese_sign")
                                            .commit();
                                    break;
                                case 11:
                                    PersonalizeFragment personalizeFragment = PersonalizeFragment.newInstance(HoroscopeFragment.horoscope);
                                    getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.container, personalizeFragment)
                                            .addToBackStack("personalize")
                                            .commit();
                                    break;

                                case 20:
                                    subscribeToPro();
                                    break;
                            }
                        }
                        // false leaves the click unconsumed, so the drawer library carries on with
                        // its default handling, which closes the drawer.
                        return false;
                    }
                }).build();
    }
}
