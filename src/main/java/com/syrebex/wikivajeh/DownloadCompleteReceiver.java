/*
 * Reacts to a finished download by dismissing the shared progress dialog, confirming that the
 * finished id is the one UpdateChecker recorded, and querying the download manager for that row.
 * When the status is successful, it opens a package install prompt for the downloaded file. It
 * reads UpdateChecker's static progressDialog, downloadId and downloadManager, so those must be
 * set before the download is enqueued.
 */
package com.syrebex.wikivajeh;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

final class DownloadCompleteReceiver extends BroadcastReceiver {
final UpdateDialogClickListener owner;
DownloadCompleteReceiver(UpdateDialogClickListener owner) {
	this.owner=owner;
}
			@Override
			public final void onReceive(Context context, final Intent intent) {
				// The dialog is dismissed for any broadcast, before the action or id is checked.
				if (UpdateChecker.progressDialog!=null)
					UpdateChecker.progressDialog.dismiss();
				String action = intent.getAction();
				//check if the broadcast message is for our enqueued download
				if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
					long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
					if(id == UpdateChecker.downloadId) {
						DownloadManager.Query query = new DownloadManager.Query();
						query.setFilterById(id);
						Cursor c = UpdateChecker.downloadManager.query(query);
						if (c.moveToFirst()) {
							int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
							if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
								String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
								Intent promptInstall = new Intent(Intent.ACTION_VIEW);
								promptInstall.setDataAndType(Uri.parse(uriString), "application/vnd.android.package-archive");
								// NEW_TASK is required because the activity is started from a
								// receiver context rather than an activity.
								promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(promptInstall);
								}
						}
						c.close();
					}
				}
			}
		}
