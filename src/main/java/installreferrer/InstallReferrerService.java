/*
 * Client side of a Binder interface with one call that sends an optional Bundle and gets an
 * optional Bundle back. Stub.asInterface turns an IBinder into the interface. It returns the
 * object itself when the binder lives in this process under the expected descriptor, and otherwise
 * wraps the binder in a Proxy. The Proxy writes the descriptor token, a presence flag and the
 * Bundle into a request Parcel, runs transaction 1, and reads the reply in the same
 * flag-then-Bundle layout.
 */
package installreferrer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface InstallReferrerService extends IInterface {
    Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

    /* Turns a binder into an `InstallReferrerService`, either the local object or a proxy to the remote one. */
    abstract class Stub extends Binder implements InstallReferrerService {

        /**
         * Returns an `InstallReferrerService` interface.
         *
         * @param iBinder IBinder object from the remote `InstallReferrerService`.
         * @return InstallReferrerService object to call the service, or null if iBinder is null.
         */
        public static InstallReferrerService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // The descriptor here and the token the Proxy writes are the same string, and the
            // remote side checks the token against its own descriptor, so changing one without the
            // other breaks every call.
            final IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            if (queryLocalInterface != null && queryLocalInterface instanceof InstallReferrerService) {
                return (InstallReferrerService) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        private static class Proxy implements InstallReferrerService {
            private IBinder remote;

            Proxy(final IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bundle getInstallReferrer(final Bundle bundle) throws RemoteException {
                Bundle createFromParcel;
                final Parcel firstObtainedParcel = Parcel.obtain();
                final Parcel secondObtainedParcel = Parcel.obtain();
                try {
                    firstObtainedParcel.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                    // A leading int of 1 or 0 says whether a Bundle follows, so a null argument is
                    // sent as a bare 0 and the receiver knows not to read one.
                    if (bundle != null) {
                        firstObtainedParcel.writeInt(1);
                        bundle.writeToParcel(firstObtainedParcel, 0);
                    } else {
                        firstObtainedParcel.writeInt(0);
                    }
                    // Flag 0 makes this a blocking two-way call, so the reply Parcel is filled
                    // before transact returns.
                    remote.transact(1, firstObtainedParcel, secondObtainedParcel, 0);
                    // Rethrows any exception the service wrote into the reply, before the result
                    // is read.
                    secondObtainedParcel.readException();
                    if (secondObtainedParcel.readInt() != 0) {
                        createFromParcel = Bundle.CREATOR.createFromParcel(secondObtainedParcel);
                    } else {
                        createFromParcel = null;
                    }
                    return createFromParcel;
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws.
                    secondObtainedParcel.recycle();
                    firstObtainedParcel.recycle();
                }
            }
        }
    }
}
