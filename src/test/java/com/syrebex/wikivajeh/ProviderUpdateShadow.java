package com.syrebex.wikivajeh;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The host's widget manager updates every widget of a provider, as a device's does. */
@Implements(AppWidgetManager.class)
public class ProviderUpdateShadow extends ShadowAppWidgetManager {
	/**
	 * Sends a provider-wide update to each of the provider's widget ids, so getViewFor sees views
	 * the app sends by component name.
	 */
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
