package com.syrebex;

/**
 * Shake Callback communicate between shake sensor and ui to update user about
 * the shake.
 * 
 */
public interface ShakeCallback {
	/**
	 * this method will be called when a shake detected.
	 * 
	 */
	void onShake();
}
