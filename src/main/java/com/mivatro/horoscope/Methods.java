/*
 * Static helpers for a horoscope app, with no fields of their own. Sign ids 1 to 12 fall into four
 * groups, 1/5/9, 4/8/12, 3/7/11 and 2/6/10, which the colour methods map to the fire, water, earth
 * and air colour resources for text, drawable tints, checkbox backgrounds and drawer items. The
 * date methods turn a birth date, given as a Date or as a '/'-separated string, into a zodiac sign
 * id or a twelve-year cycle sign id, and format dates for display and storage. The rest show
 * MaterialDialog popups, build a banner AdView, log Firebase Analytics events and read device and
 * Firebase identifiers. The only shared state is SharedPrefs, which is read for "theme" and
 * written for "bday".
 */
package com.mivatro.horoscope;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mivatro.horoscope.fragments.SubscriptionFragment;
import com.mivatro.horoscope.services.FirebaseIDService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.orhanobut.logger.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Methods {

    /**
     * Colours the date by the element of the sign id in signId. Any id outside 1..12, including 0,
     * falls to default and is coloured as air. When isSet is false, no view is touched.
     */
    public static void setDatesColor(Context context, int signId, boolean isSet, TextView date, TextView dayMonth,
                                     TextView yearName) {
        switch (signId) {
            case 1:
            case 5:
            case 9:
                if (isSet) {
                    date.setTextColor(ContextCompat.getColor(context, R.color.fireSigns));
                    // SharedPrefs.getString returns "1" for a missing key, so with no theme stored
                    // the day-month and year views get white text; only the exact value
                    // "whiteTheme" gives black.
                    if (SharedPrefs.getString("theme", context).equals("whiteTheme")) {
                        dayMonth.setTextColor(Color.BLACK);
                        yearName.setTextColor(Color.BLACK);
                    } else {
                        dayMonth.setTextColor(Color.WHITE);
                        yearName.setTextColor(Color.WHITE);
                    }
                }
                break;
            case 12:
            case 8:
            case 4:
                if (isSet) {
                    date.setTextColor(ContextCompat.getColor(context, R.color.waterSigns));
                    if (SharedPrefs.getString("theme", context).equals("whiteTheme")) {
                        dayMonth.setTextColor(Color.BLACK);
                        yearName.setTextColor(Color.BLACK);
                    } else {
                        dayMonth.setTextColor(Color.WHITE);
                        yearName.setTextColor(Color.WHITE);
                    }
                }
                break;

            case 3:
            case 7:
            case 11:
                if (isSet) {
                    date.setTextColor(ContextCompat.getColor(context, R.color.earthSigns));
                    if (SharedPrefs.getString("theme", context).equals("whiteTheme")) {
                        dayMonth.setTextColor(Color.BLACK);
                        yearName.setTextColor(Color.BLACK);
                    } else {
                        dayMonth.setTextColor(Color.WHITE);
                        yearName.setTextColor(Color.WHITE);
                    }
                }
                break;

            case 2:
            case 6:
            case 10:
            default:
                if (isSet) {
                    date.setTextColor(ContextCompat.getColor(context, R.color.airSigns));
                    if (SharedPrefs.getString("theme", context).equals("whiteTheme")) {
                        dayMonth.setTextColor(Color.BLACK);
                        yearName.setTextColor(Color.BLACK);
                    } else {
                        dayMonth.setTextColor(Color.WHITE);
                        yearName.setTextColor(Color.WHITE);
                    }
                }

                break;
        }
    }

    /**
     * Tints the given drawable with the element colour of signId using SRC_ATOP, which keeps the
     * drawable's shape and alpha and replaces its colour. Ids outside 1 to 12 match no case and
     * leave the drawable as it is.
     */
    public static void setButtonColor(Context context, Drawable background, int signId) {
        switch (signId) {
            case 1:
            case 5:
            case 9:
                background.setColorFilter(ContextCompat.getColor(context, R.color.fireSigns),
                        PorterDuff.Mode.SRC_ATOP);
                break;
            case 12:
            case 8:
            case 4:
                background.setColorFilter(ContextCompat.getColor(context, R.color.waterSigns),
                        PorterDuff.Mode.SRC_ATOP);
                break;

            case 3:
            case 7:
            case 11:
                background.setColorFilter(ContextCompat.getColor(context, R.color.earthSigns),
                        PorterDuff.Mode.SRC_ATOP);
                break;

            case 2:
            case 6:
            case 10:
                background.setColorFilter(ContextCompat.getColor(context, R.color.airSigns),
                        PorterDuff.Mode.SRC_ATOP);
                break;


        }


    }

    /**
     * Sets the view's background to the checkbox drawable for the sign's element and returns that
     * same resource id, so the caller can reuse it. Any id outside 1 to 12, such as 0, gets
     * checkbox_default.
     */
    public static int setCheckBoxColor(View view, int signId) {
        int drawableRes;
        switch (signId) {

            case 1:
            case 5:
            case 9:
                view.setBackgroundResource(R.drawable.checkbox_red);
                drawableRes = R.drawable.checkbox_red;
                break;
            case 12:
            case 8:
            case 4:
                view.setBackgroundResource(R.drawable.checkbox_blue);
                drawableRes = R.drawable.checkbox_blue;
                break;
            case 3:
            case 7:
            case 11:
                view.setBackgroundResource(R.drawable.checkbox_green);
                drawableRes = R.drawable.checkbox_green;
                break;
            case 2:
            case 6:
            case 10:
                view.setBackgroundResource(R.drawable.checkbox_orange);
                drawableRes = R.drawable.checkbox_orange;
                break;

            default:
                view.setBackgroundResource(R.drawable.checkbox_default);
                drawableRes = R.drawable.checkbox_default;
                break;
        }
        return drawableRes;
    }

    /**
     * dayOffset is a day offset from now: 0 is today, -1 yesterday, 1 tomorrow. The result uses the
     * default time zone and locale.
     */
    public static String getDate(int dayOffset) {
        DateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, dayOffset);
        return dfDate.format(calendar.getTime());
    }

    /**
     * Uses the same offset rule as getDate, formatted as the day, the short month name in the
     * default locale and a two-digit year.
     */
    public static String getDateString(int dayOffset) {
        DateFormat dfDate = new SimpleDateFormat("dd MMM yy");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, dayOffset);
        return dfDate.format(calendar.getTime());
    }

    /**
     * String.valueOf turns the parsed Spanned into plain characters, dropping its styling. On API
     * 24 and up, FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH separates paragraphs with a single line
     * break instead of a blank line. Null input returns an empty string.
     */
    public static String fromHtml(String html) {
        String result = "";
        if (html != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                result = String.valueOf(Html.fromHtml(html, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH));
            } else {
                result = String.valueOf(Html.fromHtml(html));
            }
        }
        return result;

    }

    /**
     * Keeps only what follows the last '>'. For "<b>Aries</b> sign" the result is " sign". With no
     * '>', lastIndexOf gives -1, so substring(0) returns the whole string. A null argument throws
     * NullPointerException.
     */
    public static String removeTags(String str) {
        return str.substring(str.lastIndexOf(">") + 1);
    }

    /**
     * Maps a date's month and day to a sign id and ignores the year. Each month case splits at a
     * cutoff day: month 3, day 20 gives 12 and day 21 gives 1; month 12, day 22 gives 10. Calendar
     * uses the default time zone, so the day read back depends on the zone that is current when
     * this runs.
     */
    public static int getHoroscopeSignIdByDate(Date birthday) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(birthday);
        // Calendar.MONTH is zero-based, so adding 1 makes the cases run from 1 for January to 12
        // for December.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        Log.e("day", String.valueOf(day));
        Log.e("month", String.valueOf(month));
        switch (month) {
            case 1:
                if (day <= 19)
                    return 10;
                else
                    return 11;
            case 2:
                if (day <= 18)
                    return 11;
                else
                    return 12;
            case 3:
                if (day <= 20)
                    return 12;
                else
                    return 1;
            case 4:
                if (day <= 19)
                    return 1;
                else
                    return 2;
            case 5:
                if (day <= 20)
                    return 2;
                else
                    return 3;
            case 6:
                if (day <= 20)
                    return 3;
                else
                    return 4;
            case 7:
                if (day <= 22)
                    return 4;
                else
                    return 5;
            case 8:
                if (day <= 22)
                    return 5;
                else
                    return 6;
            case 9:
                if (day <= 22)
                    return 6;
                else
                    return 7;
            case 10:
                if (day <= 22)
                    return 7;
                else
                    return 8;
            case 11:
                if (day <= 21)
                    return 8;
                else
                    return 9;
            case 12:
                if (day <= 21)
                    return 9;
                else
                    return 10;
            default:
                break;
        }
        return 0;
    }

    /**
     * Reads the month from the first '/'-separated field and the day from the second, then applies
     * the same cutoffs as getHoroscopeSignIdByDate: "03/21" gives month 3 and day 21, which
     * returns 1. An empty string skips the loop, leaves month at 0 and returns 0. Fewer than two
     * fields throws ArrayIndexOutOfBoundsException, and a non-numeric field throws
     * NumberFormatException.
     */
    static int getHoroscopeSignIdByString(String birthday) {

        int day = 0;
        int month = 0;

        for (int i = 0; i < birthday.length(); i++) {
            String[] splitDate = birthday.split("/");
            day = Integer.parseInt(splitDate[1]);
            month = Integer.parseInt(splitDate[0]);
        }
        switch (month) {
            case 1:
                if (day <= 19)
                    return 10;
                else
                    return 11;
            case 2:
                if (day <= 18)
                    return 11;
                else
                    return 12;
            case 3:
                if (day <= 20)
                    return 12;
                else
                    return 1;
            case 4:
                if (day <= 19)
                    return 1;
                else
                    return 2;
            case 5:
                if (day <= 20)
                    return 2;
                else
                    return 3;
            case 6:
                if (day <= 20)
                    return 3;
                else
                    return 4;
            case 7:
                if (day <= 22)
                    return 4;
                else
                    return 5;
            case 8:
                if (day <= 22)
                    return 5;
                else
                    return 6;
            case 9:
                if (day <= 22)
                    return 6;
                else
                    return 7;
            case 10:
                if (day <= 22)
                    return 7;
                else
                    return 8;
            case 11:
                if (day <= 21)
                    return 8;
                else
                    return 9;
            case 12:
                if (day <= 21)
                    return 9;
                else
                    return 10;
            default:
                break;
        }
        return 0;
    }

    /**
     * Date.getYear returns the year minus 1900, and year % 12 picks one of twelve ids. For
     * example, year 2000 gives 100, and 100 % 12 = 4 gives sign 1. A negative year gives a
     * negative remainder unless it is a multiple of 12, and a negative remainder falls to default,
     * returning 0.
     */
    public static int getChineseHoroscopeSign(Date birthday) {
        int year = birthday.getYear();
        int sign;

        switch (year % 12) {
            case 0:
                sign = 9;
                break;
            case 1:
                sign = 10;
                break;
            case 2:
                sign = 11;
                break;
            case 3:
                sign = 12;
                break;
            case 4:
                sign = 1;
                break;
            case 5:
                sign = 2;
                break;
            case 6:
                sign = 3;
                break;

            case 7:
                sign = 4;
                break;
            case 8:
                sign = 5;
                break;
            case 9:
                sign = 6;
                break;
            case 10:
                sign = 7;
                break;
            case 11:
                sign = 8;
                break;
            default:
                sign = 0;
                break;
        }
        return sign;
    }

    /**
     * The year is taken as the third '/'-separated field and counted from 1900, as Date.getYear
     * does for getChineseHoroscopeSign. For example, 1990 gives 90, and 90 % 12 = 6 maps to sign 3.
     * An empty string leaves year at 0, which maps to 9.
     */
    static int getChineseHoroscopeSignByString(String birthday) {

        int year = 0;

        for (int i = 0; i < birthday.length(); i++) {
            String[] splitDate = birthday.split("/");
            // Fewer than three fields throws ArrayIndexOutOfBoundsException, and a non-numeric
            // year throws NumberFormatException.
            year = Integer.parseInt(splitDate[2]) - 1900;
        }

        // If year % 12 is negative, no case matches and sign stays 0.
        int sign = 0;

        switch (year % 12) {
            case 0:
                sign = 9;
                break;
            case 1:
                sign = 10;
                break;
            case 2:
                sign = 11;
                break;
            case 3:
                sign = 12;
                break;
            case 4:
                sign = 1;
                break;
            case 5:
                sign = 2;
                break;
            case 6:
                sign = 3;
                break;

            case 7:
                sign = 4;
                break;
            case 8:
                sign = 5;
                break;
            case 9:
                sign = 6;
                break;
            case 10:
                sign = 7;
                break;
            case 11:
                sign = 8;
                break;
        }
        return sign;
    }

    /**
     * Builds a zero-padded "MM-dd" string from a zero-based month and a day, stores it under
     * "bday" and returns it. The month test uses 9 because month 9 becomes m = 10, the first
     * two-digit month: month 2, day 5 gives "03-05", and month 10, day 14 gives "11-14".
     */
    public static String getStringFromInt(Context context, int month, int day) {

        String m = String.valueOf(month + 1);
        String d = String.valueOf(day);
        String bday = "01-01";
        if (month >= 9) {
            if (day > 9) {
                bday = m + "-" + d;
            } else if (day < 10) {
                bday = m + "-0" + d;
            }
        } else if (month < 9) {
            if (day > 9) {
                bday = "0" + m + "-" + d;
            } else if (day < 10) {
                bday = "0" + m + "-0" + d;
            }
        }
        // The value is saved before it is returned, so later readers of "bday" see it even if the
        // caller ignores the result.
        SharedPrefs.putString("bday", bday, context);
        Logger.d(bday);
        return bday;
    }

    /**
     * Builds "day/month/year" from a zero-based month. Both parts are padded only when the month
     * is before October and the day is below 10: month 2, day 5 gives "05/03/" followed by the
     * year. In every other case neither part is padded, so month 2, day 15 gives "15/3/" and month
     * 10, day 5 gives "5/11/", each followed by the year.
     */
    static String getStringDateUser(int month, int day, int year) {

        String m = String.valueOf(month + 1);
        String d = String.valueOf(day);
        String y = String.valueOf(year);
        String bday = "";
        if (month >= 9) {
            bday = d + "/" + m + "/" + y;
        }
        if (day > 9) {
            bday = d + "/" + m + "/" + y;
        }
        if (month < 9 && day < 10) {
            bday = "0" + d + "/0" + m + "/" + y;
        }
        return bday;
    }

    /**
     * Reformats "yyyy-MM-dd" text as "dd MMM yyyy", with the month name in the default locale.
     * Text that does not match the input pattern throws ParseException. The default parser is
     * lenient, so an overflowing field rolls over; for example, day 32 moves into the next month.
     */
    public static String getDateCelebrities(String dateString) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dateObj = dateFormat.parse(dateString);
        return new SimpleDateFormat("dd MMM yyyy").format(dateObj);

    }

    /**
     * Shows a titled dialog that asks the user to check the internet connection and has a "Retry"
     * button.
     */
    private static void showOnFailurePopup(@NonNull Context context) {
        new MaterialDialog.Builder(context)
                .title("Something went wrong")
                .content("Please, check your internet connection.")
                .positiveText("Retry")
                .show();
    }

    /**
     * Returns the whole hours of the default zone's current offset, with its sign. Minutes are lost,
     * so +0530 gives 5 and -0800 gives -8. Daylight saving is included because the offset is taken
     * at the current moment.
     */
    public static int getTimeZone() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("Z");
        // "Z" formats the default time zone's offset from GMT, e.g. +0530
        String gmtOffset = simpleDateFormat.format(Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime());
        // keeps the sign and the two hour digits
        String time = gmtOffset.substring(0, 3);

        return Integer.parseInt(time);
    }

    public static String getLanguage() {

        return Locale.getDefault().getLanguage();

    }

    /**
     * Initialises the default FirebaseApp first, because FirebaseInstanceId.getInstance needs it,
     * then runs FirebaseIDService.onTokenRefresh on a new instance before reading the token. While
     * no token is available, it returns an empty string.
     */
    public static String getFirebaseToken(Context context) {

        FirebaseApp.initializeApp(context);
        new FirebaseIDService().onTokenRefresh();
        String token = "";
        if (FirebaseInstanceId.getInstance().getToken() != null) {
            token = FirebaseInstanceId.getInstance().getToken();
        }
        return token;
    }

    public static String getAndroidId(Context context) {
        String androidID;
        if ("chineseHoroscope".equals("chineseHoroscope")) {
            // Reads ANDROID_ID from Settings.Secure through the context's ContentResolver and puts
            // "chinese_" in front of it.
            androidID = "chinese_" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        } else {
            androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        return androidID;
    }

    /**
     * Public wrapper around the private failure dialog, so other classes can show it.
     */
    public static void setAlert(@NonNull Context context) {
        showOnFailurePopup(context);
    }

    /**
     * A null context is ignored. The dialog has no title, only centred text and an "Ok" button.
     */
    public static void noInternetConnection(Context context) {
        if (context != null) {
            new MaterialDialog.Builder(context)
                    .content("Please, check your internet connection.")
                    .contentGravity(GravityEnum.CENTER)
                    .positiveText("Ok")
                    .show();
        }
    }

    /**
     * Creates a banner AdView for adUnitId and starts loading an ad at once. The view is returned
     * without a parent, so the caller must add it to a layout before it can be seen.
     */
    public static AdView setAd(Context context, String adUnitId) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);

        AdRequest adRequest = new AdRequest.Builder().build();
        if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
            adView.loadAd(adRequest);
        }
        return adView;
    }

    /**
     * Shows a centred message with an "Ok" button that opens the subscription screen. The context
     * is cast to MainActivity only when the button is clicked, so any other context throws
     * ClassCastException at that point. The new fragment replaces whatever is in R.id.container
     * and is added to the back stack as "subscription", so pressing back returns to the previous
     * screen.
     */
    public static void showDialogPersonalize(Context context) {
        new MaterialDialog.Builder(context)
                .title("")
                .content(R.string.should_subscribe)
                .contentGravity(GravityEnum.CENTER)
                .positiveText("Ok")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        ((MainActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.container, new SubscriptionFragment()).addToBackStack("subscription").commit();
                    }
                })
                .build()
                .show();
    }

    /**
     * Logs a SELECT_CONTENT event with the view's numeric id as the item id and logName as the
     * item name. The view must not be null, because its id is read.
     */
    public static void sendLogEvent(Context context, View view, String logName) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(view.getId()));
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, logName);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Returns a colour resource id, not a colour value, so the caller must resolve it, for example
     * with ContextCompat.getColor. Ids outside 1 to 12 return 0, which is not a valid resource id.
     */
    public static int setDrawerItemColor(int sign) {
        int color;
        switch (sign) {
            case 1:
            case 5:
            case 9:
                color = R.color.fireSigns;
                break;
            case 12:
            case 8:
            case 4:
                color = R.color.waterSigns;
                break;
            case 3:
            case 7:
            case 11:
                color = R.color.earthSigns;
                break;
            case 2:
            case 6:
            case 10:
                color = R.color.airSigns;
                break;
            default:
                color = 0;
        }
        return color;
    }

}
