/*
 * Receives package-size results over Binder. Stub registers itself under the IPackageStatsObserver
 * descriptor and unpacks incoming ON_GET_STATS_COMPLETED transactions. It hands the decoded
 * PackageStats and success flag to onGetStatsCompleted, which subclasses implement. Other
 * transaction codes fall through to Binder's default handling.
 */
package com.pribetix.albumexpert.utils.rubbish;

import android.content.pm.PackageStats;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PackageStatsObserver extends IInterface {
    abstract class Stub extends Binder implements PackageStatsObserver {


        public Stub() {
            // attachInterface lets queryLocalInterface return this object for the same descriptor,
            // so in-process callers skip parceling.
            this.attachInterface(this, PACKAGE_STAT_INTERFACE);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                // Answers the standard interface query with the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(PACKAGE_STAT_INTERFACE);
                    return true;
                case ON_GET_STATS_COMPLETED:
                    // Throws if the caller wrote a different interface token. The reads below must
                    // follow the sender's write order: a presence flag, the optional PackageStats,
                    // then the success int.
                    data.enforceInterface(PACKAGE_STAT_INTERFACE);
                    PackageStats pStats;
                    // A zero flag means no stats were written, so null is passed on.
                    if (0 != data.readInt()) {
                        pStats = PackageStats.CREATOR.createFromParcel(data);
                    } else {
                        pStats = null;
                    }
                    boolean succeeded = 0 != data.readInt();
                    onGetStatsCompleted(pStats, succeeded);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static final String PACKAGE_STAT_INTERFACE =
                "android.content.pm.IPackageStatsObserver";

        /**
         * The first user transaction code, which the sender must use for this call.
         */
        static final int ON_GET_STATS_COMPLETED = FIRST_CALL_TRANSACTION;
    }

    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException;
}
