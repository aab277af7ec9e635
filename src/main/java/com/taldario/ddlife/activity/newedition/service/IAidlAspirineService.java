/*
 * Binder interface with one call, getAspirine, that sends an int to the service and returns an
 * int. The service extends Stub, whose onTransact unpacks incoming calls and runs its getAspirine.
 * Proxy is used by clients in another process and packs each call into a Parcel for transact;
 * asInterface chooses between the two, so callers use one interface either way.
 */
package com.taldario.ddlife.activity.newedition.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAidlAspirineService extends IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IAidlAspirineService
    {
        private static final String DESCRIPTOR = "com.taldario.ddlife.activity.newedition.service.IAidlAspirineService";

        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registers this object under DESCRIPTOR so queryLocalInterface in the same process
            // finds it.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IAidlAspirineService interface, generating a
         * proxy if needed.
         */
        public static IAidlAspirineService asInterface(IBinder obj)
        {
            if ((obj == null))
            {
                return null;
            }
            // A non-null local interface means the binder lives in this process and is called
            // directly, without parceling.
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAidlAspirineService)))
            {
                return ((IAidlAspirineService) iin);
            }
            return new IAidlAspirineService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        static final int TRANSACTION_getAspirine = (IBinder.FIRST_CALL_TRANSACTION + 0);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
            // Answers the framework's descriptor query with DESCRIPTOR.
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            case TRANSACTION_getAspirine:
            {
                // Rejects a parcel whose interface token is not DESCRIPTOR; reads follow the order
                // Proxy writes: the token, then the int argument.
                data.enforceInterface(DESCRIPTOR);

                int _arg0 = data.readInt();
               
                int _result = this.getAspirine(_arg0);
                // The no-exception marker must come before the result, since Proxy calls
                // readException before readInt.
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAidlAspirineService
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public int getAspirine(int aspirine) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try
                {
                    // The token goes first, then the argument, matching the reads in onTransact.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(aspirine);
                    mRemote.transact(Stub.TRANSACTION_getAspirine, _data, _reply, 0);
                    // Rethrows an exception reported by the remote side before the result is read;
                    // the finally block recycles both parcels in either case.
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    public int getAspirine(int aspirine) throws RemoteException;
}
