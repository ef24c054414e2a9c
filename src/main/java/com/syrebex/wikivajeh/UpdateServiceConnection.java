/*
 * Receives the store app's update service once the bind succeeds, asks it for the latest version
 * code of this package, and shows the update dialog if that code is higher than the installed
 * versionCode. After the query it unbinds the connection held in UpdateChecker and clears that
 * field.
 */
package com.syrebex.wikivajeh;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dadestan.lawterminology.R;
import com.syrebex.ArabicText;
import com.syrebex.updatecheck.UpdateCheckService;
import com.syrebex.updatecheck.UpdateCheckStub;

final class UpdateServiceConnection implements ServiceConnection
{
    private final Context context;

    UpdateServiceConnection(Context context)
    {
        this.context = context;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        UpdateCheckService updatingService = UpdateCheckStub.asInterface(service);
        try
        {
            int serverVersionCode = updatingService.checkUpdate(App.instance.getPackageName());
            // The dialog appears only for a strictly higher server code; for example, a server
            // code of 12 over an installed 11 shows it, and equal codes do not.
            if (serverVersionCode > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode)
            {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(context);

                builder.setTitle("بروز رسانی")
                        .setMessage("بروز رسانی جدیدی از برنامه وجود دارد، آیا مایل به دریافت آن هستید؟")
                        .setCancelable(true)
                        .setPositiveButton(context.getString(R.string.ok), new UpdateDialogClickListener(context))
                        .setNegativeButton(context.getString(R.string.cancel), new DialogCancelListener());

                AlertDialog dialog = builder.create();
                dialog.show();
                ArabicText.applyFont(dialog.findViewById(android.R.id.content), 5);
            }

            // Unbinding here ends the one-time query; if checkUpdate or the dialog throws, control
            // jumps to catch before this line and the binding stays.
            App.instance.unbindService(UpdateChecker.serviceConnection);
            UpdateChecker.serviceConnection = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {

    }
}
