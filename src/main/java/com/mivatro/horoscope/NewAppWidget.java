/*
 * Builds the home-screen widget's views from horoscope text held in a static field of a fragment,
 * together with a sign image and a click that opens MainActivity. onUpdate applies those views to
 * each widget id the system passes. onReceive rebuilds them for every instance of this provider
 * when an "update_widget" broadcast arrives. Because the text comes from a static field, the
 * widget shows it only after the fragment has loaded it in the same process; until then it shows
 * only the read_more string.
 */
package com.mivatro.horoscope;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.mivatro.horoscope.fragments.ChineseHoroscopeFragment;
import com.mivatro.horoscope.fragments.HoroscopeFragment;
import com.orhanobut.logger.Logger;

public class NewAppWidget extends AppWidgetProvider {


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = getWidgetRemoteViews(context);
            appWidgetManager.updateAppWidget(appWidgetId, views);
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.appwidget_tv);
        }
    }

    public static RemoteViews getWidgetRemoteViews(Context context) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every widget, so
        // all instances open the same MainActivity intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);

        if ("chineseHoroscope".equals("chineseHoroscope")) {
            String data = "";
            // The text comes from a static field filled by the fragment. Until that fragment has
            // loaded, or when its text is empty, the widget shows only the read_more text.
            if (ChineseHoroscopeFragment.horoscope != null) {
                if (ChineseHoroscopeFragment.horoscope.getHoroscopes().length() > 0) {
                    data = ChineseHoroscopeFragment.horoscope.getHoroscopes();
                    Logger.d(data);
                    // Text longer than 70 characters is cut to its first 70 before read_more is
                    // added. A 120-character text shows 70 characters plus read_more, while a
                    // 40-character text is kept whole.
                    data = data.substring(0, Math.min(data.length(), 70));
                    data = data.concat(context.getString(R.string.read_more));
                }
                if (data.isEmpty()) {
                    data = context.getString(R.string.read_more);
                }

                views.setTextViewText(R.id.appwidget_tv, data);
                // The image is found by drawable name: "chinese_" plus the stored "chineseSign"
                // int. SharedPrefs.getInt returns 1 when the key is unset, which gives
                // "chinese_1". getIdentifier returns 0 when no drawable has that name.
                views.setImageViewResource(R.id.appwidget_image,
                        context.getResources().getIdentifier("chinese_" + SharedPrefs.getInt("chineseSign", context), "drawable", context.getPackageName()));
            } else {
                views.setTextViewText(R.id.appwidget_tv, context.getString(R.string.read_more));
            }
        } else {
            String data = "";
            if (HoroscopeFragment.horoscope != null) {
                if (HoroscopeFragment.horoscope.getHoroscopes().size() > 0) {
                    data = HoroscopeFragment.horoscope.getHoroscopes().get(0).getText();

                    data = data.substring(0, Math.min(data.length(), 70));
                    data = data.concat(context.getString(R.string.read_more));
                }
                Logger.d(data);
                if (data.isEmpty()) {
                    data = context.getString(R.string.read_more);
                }

                views.setTextViewText(R.id.appwidget_tv, data);
                // Same lookup for the zodiac image, whose name is "sign" plus the stored "sign"
                // int.
                views.setImageViewResource(R.id.appwidget_image,
                        context.getResources().getIdentifier("sign" + SharedPrefs.getInt("sign", context), "drawable", context.getPackageName()));
            } else {
                views.setTextViewText(R.id.appwidget_tv, context.getString(R.string.read_more));
            }
        }
        views.setOnClickPendingIntent(R.id.appwidget_layout, pendingIntent);
        return views;
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive runs first, so the standard widget broadcasts still reach onUpdate,
        // onEnabled and onDisabled.
        super.onReceive(context, intent);

        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("update_widget")) {
                AppWidgetManager mngr = AppWidgetManager.getInstance(context);
                ComponentName cn = new ComponentName(context, NewAppWidget.class);
                // The ComponentName form updates every placed instance of this widget at once,
                // while onUpdate works through the ids one by one.
                mngr.updateAppWidget(cn, getWidgetRemoteViews(context));
            }
        }

    }

    private String getHoroscopeText() {
        String data = "";
        if (HoroscopeFragment.horoscope != null) {
            if (HoroscopeFragment.horoscope.getHoroscopes().size() > 0) {
                data = HoroscopeFragment.horoscope.getHoroscopes().get(0).getText();

                data = data.substring(0, Math.min(data.length(), 60));
                data = data.concat("Read more...");
            }
        }
        return data;
    }
}
