/*
 * Asks the app's update server for version data on a background thread, then compares it with the
 * installed versionCode on the main thread. The reply is parsed as JSON with a data object that
 * holds version and, optionally, url and required. When the server version is higher, these are
 * saved to preferences and the update dialog is shown; its confirm button downloads from the saved
 * url. Any network or parse failure is printed, which leaves the result null or shows no dialog.
 */
package com.syrebex.wikivajeh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dadestan.lawterminology.R;
import com.syrebex.ArabicText;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

final class VersionCheckTask extends AsyncTask
{
    private final Context context;
    VersionCheckTask(Context context)
    {
        super();

        this.context = context;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // Runs on AsyncTask's worker thread; the returned string, or null, is handed to
        // onPostExecute.
        return fetchVersionInfo();
    }

    private static String fetchVersionInfo()
    {
        String result = null;

        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 7000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 7000);

        HttpGet request;
        HttpResponse response;
        InputStream inputStream;
        // The body is read into this fixed 30000-byte array, so a longer reply is cut off at that
        // size.
        byte[] arr = new byte[30000];
        int count, total, status;

        request = new HttpGet("https://updates.example/app/send_version.php?package=" + App.instance.getPackageName());

        try
        {
            response = client.execute(request);

            status = response.getStatusLine().getStatusCode();

            if (status == 200 || status == 206)
            {
                inputStream = response.getEntity().getContent();

                // Each read fills from offset total into the space left; the loop ends at end of
                // stream, or when the array is full, because a read of length 0 returns 0.
                for (total = 0; (count = inputStream.read(arr, total, arr.length - total)) > 0; total += count) ;

                inputStream.close();
                Thread.sleep(300);

                // The whole array is decoded, so the unused bytes after the body stay zero and
                // become NUL characters at the end of the string.
                result = new String(arr, "utf-8");
            }
            else
            {
                throw new Exception("network not found");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        String text, urlField = "url", versionField = "version", isUpdateRequiredField = "required";
        JSONObject response;
        SharedPreferences.Editor editor;

        text = (String) result;
        if (text != null)
        {
            try
            {
                // Escaped double quotes are turned into single quotes before parsing; for example,
                // \"x\" inside a value is read as 'x'.
                response = new JSONObject(text.replace("\\\"", "'")).getJSONObject("data");

                if (response.has(versionField) && (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode < response.getInt(versionField)))
                {
                    editor = App.preferences.edit();
                    editor.putInt("serverVersion", response.getInt(versionField));
                    // url and required are stored only when the reply has them, so otherwise the
                    // values saved before are kept.
                    if (response.has(urlField))
                        editor.putString("updateURL", response.getString(urlField));
                    if (response.has(isUpdateRequiredField))
                        editor.putBoolean("isUpdateRequired", response.getBoolean(isUpdateRequiredField));
                    // commit writes synchronously, so updateURL is saved before the dialog's
                    // confirm button can read it.
                    editor.commit();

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
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
