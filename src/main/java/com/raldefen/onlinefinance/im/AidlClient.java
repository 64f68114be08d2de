package com.raldefen.onlinefinance.im;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.raldefen.onlinefinance.im.bean.IMessage;

/**
 * 应用调用 IM 服务的 binder 接口（aidl 形式）：启动/停止/重启引擎、发送消息、通知主进程退出
 */
public interface AidlClient extends IInterface {

    void startEngine(String ip, int port, AidlCallback cb) throws RemoteException;

    void stopEngine() throws RemoteException;

    void restartIM(String ip, int port, AidlCallback cb) throws RemoteException;

    int sendMessage(IMessage data) throws RemoteException;

    void mainAppDead() throws RemoteException;

    abstract class Stub extends Binder implements AidlClient {
        private static final String DESCRIPTOR = "com.raldefen.onlinefinance.im.AidlClient";
        static final int TRANSACTION_startEngine = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_stopEngine = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_restartIM = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_sendMessage = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_mainAppDead = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 同进程直接返回服务端的 binder 对象，跨进程返回代理
         */
        public static AidlClient asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof AidlClient) {
                return (AidlClient) iin;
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
                case TRANSACTION_startEngine: {
                    data.enforceInterface(DESCRIPTOR);
                    String ip = data.readString();
                    int port = data.readInt();
                    AidlCallback cb = AidlCallback.Stub.asInterface(data.readStrongBinder());
                    this.startEngine(ip, port, cb);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopEngine: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stopEngine();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_restartIM: {
                    data.enforceInterface(DESCRIPTOR);
                    String ip = data.readString();
                    int port = data.readInt();
                    AidlCallback cb = AidlCallback.Stub.asInterface(data.readStrongBinder());
                    this.restartIM(ip, port, cb);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    IMessage msg = data.readInt() != 0 ? IMessage.CREATOR.createFromParcel(data) : null;
                    int result = this.sendMessage(msg);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_mainAppDead: {
                    data.enforceInterface(DESCRIPTOR);
                    this.mainAppDead();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements AidlClient {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void startEngine(String ip, int port, AidlCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(ip);
                    data.writeInt(port);
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    remote.transact(TRANSACTION_startEngine, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopEngine() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_stopEngine, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void restartIM(String ip, int port, AidlCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(ip);
                    data.writeInt(port);
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    remote.transact(TRANSACTION_restartIM, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int sendMessage(IMessage msg) throws RemoteException {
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
                    remote.transact(TRANSACTION_sendMessage, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void mainAppDead() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_mainAppDead, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * NewIMServer 通过 AidlClient.AidlClientStub.asInterface 取接口，与 Stub.asInterface 相同
     */
    final class AidlClientStub {
        private AidlClientStub() {
        }

        public static AidlClient asInterface(IBinder obj) {
            return Stub.asInterface(obj);
        }
    }
}
