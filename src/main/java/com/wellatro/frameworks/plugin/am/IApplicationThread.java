/*
 * A minimal binder interface built on the usual AIDL pattern, with a local Stub and a remote
 * Proxy, and no methods beyond asBinder. asInterface returns the Stub itself when the binder lives
 * in this process and otherwise wraps it in a Proxy. The Stub answers only the
 * interface-descriptor query and hands every other code to Binder.
 */
package com.wellatro.frameworks.plugin.am;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IApplicationThread extends IInterface {

    abstract class Stub extends Binder implements IApplicationThread {

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process returns it instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast a Binder object into an IApplicationThread interface, generating
         * a proxy if needed.
         */
        public static IApplicationThread asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder registered locally with DESCRIPTOR is returned as is, so same-process calls
            // skip parceling.
            if (((iin != null) && (iin instanceof IApplicationThread))) {
                return ((IApplicationThread) iin);
            }
            // A remote binder gets a Proxy whose asBinder returns the wrapped binder.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                // Writes DESCRIPTOR so callers can check which interface this binder implements.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements IApplicationThread {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }

    public static final String DESCRIPTOR = "com.wellatro.frameworks.plugin.am.IApplicationThread";

}
