/*
 * Home-screen widget that shows the next prayer time of today, or Fajr once Isha has passed.
 * The home screen refreshes it every 30 minutes (res/xml/widget_pray.xml), MainAlarmReceiver every
 * day and on each change of settings or place, through update.
 */
package com.rentetec.mypray.ui;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.rentetec.mypray.R;
import com.rentetec.mypray.controller.DateHelper;
import com.rentetec.mypray.controller.PrayHelper;
import com.rentetec.mypray.db.PrayTime;
import com.rentetec.mypray.db.PrayTimeInDay;

public class PrayWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        update(context);
    }

    public static void update(Context context) {
        // Set shared refs
        DateHelper.setDateFormat(context);
        PrayHelper.init(context);

        PrayTime[] times = PrayTimeInDay.getInstance(context).getTimes();
        PrayTime next = times[PrayTime.FAJR];
        long now = System.currentTimeMillis();
        for (PrayTime time : times) {
            if (time.isPrayer() && time.getTime() > now) {
                next = time;
                break;
            }
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_pray);
        views.setTextViewText(android.R.id.text1, next.getName());
        views.setTextViewText(android.R.id.text2, next.getTimeString());
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(new ComponentName(context, PrayWidgetProvider.class), views);
    }
}
