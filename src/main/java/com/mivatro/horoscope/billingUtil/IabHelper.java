package com.mivatro.horoscope.billingUtil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscription purchases through the Play billing service (In-app Billing API version 3). startSetup
 * binds the service the way MainActivity does; launchSubscriptionPurchaseFlow opens Play's purchase
 * screen, and the activity hands that screen's result back through handleActivityResult. Every outcome
 * reaches the listener as an IabResult; only a purchase that Play reports as made, for the chosen sku,
 * is a success.
 */
public class IabHelper {

    // Play billing response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // IabHelper's own codes
    public static final int IABHELPER_SETUP_NOT_FINISHED = -1001;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1002;
    public static final int IABHELPER_BAD_RESPONSE = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1005;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_SUBS = "subs";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    private final Context mContext;
    private ServiceConnection mServiceConn;
    private IInAppBillingService mService;
    // null until the service has answered (or failed to bind)
    private IabResult mSetupResult;

    // the pending purchase; mPurchaseListener is null when none is pending
    private int mRequestCode;
    private String mPurchasingSku;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * sku is the purchased subscription on success, null otherwise.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, String sku);
    }

    public IabHelper(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Binds the billing service and checks that it sells subscriptions. The listener (may be null) hears
     * the outcome; when nothing can be bound it hears so at once.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        if (mServiceConn != null) {
            return;
        }
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try {
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_SUBS);
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        result = new IabResult(response, "Setup successful.");
                    } else {
                        result = new IabResult(response, describe(response));
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "The billing service failed.");
                }
                finishSetup(result, listener);
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        boolean bound;
        try {
            bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            mServiceConn = null;
            finishSetup(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    describe(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE)), listener);
        }
    }

    private void finishSetup(IabResult result, OnIabSetupFinishedListener listener) {
        mSetupResult = result;
        if (listener != null) {
            listener.onIabSetupFinished(result);
        }
    }

    /**
     * Unbinds the service. A purchase already pending can still be handled.
     */
    public void dispose() {
        if (mServiceConn != null) {
            try {
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                // not bound any more
            }
        }
        mServiceConn = null;
        mService = null;
        mSetupResult = null;
    }

    /**
     * Asks Play for the purchase screen of subscription sku and opens it from act with requestCode;
     * act's onActivityResult must pass the result to handleActivityResult. When no screen can be
     * opened, the listener hears the failure at once.
     */
    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener) {
        if (mSetupResult == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SETUP_NOT_FINISHED,
                    "The billing service is not ready yet."), null);
            return;
        }
        if (mSetupResult.isFailure()) {
            listener.onIabPurchaseFinished(mSetupResult, null);
            return;
        }
        if (mService == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "The billing service is disconnected."), null);
            return;
        }
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_SUBS, "");
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, describe(response)), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            if (pendingIntent == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "Play gave no purchase screen."), null);
                return;
            }
            mRequestCode = requestCode;
            mPurchasingSku = sku;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
                    "The purchase screen could not be opened."), null);
        } catch (RemoteException e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "The billing service failed."), null);
        }
    }

    /**
     * Returns false when requestCode is not that of the pending purchase. Otherwise reads the purchase
     * screen's result (RESPONSE_CODE and INAPP_PURCHASE_DATA), tells the purchase's listener and
     * returns true.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        String sku = mPurchasingSku;
        mPurchaseListener = null;
        mPurchasingSku = null;

        IabResult result;
        String purchasedSku = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, describe(BILLING_RESPONSE_RESULT_USER_CANCELED));
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Play answered in an unknown way.");
        } else if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Play returned no purchase result.");
        } else {
            int response = getResponseCode(data.getExtras());
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, describe(response));
            } else if (!isPurchaseOf(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA), sku)) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Play returned no purchase of this plan.");
            } else {
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful.");
                purchasedSku = sku;
            }
        }
        listener.onIabPurchaseFinished(result, purchasedSku);
        return true;
    }

    /**
     * True when purchaseData is JSON of a purchased (purchaseState 0) item whose productId is sku.
     */
    private static boolean isPurchaseOf(String purchaseData, String sku) {
        if (purchaseData == null) {
            return false;
        }
        try {
            JSONObject purchase = new JSONObject(purchaseData);
            return sku.equals(purchase.optString("productId")) && purchase.optInt("purchaseState", 0) == 0;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * RESPONSE_CODE of bundle, an Integer or a Long; a bundle without one means OK, as older Play
     * versions leave it out.
     */
    private static int getResponseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (code instanceof Integer) {
            return (Integer) code;
        } else if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        }
        return IABHELPER_BAD_RESPONSE;
    }

    private static String describe(int response) {
        switch (response) {
            case BILLING_RESPONSE_RESULT_OK:
                return "OK.";
            case BILLING_RESPONSE_RESULT_USER_CANCELED:
                return "The purchase was canceled.";
            case 2:
                return "The network is down.";
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                return "Billing is not available on this device.";
            case 4:
                return "This plan is not available.";
            case 7:
                return "This plan is already owned.";
            default:
                return "Billing error (response " + response + ").";
        }
    }
}
