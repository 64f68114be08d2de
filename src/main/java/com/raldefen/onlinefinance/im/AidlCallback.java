package com.raldefen.onlinefinance.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.raldefen.onlinefinance.im.bean.IMessage;

/**
 * IM 服务回调应用的 binder 接口（aidl 形式）：收到消息、状态通知、服务就绪/退出
 */
public interface AidlCallback extends IInterface {

    void receiveMsg(IMessage msg) throws RemoteException;

    void notify(int what, int extra, String types) throws RemoteException;

    void onReady() throws RemoteException;

    abstract class Stub extends Binder implements AidlCallback {
        private static final String DESCRIPTOR = "com.raldefen.onlinefinance.im.AidlCallback";
        static final int TRANSACTION_receiveMsg = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_notify = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onReady = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 同进程直接返回本地对象，跨进程返回代理
         */
        public static AidlCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AidlCallback) {
                return (AidlCallback) iin;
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
                case TRANSACTION_receiveMsg: {
                    data.enforceInterface(DESCRIPTOR);
                    IMessage msg = data.readInt() != 0 ? IMessage.CREATOR.createFromParcel(data) : null;
                    this.receiveMsg(msg);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notify: {
                    data.enforceInterface(DESCRIPTOR);
                    int what = data.readInt();
                    int extra = data.readInt();
                    String types = data.readString();
                    this.notify(what, extra, types);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onReady: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onReady();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements AidlCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void receiveMsg(IMessage msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (msg != null) {
                        data.writeInt(1);
                        msg.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_receiveMsg, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void notify(int what, int extra, String types) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(what);
                    data.writeInt(extra);
                    data.writeString(types);
                    remote.transact(TRANSACTION_notify, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onReady, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
