/*
 * Holds process-wide static state shared by the widget, the widget dialog and the speech receiver:
 * preferences, the last dictionary lookup, whether the dialog is in the foreground, and the
 * dialog's screen margins. onCreate assigns instance and preferences, so any static helper that
 * reads them can only run after it. onCreate also sets up Arabic text support, installs a crash
 * handler for all threads and registers the screen monitor. Lazy getters compute the server host,
 * access code and data directory on first use and return the cached value afterwards.
 */
package com.syrebex.wikivajeh;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syrebex.ArabicText;
import com.syrebex.ScreenMonitor;

import java.io.File;
import java.util.Locale;

public class App extends Application implements TextToSpeech.OnInitListener {   
    /**
     * Dialog offsets in pixels, set by SampleActivity.onPause from the tapped widget's bounds;
     * WidgetDialogActivity checks the left value against -1 to decide how to position itself.
     */
    private static int topMargin;
    private static int leftMargin;        
    
    /**
     * Last entry found in the widget dialog, possibly null; the widget redraw and TTSReceiver both
     * read it.
     */
    private static DictionaryEntry searchResult;
    
    /**
     * True from WidgetDialogActivity.onResume until its onPause; hideWidgets checks it before
     * hiding the widget.
     */
    private static boolean foreground = false;
    
    public static App instance;     
    public static SharedPreferences preferences;
    
    public static ComponentName widgetName = null;    
    private static String serverHost = null;
    private static String accessCode = null; 
    private static String dataDirectory = null;
    public static String firstTimeWord; 
    
    public static void setTopMargin(int value) {
        topMargin = value;
    }
    
    /**
     * A selectedLanguage of 1 gives English; any other value, including the default 0 when unset,
     * gives Persian. The locale is set both as the JVM default and on the context's resources, and
     * preferences must already be assigned by onCreate.
     */
    public static void applyLanguage(Context context) {
        String language;
        if(preferences.getInt("selectedLanguage", 0) == 1) {
            language = "en";
        } else {
            language = "fa";
        }
        Locale locale = new Locale(language); 
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;        
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }    

    /**
     * Walks the view tree depth-first. Each text view's current text is shaped by
     * ArabicText.shapeArabic, parsed as HTML and given the shared typeface, and nested groups are
     * handled by recursion.
     */
    public static void applyFont(ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); ++i) {
            View child = v.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView)child).setText(Html.fromHtml(ArabicText.shapeArabic(((TextView)child).getText().toString())));
                ((TextView)child).setTypeface(ArabicText.typeface);
            } else if (child instanceof CheckBox) {
                ((CheckBox)child).setText(Html.fromHtml(ArabicText.shapeArabic(((CheckBox)child).getText().toString())));
                ((CheckBox)child).setTypeface(ArabicText.typeface);
            }       
            if(child instanceof ViewGroup)
                applyFont((ViewGroup)child);
        }
    }
    
    public static void setSearchResult(DictionaryEntry result) {
        searchResult = result;
    }
    
    public static void setForeground(boolean value) {
        foreground = value;
    }    

    public static boolean isForeground() {
        return foreground;
    }

    public static String getServerHost() {
        // The default host is assigned only on the first call and reused afterwards.
        if(serverHost == null)
            serverHost = "dictionary-host.example";
        return serverHost;
    }

    public static void setLeftMargin(int value) {
        leftMargin = value;
    }

    public static String getAccessCode() {
        // Filled with the default code on first call and cached from then on.
        if(accessCode == null)
            accessCode = "00000000000000";
        return accessCode;
    }

    /**
     * Chosen once per process. If external storage is mounted, Android/data/<package>/files on it
     * is used and created if absent; otherwise the internal files directory is used. Needs
     * instance, so it must not run before onCreate.
     */
    public static String getDataDirectory() {               
        if(dataDirectory == null) {       
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String packageName = instance.getPackageName();                    
                File file = new File(Environment.getExternalStorageDirectory(), 
                                     "Android/data/" + packageName + "/files");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // If the directory could not be created, the app's own files folder is used.
                dataDirectory = file.exists() ? file.toString() : instance.getFilesDir().toString();
             } else {
                 // Used when external storage is not mounted.
                 dataDirectory = instance.getFilesDir().toString();
             }
        }
        return dataDirectory;        
    }
    
    public static int getTopMargin() {
        return topMargin;
    }    

    public static int getLeftMargin() {
        return leftMargin;
    }

    public static DictionaryEntry getSearchResult() {
        return searchResult;
    }

    @Override
    public void onInit(int status) {
    }    

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so the static helpers and receivers that use instance work
        // from here on.
        instance = this;        
        preferences = getSharedPreferences("MyAppSettings", MODE_PRIVATE);          
        ArabicText.init(this, preferences);
        // Replaces the default handler for every thread in the process, not only the main one.
        Thread.setDefaultUncaughtExceptionHandler(new ToastCrashHandler(this));       
        ScreenMonitor.register();
    }    

    @Override
    public void onTerminate() {
        // Unregisters what onCreate registered, before the base class tears down.
        ScreenMonitor.unregister();
        super.onTerminate();
    }   
}
