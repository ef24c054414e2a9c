package com.syrebex.updatecheck;

import android.os.RemoteException;

/**
 * The market's update service as the app calls it: the newest version code of a package.
 */
public interface UpdateCheckService {
	/**
	 * Throws RemoteException when the binder call fails or the service reports an error.
	 */
	int checkUpdate(String packageName) throws RemoteException;
}
