/*
 * Declares a binder interface with one call, sendMessage(byte[]), which returns a boolean. Stub is
 * the receiving side: onTransact unpacks the call and dispatches it to the implementation. Proxy
 * is the calling side used across processes: it writes the interface token and the byte array,
 * calls transact, then reads the exception status and an int result. Both sides must keep the same
 * read and write order and the same transaction code.
 */
package com.renrifen.smartlock.service;

public interface ICmdServiceInterface  extends android.os.IInterface {

    public static abstract class Stub extends android.os.Binder implements
            ICmdServiceInterface {
        /**
         * Proxy writes this descriptor as the interface token, and enforceInterface checks it. The
         * two sides only talk if the strings match.
         */
        private static final java.lang.String DESCRIPTOR = "com.renrifen.smartlock.service.ICmdServiceInterface";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Attaching the interface lets queryLocalInterface return this object to callers in
            // the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ICmdService interface, generating a
         * proxy if needed.
         */
        public static ICmdServiceInterface asInterface(android.os.IBinder obj) {

            if ((obj == null)) {
                return null;
            }
            // A caller in the same process gets the Stub itself and makes direct calls. Any other
            // caller gets a Proxy that marshals each call through transact.
            android.os.IInterface iin = (android.os.IInterface) obj
                    .queryLocalInterface(DESCRIPTOR);
            if (((iin == null) || (!(iin instanceof ICmdServiceInterface)))) {
                return new ICmdServiceInterface.Stub.Proxy(obj);
            }
            return ((ICmdServiceInterface) iin);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data,
                                  android.os.Parcel reply, int flags) throws android.os.RemoteException {

            switch (code) {
                // Answers a query for the interface descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendMessage: {
                    // Reads in the order Proxy wrote: the token first, then the byte array.
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0;
                    _arg0 = data.createByteArray();
                    boolean _result = this.sendMessage(_arg0);
                    reply.writeNoException();
                    // The boolean result travels as the int 1 or 0.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

            }
            // Codes not handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICmdServiceInterface {

            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * 客户端发送消息到服务器
             *
             * @param buffer
             * @return
             * @throws android.os.RemoteException
             */
            public boolean sendMessage(byte[] buffer)
                    throws android.os.RemoteException {
                // Parcels come from a pool. The finally block returns them even when transact or
                // readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                       _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(buffer);
                    mRemote.transact(Stub.TRANSACTION_sendMessage, _data,
                            _reply, 0);
                    // Rethrows any exception the remote side wrote, before the result is read.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }

        /**
         * The first user transaction code, shared by Proxy and onTransact.
         */
        static final int TRANSACTION_sendMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION);

    }
    public boolean  sendMessage(byte[] buffer)
            throws android.os.RemoteException;
}
