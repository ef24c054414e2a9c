/*
 * Runnable that, when run, hides the provider's widgets through DictionWidgetProvider.hideWidgets.
 */
package com.syrebex.wikivajeh;

final class WidgetUpdateTask implements Runnable {
    final DictionWidgetProvider widgetProvider;

    WidgetUpdateTask(DictionWidgetProvider p) {
        this.widgetProvider = p;
    }

    public final void run() {
        DictionWidgetProvider.hideWidgets(this.widgetProvider);
    }
}
