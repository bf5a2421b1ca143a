/*
 * Defines a Binder contract for querying and controlling a VPN service across processes. Stub is
 * the receiving side: a service subclasses it, and onTransact maps each transaction code to the
 * matching method and writes its result into the reply parcel. Proxy is the calling side: each
 * method writes the interface token and any argument, transacts, then reads an exception marker
 * and the result in the same order Stub wrote them. asInterface chooses between the local Stub and
 * a new Proxy, and Default answers every call with zero, null or nothing.
 */
package com.melvinex.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the VPN service
 */
public interface IVpnService extends IInterface {

    /**
     * Proxy writes this token first in every call and Stub checks it; a different string on either
     * side makes enforceInterface reject the call with a SecurityException.
     */
    String DESCRIPTOR = "com.melvinex.android.IVpnService";

    /**
     * Retrieves the current status
     * of the VPN service
     */
    int getStatus();

    /**
     * Instruct the VPN service
     * to reload
     */
    String reload(String data) throws RemoteException;

    /**
     * Start time
     */
    long getStartAt();

    /**
     * Enable or disable service
     * persistence
     */
    void setServiceStay(boolean stay) throws RemoteException;

    /**
     * Base abstract implementation of Binder
     */
    abstract class Stub extends Binder implements IVpnService {

        /**
         * The Proxy sends these codes and onTransact answers them.
         */
        static final int TRANSACTION_getStatus = 1;
        /**
         * Codes start at 1, Binder's FIRST_CALL_TRANSACTION, so all four fall inside the range
         * onTransact checks for the token; a new code must stay in that range to be checked too.
         */
        static final int TRANSACTION_reload = 2;
        static final int TRANSACTION_setServiceStay = 3;
        static final int TRANSACTION_getStartAt = 4;

        /**
         * Construct the stub and attach the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it inside the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.melvinex.android.IVpnService interface,
         * generating a proxy if needed.
         */
        public static IVpnService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // In the service's own process this returns the Stub itself, so calls skip
                // parceling entirely; for a binder from another process it returns null and the
                // binder is wrapped in a Proxy.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return ((iin != null) && (iin instanceof IVpnService) ? (IVpnService) iin : new Proxy(obj));
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(
            final int code, final Parcel data, final Parcel reply, final int flags
        ) throws RemoteException {
            // every call transaction carries the interface token
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {

                // INTERFACE_TRANSACTION lies outside the call range, so it is answered without a
                // token check by reporting the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_getStartAt:
                    final long startAt = this.getStartAt();
                    // The no-exception marker must come before the value because Proxy calls
                    // readException before reading the result; swapping them would make the caller
                    // misread the parcel.
                    reply.writeNoException();
                    reply.writeLong(startAt);
                    return true;

                case TRANSACTION_getStatus:
                    final int status = this.getStatus();
                    reply.writeNoException();
                    reply.writeInt(status);
                    return true;

                case TRANSACTION_reload:
                    final String result = this.reload(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;

                case TRANSACTION_setServiceStay:
                    // The flag arrives as an int, 1 or 0 from Proxy, and any nonzero value counts
                    // as true.
                    this.setServiceStay(data.readInt() != 0);
                    reply.writeNoException();
                    return true;

                default:
                    // Codes not handled here are passed to Binder's own onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Proxy implementation
         */
        private static class Proxy implements IVpnService {

            /**
             * Remote binder
             */
            private IBinder mRemote;

            /**
             * Construct the proxy implementation
             */
            Proxy(final android.os.IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Interface descriptor
             */
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int getStatus() {
                // getStatus and getStartAt do not declare RemoteException, so any Throwable from
                // the transaction, checked or not, is caught and rethrown unchanged through
                // sneakyThrow.
                try {
                    final Parcel _data = Parcel.obtain();
                    final Parcel _reply = Parcel.obtain();
                    int _result;
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        mRemote.transact(TRANSACTION_getStatus, _data, _reply, 0);
                        _reply.readException();
                        _result = _reply.readInt();
                    } finally {
                        // Both parcels go back to the pool whether the call succeeds or throws;
                        // the result has already been copied into a local.
                        _reply.recycle();
                        _data.recycle();
                    }
                    return _result;
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public long getStartAt() {
                try {
                    final Parcel _data = Parcel.obtain();
                    final Parcel _reply = Parcel.obtain();
                    long _result;
                    try {
                        _data.writeInterfaceToken(DESCRIPTOR);
                        mRemote.transact(TRANSACTION_getStartAt, _data, _reply, 0);
                        _reply.readException();
                        // Read as a long to match Stub's writeLong; reading a different width
                        // would misalign the reply.
                        _result = _reply.readLong();
                    } finally {
                        _reply.recycle();
                        _data.recycle();
                    }
                    return _result;
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            @Override
            public String reload(final java.lang.String reload_cmd) throws RemoteException {

                // Init
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                String _result;

                // Call
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(reload_cmd);
                    // Flags of 0 make this a blocking two-way call, so the reply is filled by the
                    // time transact returns.
                    mRemote.transact(TRANSACTION_reload, _data, _reply, 0);
                    // readException throws if the reply holds an exception instead of the
                    // no-exception marker Stub writes, before any result is read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                // Done
                return _result;
            }

            /**
             * Control service stay
             */
            @Override
            public void setServiceStay(final boolean stays) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encoded as 1 or 0 to match the nonzero test in onTransact.
                    _data.writeInt(((stays) ? (1) : (0)));
                    mRemote.transact(TRANSACTION_setServiceStay, _data, _reply, 0);
                    // Nothing is read after the marker because Stub writes no value for this call.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Rethrows a checked exception from a method that does not declare it
             */
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast to T is unchecked and erased at run time, so the throwable leaves as it
                // is; the RuntimeException return type only lets callers write throw
                // sneakyThrow(...) so the compiler sees the branch end.
                throw (T) thrown;
            }
        }
    }

    /**
     * Default stub implementation
     */
    class Default implements IVpnService {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public int getStatus() {
            return 0;
        }

        @Override
        public String reload(final java.lang.String reload_cmd) {
            return null;
        }

        @Override
        public void setServiceStay(final boolean stays) {
        }

        @Override
        public long getStartAt() {
            return 0;
        }
    }
}
