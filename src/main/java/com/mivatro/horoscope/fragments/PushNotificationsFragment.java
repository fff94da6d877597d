/*
 * Shows and edits the user's push-notification settings: a master switch, four alert-type switches
 * and seven weekday switches. On start it registers the device with the backend, then sets the
 * switches from stored preferences before any listener is attached, so restoring the switches
 * sends no requests. Alert types and weekdays are kept as two strings of comma-terminated tokens
 * in static fields mirrored to SharedPrefs. Each user tap edits one string, saves it and posts the
 * full state through updatedPushNotifications.
 */
package com.mivatro.horoscope.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.mivatro.horoscope.DatePickerActivity;
import com.mivatro.horoscope.MainActivity;
import com.mivatro.horoscope.Methods;
import com.mivatro.horoscope.R;
import com.mivatro.horoscope.SharedPrefs;
import com.mivatro.horoscope.views.SwitchPlus;
import com.orhanobut.logger.Logger;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushNotificationsFragment extends Fragment {

    /**
     * Found in onCreateView and used from onActivityCreated on, so onCreateView must run first.
     */
    private SwitchPlus enabled, daily,dailyChinese, weekly, monthly, mon, tue, wed, thu, fri, sat, sun;
    /**
     * Sent with every update; stays null when no "userId" preference exists.
     */
    private String userId;
    /**
     * Static, so the value outlives this fragment instance and is shared by later ones; it is
     * overwritten only when the matching preference exists. It holds tokens that each end in a
     * comma, which lets contains() tell "daily," apart from "daily_chinese,".
     */
    private static String alerts = "";
    /**
     * Same storage and token format as alerts, holding weekday tokens.
     */
    private static String days = "";
    /**
     * Integer flag passed as a parameter of saveNewUserData.
     */
    private int chineseHor = 0;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public PushNotificationsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The switches are only looked up here; their state and listeners are set in
        // onActivityCreated, once the hosting MainActivity is available.
        View rootView = inflater.inflate(R.layout.fragment_push_notiffications, container, false);

        enabled = (SwitchPlus) rootView.findViewById(R.id.switchButtonEnabled);
        daily = (SwitchPlus) rootView.findViewById(R.id.switchButtonDaily);
        dailyChinese = (SwitchPlus) rootView.findViewById(R.id.switchButtonDailyChinese);
        weekly = (SwitchPlus) rootView.findViewById(R.id.switchButtonWeekly);
        monthly = (SwitchPlus) rootView.findViewById(R.id.switchButtonMonthly);
        mon = (SwitchPlus) rootView.findViewById(R.id.switchButtonMon);
        tue = (SwitchPlus) rootView.findViewById(R.id.switchButtonTue);
        thu = (SwitchPlus) rootView.findViewById(R.id.switchButtonThu);
        fri = (SwitchPlus) rootView.findViewById(R.id.switchButtonFri);
        sat = (SwitchPlus) rootView.findViewById(R.id.switchButtonSat);
        sun = (SwitchPlus) rootView.findViewById(R.id.switchButtonSun);
        wed = (SwitchPlus) rootView.findViewById(R.id.switchButtonWed);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Assumes the host is a MainActivity, since it is cast to reach the API service and the
        // action bar.
        super.onActivityCreated(savedInstanceState);

        // The literal compared with itself always matches, so chineseHor becomes 1 before the
        // registration call below.
        if ("chineseHoroscope".equals("chineseHoroscope")) {
            chineseHor = 1;
        }

        ((MainActivity) getActivity()).getApiService().saveNewUserData(Methods.getAndroidId(getContext()),
                Methods.getTimeZone(),
                Methods.getLanguage(),
                SharedPrefs.getInt("sign", getContext()),
                MainActivity.isPaid,
                SharedPrefs.getInt("chineseSign", getContext()),
                SharedPrefs.getString("userBday",getContext()),
                DatePickerActivity.isFacebookLogin,chineseHor, MainActivity.typeOfSubscription).enqueue(new Callback<ResponseBody>() {
            // The reply is only logged; no field depends on it.
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                Logger.d("device_id", String.valueOf(response.body()));

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.d("failure_to_add_device", String.valueOf(t));
            }
        });


        // Each value is loaded only if its key exists; otherwise the static field keeps what an
        // earlier instance left.
        if (SharedPrefs.getPreferences(getActivity()).contains("userId")) {
            userId = SharedPrefs.getString("userId", getActivity());
        }

        if (SharedPrefs.getPreferences(getActivity()).contains("alertsNotifications")) {
            alerts = SharedPrefs.getString("alertsNotifications", getActivity());
        }

        if (SharedPrefs.getPreferences(getActivity()).contains("daysNotifications")) {
            days = SharedPrefs.getString("daysNotifications", getActivity());
        }

        // Any stored value other than "1" or "0" leaves the master switch in its layout default.
        if (SharedPrefs.getString("notifications", getActivity()).equals("1")) {
            enabled.setChecked(true);
        }

        if (SharedPrefs.getString("notifications", getActivity()).equals("0")) {
            enabled.setChecked(false);
        }

        Logger.e(alerts);
        Logger.e(days);

        // Restores alert switches by token lookup. For example, alerts "daily_chinese,monthly,"
        // checks dailyChinese and monthly but not daily, because "daily," is not a substring.
        if (SharedPrefs.getString("alertsNotifications", getActivity()).equals(alerts)) {
            if (alerts.contains("daily,")) {
                daily.setChecked(true);
            }
            if (alerts.contains("daily_chinese,")) {
                dailyChinese.setChecked(true);
            }
            if (alerts.contains("weekly,")) {
                weekly.setChecked(true);
            }
            if (alerts.contains("monthly,")) {
                monthly.setChecked(true);
            }

        }

        // Same token lookup for the weekday switches, for example "mon,fri," checks only mon and
        // fri.
        if (SharedPrefs.getString("daysNotifications", getActivity()).equals(days)) {
            if (days.contains("mon,")) {
                mon.setChecked(true);
            }
            if (days.contains("tue,")) {
                tue.setChecked(true);
            }
            if (days.contains("thu,")) {
                thu.setChecked(true);
            }
            if (days.contains("wed,")) {
                wed.setChecked(true);
            }
            if (days.contains("fri,")) {
                fri.setChecked(true);
            }
            if (days.contains("sun,")) {
                sun.setChecked(true);
            }
            if (days.contains("sat,")) {
                sat.setChecked(true);
            }

        }

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.notifications);

        // Attached after the restore above, so restoring the switches does not fire this listener.
        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning on checks every weekday and the Chinese daily alert, overwrites the
                // three preferences and the static strings, then sends one request. The child
                // listeners ignore these programmatic changes because isPressed() is false.
                if (isChecked) {
                    mon.setChecked(true);
                    tue.setChecked(true);
                    thu.setChecked(true);
                    wed.setChecked(true);
                    fri.setChecked(true);
                    sat.setChecked(true);
                    sun.setChecked(true);
                    // Same always-true literal comparison as above, so only the dailyChinese
                    // branch runs.
                    if("chineseHoroscope".equals("chineseHoroscope")){
                        dailyChinese.setChecked(true);
                        SharedPrefs.putString("alertsNotifications",getString(R.string.daily_chinese_notif),getActivity());
                    }else{
                        daily.setChecked(true);
                        SharedPrefs.putString("alertsNotifications",getString(R.string.daily_notif),getActivity());
                    }

                    SharedPrefs.putString("notifications", getString(R.string.not_enabled), getActivity());
                    SharedPrefs.putString("daysNotifications", getString(R.string.days_of_week_notif), getActivity());
                    alerts = SharedPrefs.getString("alertsNotifications", getActivity());
                    days = getString(R.string.days_of_week_notif);

                    getApiRequestEnabled(getString(R.string.not_enabled));

                } else {
                    // Turning off stores and sends the disabled flag but leaves alerts and days
                    // unchanged, so the request still carries the previous selections.
                    SharedPrefs.putString("notifications", getString(R.string.not_enabled_false), getActivity());
                    getApiRequestEnabled(getString(R.string.not_enabled_false));
                    daily.setChecked(false);
                    dailyChinese.setChecked(false);
                    monthly.setChecked(false);
                    weekly.setChecked(false);
                    mon.setChecked(false);
                    tue.setChecked(false);
                    thu.setChecked(false);
                    wed.setChecked(false);
                    fri.setChecked(false);
                    sat.setChecked(false);
                    sun.setChecked(false);
                }
            }

        });

        // Each switch is bound to the string resource that is added to or removed from its list.
        setCheckedListener(daily, getString(R.string.daily_notif));
        setCheckedListener(dailyChinese, getString(R.string.daily_chinese_notif));
        setCheckedListener(weekly, getString(R.string.weekly_notif));
        setCheckedListener(monthly, getString(R.string.monthly_notif));
        setCheckedListenerForDays(mon, getString(R.string.mon));
        setCheckedListenerForDays(tue, getString(R.string.tue));
        setCheckedListenerForDays(wed, getString(R.string.wed));
        setCheckedListenerForDays(thu, getString(R.string.thu));
        setCheckedListenerForDays(fri, getString(R.string.fri));
        setCheckedListenerForDays(sat, getString(R.string.sat));
        setCheckedListenerForDays(sun, getString(R.string.sun));

    }


    // make Api Request Alerts+Days
    private void getApiCall(String alerts, String days) {
        ((MainActivity) getActivity()).getApiService().updatedPushNotifications(userId, MainActivity.isPaid,
                SharedPrefs.getString("notifications", getActivity()), alerts, days, 1)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }

    // make Api Request From Enabled switch button
    private void getApiRequestEnabled(String notificationsChecked) {
        ((MainActivity) getActivity()).getApiService().updatedPushNotifications(userId, MainActivity.isPaid,
                notificationsChecked, alerts, days, 1)

                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });

    }

    /**
     * Keeps days in step with one weekday switch. Only user taps count, so changes made by the
     * master switch or the restore leave the string unchanged.
     */
    private void setCheckedListenerForDays(final SwitchPlus switchButton, final String dayToken) {
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Built from the current days before the tap check, and used only when the tap is
                // handled.
                StringBuilder sb = new StringBuilder(days);
                Logger.e(sb.toString());

                if (buttonView.isPressed()) {

                    if (isChecked) {
                        // Appends only when the list lacks the token (the master switch's off keeps
                        // them), so unchecking later removes the single copy.
                        if (!days.contains(dayToken)) sb.append(dayToken);
                        days = sb.toString();
                        getApiCall(alerts, days);
                        SharedPrefs.putString("daysNotifications", days, getActivity());
                        Logger.d(days);
                    } else {
                        // Removes only the first occurrence. For example, days "mon,tue,wed," with
                        // token "tue," gives index 4, so characters 4 to 7 are deleted, leaving
                        // "mon,wed,".
                        if (days.contains(dayToken)) {
                            int foundIndex = sb.indexOf(dayToken);
                            if (foundIndex != -1) {
                                sb.delete(foundIndex, foundIndex + dayToken.length());
                            }
                            days = sb.toString();
                            // The request goes out before the preference is saved. This is fine
                            // because getApiCall reads only the enabled flag from preferences and
                            // gets days as an argument.
                            getApiCall(alerts, days);
                            SharedPrefs.putString("daysNotifications", days, getActivity());
                            Logger.d(days);
                        }
                    }
                }
            }
        });
    }

    /**
     * Alert-type counterpart of setCheckedListenerForDays, editing alerts and the
     * "alertsNotifications" preference with the same append-if-absent and remove-first-occurrence
     * rules.
     */
    private void setCheckedListener(final SwitchPlus switchButton, final String alertToken) {
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                StringBuilder sb = new StringBuilder(alerts);
                Logger.d(sb.toString());
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        // The contains() guard stops a second copy of the token, so a later
                        // uncheck removes it fully.
                        if (!alerts.contains(alertToken)) sb.append(alertToken);
                        alerts = sb.toString();
                        getApiCall(alerts, days);
                        SharedPrefs.putString("alertsNotifications", alerts, getActivity());
                        Logger.d(alerts);
                    } else {
                        // Unchecking a token that is not present changes nothing and sends no
                        // request.
                        if (alerts.contains(alertToken)) {
                            int foundIndex = sb.indexOf(alertToken);
                            if (foundIndex != -1) {
                                sb.delete(foundIndex, foundIndex + alertToken.length());
                            }
                            alerts = sb.toString();
                            getApiCall(alerts, days);
                            SharedPrefs.putString("alertsNotifications", alerts, getActivity());
                            Logger.d(alerts);
                        }
                    }
                }
            }
        });
    }
}
