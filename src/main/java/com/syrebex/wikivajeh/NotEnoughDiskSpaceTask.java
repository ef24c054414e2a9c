/*
 * Shows the localized not-enough-disk-space message as a toast, applying the app's language first
 * so the string resolves in that language.
 */
package com.syrebex.wikivajeh;

import com.syrebex.ArabicText;
import com.dadestan.lawterminology.R;

final class NotEnoughDiskSpaceTask implements Runnable {
    final WordDictionary host;

    NotEnoughDiskSpaceTask(WordDictionary h) {
        this.host = h;
    }

    public final void run() {
        App.applyLanguage(App.instance);
        ArabicText.showToast(App.instance, App.instance.getString(R.string.notEnoughDiskSpace));
    }
}
