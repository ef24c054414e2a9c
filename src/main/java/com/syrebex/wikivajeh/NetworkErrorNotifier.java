/*
 * Runs on the speaker's handler after a failed online fetch: it shows a toast saying the online
 * speech engine can't be reached, then falls back to the device text-to-speech engine.
 */
package com.syrebex.wikivajeh;

import com.syrebex.ArabicText;

final class NetworkErrorNotifier implements Runnable
{
    final AudioDownloadTask task;

    NetworkErrorNotifier(AudioDownloadTask task)
    {
        this.task = task;
    }

    @Override
    public final void run()
    {
        ArabicText.showToast(App.instance, "دسترسی به موتور گفتار آنلاین میسر نیست!");

        task.speaker.speakWithTts();
    }
}
