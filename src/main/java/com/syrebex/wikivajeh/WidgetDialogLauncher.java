/*
 * A thread that waits 200 ms, then opens WidgetDialogActivity from the given activity; an
 * interrupted wait just opens it sooner.
 */
package com.syrebex.wikivajeh;

import android.content.Intent;

public final class WidgetDialogLauncher extends Thread {
    SampleActivity activity;

    public WidgetDialogLauncher(SampleActivity a) {
        this.activity = a;
    }

    public final void run() {
        try {
            sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this.activity, WidgetDialogActivity.class);
        this.activity.startActivity(intent);
    }
}
