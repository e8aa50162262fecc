/*
 * Defines a Binder interface with two one-string calls, plus the Stub and Proxy that carry them
 * between processes. A holder of an IBinder goes through Stub.asInterface. It gets the local
 * object when the binder lives in its own process, and a Proxy otherwise. The Proxy writes the
 * descriptor token and the string into a Parcel and transacts. Stub.onTransact checks the token,
 * reads the string and calls the matching method of the concrete subclass, so both sides must
 * agree on DESCRIPTOR and the two codes.
 */
package com.getui.gtc.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Cross-process callback that delivers the cid.
 */
public interface GtcIdCallback extends IInterface {

    void onSuccess(String cid) throws RemoteException;

    void onFailure(String msg) throws RemoteException;

    abstract class Stub extends Binder implements GtcIdCallback {
        /**
         * Written first into every request Parcel by the Proxy and checked by enforceInterface on
         * receipt, so a parcel carrying any other token is rejected.
         */
        private static final String DESCRIPTOR = "com.getui.gtc.api.GtcIdCallback";
        /**
         * The codes are each method's identity on the wire: onSuccess is FIRST_CALL_TRANSACTION
         * and onFailure is the next one. Renumbering them breaks peers that were built with the
         * old values.
         */
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onFailure = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
            // this object without a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static GtcIdCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof GtcIdCallback) {
                return (GtcIdCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onSuccess:
                    data.enforceInterface(DESCRIPTOR);
                    onSuccess(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFailure:
                    data.enforceInterface(DESCRIPTOR);
                    onFailure(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements GtcIdCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSuccess(String cid) throws RemoteException {
                call(TRANSACTION_onSuccess, cid);
            }

            @Override
            public void onFailure(String msg) throws RemoteException {
                call(TRANSACTION_onFailure, msg);
            }

            private void call(int code, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(value);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
