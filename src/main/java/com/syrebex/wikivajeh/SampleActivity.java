/*
 * Short-lived activity opened by tapping the widget text. It reads the tapped widget's screen
 * bounds, starts the widget dialog, and when paused turns those bounds into dialog margins stored
 * in App before finishing itself.
 */
package com.syrebex.wikivajeh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.dadestan.lawterminology.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SampleActivity extends Activity {    

    private int sourceTop = -1;
    private int sourceLeft = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sampleactivitylayout);
        Object oBounds = null;
        try {
            // getSourceBounds is called by reflection. Any failure, including null bounds that
            // make getClass throw, sets both coordinates to -1.
            Method m = Intent.class.getMethod("getSourceBounds");
            oBounds = m.invoke(getIntent());
            Class<?> cRect = oBounds.getClass();
            Field fTop = cRect.getField("top");
            sourceTop = (Integer)fTop.get(oBounds);
            Field fLeft = cRect.getField("left");
            sourceLeft = (Integer)fLeft.get(oBounds);
        } catch (Exception e1) {
            sourceTop = -1;
            sourceLeft = -1;
        }
        WidgetDialogLauncher widgetLauncher = new WidgetDialogLauncher(this);
        widgetLauncher.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);        
        int pHeight= metrics.heightPixels;        
        int pWidth = metrics.widthPixels;
        View image = findViewById(R.id.fullimage);        
        int aHeight = image.getMeasuredHeight(); 
        int aWidth = image.getMeasuredWidth();
        // The margin is the widget's edge minus the screen space outside the full image. For
        // example, a 1080 px screen, a 1000 px image and a left edge of 300 give 300 − 80 = 220.
        int subW = pWidth - aWidth;
        App.setLeftMargin(sourceLeft - subW);
        int subH = pHeight - aHeight;        
        App.setTopMargin(sourceTop - subH);
        // Finishes as soon as the dialog covers it, so it does not stay in the back stack.
        finish();
    }
}
