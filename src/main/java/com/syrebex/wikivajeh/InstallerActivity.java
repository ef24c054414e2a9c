/*
 * Starts an external voice-data check activity with request code 42 as soon as it is created, and
 * records in static flags that its result has arrived. The flags are read and written under a
 * shared lock, so resultReceived changes from false to true at most once, and only while loading
 * is false.
 */
package com.syrebex.wikivajeh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class InstallerActivity extends Activity {
    private static boolean loading = false;
    private static boolean resultReceived = false;
    
    private InstallerActivity activity;
    private String dataRoot = "";
    private final static Object lock = new Object();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 42 is handled; results for other codes are passed to the base
            // class only.
            case 42:
                // data is null if the called activity returned no intent.
                if (data != null)
                    dataRoot = data.getStringExtra("dataRoot"); 
                // Because the flags are static, once resultReceived is set it stays true for the
                // rest of the process.
                synchronized(lock) {
                    if(!resultReceived && !loading) {
                        resultReceived = true;
                    }
                }                                                                        
        }
    }   

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            activity = this;
            Intent checkIntent = new Intent();
            checkIntent.setClassName("com.svox.pico","com.svox.pico.CheckVoiceData");
            startActivityForResult(checkIntent, 42);
    }
}
