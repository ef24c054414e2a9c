/*
 * Handles the confirm button of the update dialog. When SecurityActivity.isTransientUseAllowed is
 * true, it opens the app's page in the store app and falls back to the store's web page if no app
 * handles that link. Otherwise it downloads the update through DownloadManager from the URL saved
 * in preferences and registers DownloadCompleteReceiver for the finish broadcast. It also shows a
 * spinner that can't be cancelled. The manager, download id and dialog are kept in UpdateChecker's
 * static fields.
 */
package com.syrebex.wikivajeh;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import com.syrebex.ArabicText;
import com.syrebex.SecurityActivity;

final class UpdateDialogClickListener implements DialogInterface.OnClickListener
{
    private final Context context;

    UpdateDialogClickListener(Context context)
    {
        this.context = context;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int which)
    {
        if (SecurityActivity.isTransientUseAllowed())
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try
            {
                intent.setData(Uri.parse("bazaar://details?id=" + context.getPackageName()));
                context.startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                // ActivityNotFoundException means no installed app handles the store link, so the
                // same package id is opened as a web page instead.
                intent.setData(Uri.parse("http://cafebazaar.ir/app/?id=" + context.getPackageName()));
                context.startActivity(intent);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            BroadcastReceiver onComplete = new DownloadCompleteReceiver(this);
            // The receiver is registered before the request is enqueued, so the completion
            // broadcast comes after registration.
            App.instance.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            UpdateChecker.downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            // The URL is the updateURL that VersionCheckTask saved; the default is used if none
            // was stored.
            Uri uri = Uri.parse(App.preferences.getString("updateURL", "https://updates.example/app"));
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // The file goes to the public Downloads folder under the URL's last path segment; for
            // example, a URL ending in /app.apk gives app.apk.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
            UpdateChecker.downloadId = UpdateChecker.downloadManager.enqueue(request);

            // The spinner is shown only when enqueue returned a positive id.
            if (UpdateChecker.downloadId > 0)
            {
                UpdateChecker.progressDialog = new ProgressDialog(context);
                UpdateChecker.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                UpdateChecker.progressDialog.setMessage("لطفا کمی صبر کنید...");

                // Neither the back button nor a touch outside closes the spinner.
                UpdateChecker.progressDialog.setCancelable(false);
                UpdateChecker.progressDialog.setCanceledOnTouchOutside(false);
                UpdateChecker.progressDialog.show();
                ArabicText.applyFont(UpdateChecker.progressDialog.getWindow().getDecorView(), 10);
            }
        }

        // The dialog is dismissed in both branches, after the chosen action has started.
        dialog.dismiss();
    }
}
