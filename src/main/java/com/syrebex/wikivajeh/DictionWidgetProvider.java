/*
 * Drives the home-screen widget by building its layout with three click actions and reacting to
 * two custom broadcasts sent by WidgetDialogActivity. HIDE_WIDGETS is handed to a task on a new
 * thread. UPDATE_WIDGET_STATIC_TEXT redraws the widget with the last search term stored in App.
 * Tapping the text opens SampleActivity, the dictionary button opens WikiVajehActivity, and the
 * speaker sends TTS_SERVICE to TTSReceiver.
 */
package com.syrebex.wikivajeh;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dadestan.lawterminology.R;

public class DictionWidgetProvider extends AppWidgetProvider {

    /**
     * Layout swapped in by hideWidgets while the dialog is showing.
     */
    RemoteViews hiddenViews;

    /**
     * Replaced with a fresh layout every time bindClickIntents runs.
     */
    private RemoteViews views;

    @SuppressWarnings("deprecation")
    private void bindClickIntents() {        
        views = new RemoteViews(App.instance.getPackageName(), R.layout.widgetlayout);
        Intent intenteditwidgethidden = new Intent(App.instance, SampleActivity.class);
        intenteditwidgethidden.setAction("WIDGET_TEXTVIEW_CLICKED");
        PendingIntent pendingeditwidgethidden = PendingIntent.getActivity(App.instance, 0,
                intenteditwidgethidden, 0);
        views.setOnClickPendingIntent(R.id.widgettextview, pendingeditwidgethidden);

        Intent intentopendiction = new Intent(App.instance, WikiVajehActivity.class);
        PendingIntent pendingopendiction = PendingIntent.getActivity(App.instance, 0,
                intentopendiction, 0);
        views.setOnClickPendingIntent(R.id.openDictionary, pendingopendiction);

        Intent ttsintent = new Intent(App.instance, TTSReceiver.class);
        ttsintent.setAction("TTS_SERVICE");
        PendingIntent spekaerpendingtts = PendingIntent.getBroadcast(App.instance, 0, ttsintent, 0);
        views.setOnClickPendingIntent(R.id.speaker, spekaerpendingtts);
    }

    // Replaces the widgets with the hidden layout while the dialog is in the foreground
    static void hideWidgets(DictionWidgetProvider provider) {
        try {
            // Waits 300 ms before checking the flag; if the dialog is paused within that time, the
            // widget keeps its normal layout.
            Thread.sleep(300L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (App.isForeground()) {
            provider.hiddenViews = new RemoteViews(App.instance.getPackageName(), R.layout.hide);
            AppWidgetManager.getInstance(App.instance)
                    .updateAppWidget(new ComponentName(App.instance, DictionWidgetProvider.class), provider.hiddenViews);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {   
        System.out.println("receive");
        // An intent with no action is dropped here without reaching super.onReceive.
        if(intent.getAction()!=null) {
            System.out.println(intent.getAction());
            // This action belongs to the activity intent for the text view, so it returns without
            // further work.
            if(intent.getAction().equals("WIDGET_TEXTVIEW_CLICKED"))
                return;
            if("HIDE_WIDGETS".equals(intent.getAction())) {
                // Run on a new thread so onReceive returns straight away.
                new Thread(new WidgetUpdateTask(this)).start();
                return;
            } else if ("UPDATE_WIDGET_STATIC_TEXT".equals(intent.getAction())) {
                try {
                    DictionaryEntry result = App.getSearchResult();
                    views = new RemoteViews(context.getPackageName(), R.layout.widgetlayout);
                    AppWidgetManager awm = AppWidgetManager.getInstance(App.instance);
                    ComponentName cn = new ComponentName(App.instance,DictionWidgetProvider.class);
                    bindClickIntents();                    
                    // Shows the label Search when there is no result or its term is null or empty.
                    // For example, a null result or an empty term both display Search.
                    views.setTextViewText(R.id.widgettextview, result == null || result.term == null || 
                            result.term.length() == 0 ? "Search" : result.term);
                    awm.updateAppWidget(cn, views);
                } catch (Exception e) {
                }        
                return;
            }                        
            // Actions not handled above, such as the standard widget update, go to the base class,
            // which dispatches onUpdate.
            super.onReceive(context, intent);
        }

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Perform this loop procedure for each App Widget that belongs to this
        // provider
        System.out.println("Update");
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];

            // Builds fresh views with click intents for each widget id before pushing them.
            bindClickIntents();
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
