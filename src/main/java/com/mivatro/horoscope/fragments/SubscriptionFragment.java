package com.mivatro.horoscope.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mivatro.horoscope.MainActivity;
import com.mivatro.horoscope.R;
import com.mivatro.horoscope.SharedPrefs;
import com.mivatro.horoscope.billingUtil.IabHelper;
import com.mivatro.horoscope.billingUtil.IabResult;
import com.orhanobut.logger.Logger;

/**
 * The plans screen: one month, six months or one year of the subscription. Choosing a plan starts the
 * Play purchase flow; only a purchase that Play reports as made unlocks the app, with the same settings
 * MainActivity writes for an owned subscription. Any other outcome is shown as a message.
 */
public class SubscriptionFragment extends Fragment {

    /**
     * The helper of the screen on show. MainActivity hands it the purchase screen's result.
     */
    public static IabHelper iabHelper;

    private static final int PURCHASE_REQUEST_CODE = 10001;
    private static final String SKU_ONE_MONTH = "com.buzlylabs.chinese.subscription.one_month";
    private static final String SKU_SIX_MONTHS = "com.buzlylabs.chinese.subscription.six_month";
    private static final String SKU_ONE_YEAR = "com.buzlylabs.chinese.subscription.yearly_sub";

    private IabHelper helper;
    private TextView message;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new IabHelper(getActivity());
        iabHelper = helper;
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Logger.d("billing setup: " + result.getMessage());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription, container, false);
        message = view.findViewById(R.id.subscription_message);
        setPlan((Button) view.findViewById(R.id.plan_one_month), SKU_ONE_MONTH);
        setPlan((Button) view.findViewById(R.id.plan_six_months), SKU_SIX_MONTHS);
        setPlan((Button) view.findViewById(R.id.plan_one_year), SKU_ONE_YEAR);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.subscribe);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen shown again from the back stack takes the results again.
        iabHelper = helper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        helper.dispose();
    }

    private void setPlan(Button plan, final String sku) {
        plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buy(sku);
            }
        });
    }

    private void buy(String sku) {
        message.setVisibility(View.GONE);
        // The purchase is recorded even if the screen is gone by the time Play answers.
        final Context appContext = getActivity().getApplicationContext();
        helper.launchSubscriptionPurchaseFlow(getActivity(), sku, PURCHASE_REQUEST_CODE,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, String purchasedSku) {
                        if (result.isSuccess() && purchasedSku != null) {
                            setPaid(appContext, purchasedSku);
                            showMessage(getString(R.string.purchase_completed));
                        } else {
                            Logger.d("purchase not completed: " + result);
                            showMessage(getString(R.string.purchase_not_completed, result.getMessage()));
                        }
                    }
                });
    }

    /**
     * What MainActivity sets when Play lists the subscription as owned.
     */
    private static void setPaid(Context context, String sku) {
        SharedPrefs.putString("subs", sku, context);
        if (SKU_ONE_MONTH.equals(sku)) {
            MainActivity.typeOfSubscription = 1;
        } else if (SKU_SIX_MONTHS.equals(sku)) {
            MainActivity.typeOfSubscription = 6;
        } else if (SKU_ONE_YEAR.equals(sku)) {
            MainActivity.typeOfSubscription = 12;
        }
        SharedPrefs.putInt("isItUpdated", 1, context);
        SharedPrefs.putInt("isItUpdatedChinese", 1, context);
        MainActivity.isPaid = 1;
    }

    private void showMessage(String text) {
        if (!isAdded()) {
            return;
        }
        if (message != null) {
            message.setText(text);
            message.setVisibility(View.VISIBLE);
        }
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }
}
