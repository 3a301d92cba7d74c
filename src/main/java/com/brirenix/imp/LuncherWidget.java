/*
 * A home-screen widget provider. Every widget instance gets the same RemoteViews, whose btn view
 * launches Main with the launcher category.
 */
package com.brirenix.imp;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class LuncherWidget extends AppWidgetProvider {
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		// The id -1 is passed along but does not change the intent.
		RemoteViews views = buildUpdate(context, -1);
		for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
	}
	static RemoteViews buildUpdate(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget);
        views.setOnClickPendingIntent(R.id.btn,
                getLaunchPendingIntent(context, appWidgetId));
        
        return views;
    }
	private static PendingIntent getLaunchPendingIntent(Context context, int appWidgetId) {
		Intent launchIntent = new Intent();
		launchIntent.setClass(context, Main.class);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier launch intent with this
		// one.
		return PendingIntent.getActivity(context, 0, 
				launchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	}
}
