/*
 * Runnable that toggles the activity's zoom layer; it is set as the double-tap action.
 */
package com.syrebex.wikivajeh;

final class ZoomHideTask implements Runnable {
final WikiVajehActivity activity;
ZoomHideTask(WikiVajehActivity activity) {
	this.activity=activity;
}
public final void run() {
	activity.zoomClicked(null);
}
}
