/*
 * Waits two seconds, then opens WikiVajehLauncher and finishes the splash activity. The sleep
 * blocks whatever thread runs the task, and errors are only printed.
 */
package com.syrebex.wikivajeh;

import android.content.Intent;

final class SplashDelayTask implements Runnable {
    final SplashActivity activity;

    SplashDelayTask(SplashActivity a) {
        this.activity = a;
    }

    public final void run() {
        try {
            Thread.sleep(2000);
            Intent intent = new Intent(this.activity,
                    WikiVajehLauncher.class);
            activity.startActivity(intent);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
