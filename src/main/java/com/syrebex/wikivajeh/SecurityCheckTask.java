/*
 * After a 200 ms pause, checks activation for the host's activity when in-app billing is off, and
 * calls handleTransientUse if the state is TransientUse; other states do nothing here. Any
 * exception, including an interrupted sleep, is swallowed, so the task simply ends.
 */
package com.syrebex.wikivajeh;

import com.syrebex.ActivationState;
import com.syrebex.SecurityActivity;

final class SecurityCheckTask implements Runnable {
    final WordDictionary host;

    SecurityCheckTask(WordDictionary h) {
        this.host = h;
    }

    public final void run() {
        try {
            Thread.sleep(200L);
            if (!SecurityActivity.isIabEnabled()) {
                ActivationState actState = SecurityActivity.checkActivation(
                        this.host.activity);
                if (actState != ActivationState.DeActive) {
                    if (actState == ActivationState.TransientUse) {
                        SecurityActivity.handleTransientUse();
                    }
                }
            }
        } catch (Exception ignored) {
        }

    }
}
