/*
 * Checks for a newer app version at most once every 24 hours, and only while online. The time of
 * the last check is kept in preferences. When a check is due,
 * SecurityActivity.isTransientUseAllowed decides the route: it either binds to a store app's
 * update service or runs VersionCheckTask against the app's update server. The static fields are
 * shared with UpdateServiceConnection and UpdateDialogClickListener, which set and read them.
 */
package com.syrebex.wikivajeh;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.syrebex.CommonUtils;
import com.syrebex.SecurityActivity;

import java.util.Calendar;

public final class UpdateChecker
{
    static ProgressDialog progressDialog = null;
    static ServiceConnection serviceConnection;
    static DownloadManager downloadManager;
    static long downloadId;

    public static void checkForUpdate(Activity activity) // public api
    {
        // The do-while(false) makes a block that break can leave early when there is no network.
        do
        {
            if (! CommonUtils.isNetworkConnected())
                break;

            Calendar current = Calendar.getInstance();
            Calendar prev;
            long prevMillis = App.preferences.getLong("LastUpdateCheckDate", 0);
            if (prevMillis == 0)
                prev = null;
            else
            {
                prev = Calendar.getInstance();
                prev.setTimeInMillis(prevMillis);
            }

            if (prev != null)
                prev.add(Calendar.HOUR, 24);

            if (prev == null || current.after(prev))
            {
                // The time is saved before the check starts, so a check that fails also waits a
                // full day.
                App.preferences.edit().putLong("LastUpdateCheckDate", current.getTimeInMillis()).commit();

                if (SecurityActivity.isTransientUseAllowed())
                {
                    connectToUpdatingService(activity);
                }
                else
                {
                    new VersionCheckTask(activity).execute();
                }
            }

        } while (false);
    }

    private static void connectToUpdatingService(Activity activity)
    {
        serviceConnection = new UpdateServiceConnection(activity);

        Intent intent = new Intent("com.farsitel.bazaar.service.UpdateCheckService.BIND");

        intent.setPackage("com.farsitel.bazaar");

        // UpdateServiceConnection unbinds this connection after it has queried the service.
        App.instance.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
}
