/*
 * Stand-in for the home screen's side of app widgets (not served under Robolectric): Robolectric's
 * ShadowAppWidgetManager, which lacks updateAppWidget(ComponentName, RemoteViews); here the views
 * given for a provider go to all of its placed widgets. Registered in robolectric.properties.
 */
package com.rentetec.stubs;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
