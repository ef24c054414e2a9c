package standin;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the app store's update service, which an app store provides and is not rebuilt
 * here: it answers the app's update-check transaction with the version code it was given.
 */
public final class MarketUpdateService extends Binder {
	private final int versionCode;

	public MarketUpdateService(int versionCode) {
		this.versionCode = versionCode;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		if (code != IBinder.FIRST_CALL_TRANSACTION)
			return super.onTransact(code, data, reply, flags);
		data.enforceInterface("com.farsitel.bazaar.service.UpdateCheckService");
		data.readString();
		reply.writeNoException();
		reply.writeInt(versionCode);
		return true;
	}
}
