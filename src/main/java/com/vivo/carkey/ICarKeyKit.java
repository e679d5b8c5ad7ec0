/*
 * Defines the car-key Binder interface and its hand-written Binder glue under the descriptor
 * "com.vivo.carkey.kit.ICarKeyKit". CarKeyKitStub is the service side: onTransact reads the
 * arguments for each transaction code from the incoming Parcel, calls the matching abstract method
 * and writes the reply. CarKeyKitProxy is the client side: each method writes the interface token
 * and its arguments, transacts synchronously with its code, then reads the exception marker and
 * any result. Codes run from 1 for registerCallback to 10 for setNewVersionHasExposed, and proxy
 * and stub must agree on code, argument order and types.
 */
package com.vivo.carkey;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 爱车；爱车信息设置接口
 */
public interface ICarKeyKit extends IInterface {

    /**
     * 注册手机APP的回调
     *
     * @param callback 回调
     */
    void registerCallback(com.vivo.carkey.ICarKeyKitCallback callback) throws RemoteException;

    /**
     * 清理注册的回调
     */
    void unregisterCallback() throws RemoteException;

    /**
     * 控制车辆
     *
     * @param jsonData 控制数据
     */
    void controlCar(String jsonData) throws RemoteException;

    /**
     * 查询相应状态
     *
     * @param statusType 查询类型
     * @param callback   结果回调
     */
    void queryCarStatus(int statusType, com.vivo.carkey.CarStatusCallback callback) throws RemoteException;

    /**
     * 获取车机驾驶数据上周统计数据
     */
    String getLastWeekDrivingStatistic(String pkgName) throws RemoteException;

    /**
     * 获取显示卡片数据
     */
    String getCarCardBeanJson(String pkgName) throws RemoteException;

    /**
     * 添加车辆状态发生变化的监听者
     */
    void registerCarStateChangeListener(String pkgName, ICarStateChangeListener listener) throws RemoteException;

    /**
     * 删除车辆状态发生变化的监听者
     */
    void unregisterCarStateChangeListener(String pkgName) throws RemoteException;

    /**
     * 是否需要发布的新版本呈现，比如显示小红点等
     * @param pkgName 应用包名
     * @return true 发布新版本 false 不发布新版本
     */
    boolean isNewVersionNeedExpose(String pkgName) throws RemoteException;

    /**
     * 发布新版本APP已经呈现
     * @param pkgName 应用包名
     */
    void setNewVersionHasExposed(String pkgName) throws RemoteException;

    public abstract class CarKeyKitStub
            extends Binder
            implements ICarKeyKit {
        public CarKeyKitStub() {
            // Attaches this object under the descriptor, so queryLocalInterface on it returns the
            // object itself and asInterface can skip the proxy within one process.
            attachInterface(this, "com.vivo.carkey.kit.ICarKeyKit");
        }

        /**
         * Returns null for a null binder. If the binder holds a local object attached under the
         * descriptor, that object is returned. Otherwise the result is a proxy that marshals every
         * call across processes.
         */
        public static ICarKeyKit asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.vivo.carkey.kit.ICarKeyKit");
            if ((localInterface != null) && ((localInterface instanceof ICarKeyKit))) {
                return (ICarKeyKit) localInterface;
            }
            return new CarKeyKitProxy(binder);
        }

        /**
         * The stub is itself the Binder, so it returns itself; the proxy instead returns the
         * remote binder it wraps.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case reads fields in exactly the order the proxy wrote them, after enforceInterface
         * rejects a parcel whose token is not this descriptor. Codes without a case go to Binder's
         * own handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                // Calls without a result still write the no-exception marker, which the proxy's
                // readException consumes before it returns.
                case 10:
                    data.enforceInterface("com.vivo.carkey.kit.ICarKeyKit");
                    setNewVersionHasExposed(data.readString());
                    reply.writeNoException();
                    return true;
                case 9:
                    data.enforceInterface("com.vivo.carkey.kit.ICarKeyKit");
                    boolean result = isNewVersionNeedExpose(data.readString());
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false; the proxy reads
                    // any non-zero value as true.
                    reply.writeInt(result ? 1:0);
                    return true;
                case 8:
                    data.enforceInterface("com.vivo.carkey.kit.ICarKeyKit");
                    unregisterCarStateChangeListener(data.readString());
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("com.vivo.carkey.kit.ICarKeyKit");
                    // The package name is read first and the listener binder second, matching the
                    // proxy's write order. A null binder becomes a null listener because
                    // asInterface returns null for it.
                    registerCarStateChangeListener(data.readString(),
                            ICarStateChangeListener.CarStateChangeListenerStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("com.vivo.carkey.kit.ICarKeyKit");
                    String cardBean = getCarCardBeanJson(data.readString());
                    reply.writeNoException();
                    reply.writeString(cardBean);
                    return true;
                case 5:
                    data.enforceInterface("com.vivo.carkey.kit.ICarKeyKit");
                    String drivingStatistic = getLastWeekDrivingStatistic(data.readString());
                    reply.writeNoException();
                    reply.writeString(drivingStatistic);
                    return true;
                case 4:
                    data.enforceInterface("com.vivo.carkey.kit.ICarKeyKit");
                    // The int comes before the binder. The binder is used directly when it is a
                    // local object attached under the callback descriptor, and is otherwise
                    // wrapped in a proxy.
                    queryCarStatus(data.readInt(), CarStatusCallback.CarStatusCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.vivo.carkey.kit.ICarKeyKit");
                    controlCar(data.readString());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.vivo.carkey.kit.ICarKeyKit");
                    unregisterCallback();
                    reply.writeNoException();
                    return true;
                case 1:
                    data.enforceInterface("com.vivo.carkey.kit.ICarKeyKit");
                    // The callback arrives as a binder and is wrapped by asInterface; a null
                    // binder passes null through.
                    registerCallback(ICarKeyKitCallback.CarKeyKitCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // This case has no body, so control leaves the switch, the descriptor string is
                // written as the reply and true is returned.
                case 1598968902:
            }
            reply.writeString("com.vivo.carkey.kit.ICarKeyKit");
            return true;
        }

        private static class CarKeyKitProxy
                implements ICarKeyKit {
            /**
             * The remote binder that every call is sent through; asBinder returns it.
             */
            private IBinder binder;

            CarKeyKitProxy(IBinder remote) {
                binder = remote;
            }

            public IBinder asBinder() {
                return binder;
            }

            public void controlCar(String jsonData)
                    throws RemoteException {
                // Both parcels come from a pool and are returned in finally, even when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.carkey.kit.ICarKeyKit");
                    data.writeString(jsonData);
                    // Flags of 0 make the call wait for the reply; readException then rethrows any
                    // exception the service side wrote into it.
                    binder.transact(3, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getLastWeekDrivingStatistic(String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.carkey.kit.ICarKeyKit");
                    data.writeString(pkgName);
                    binder.transact(5, data, reply, 0);
                    reply.readException();
                    // The string follows the exception marker, matching writeNoException and then
                    // writeString in case 5.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getCarCardBeanJson(String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.carkey.kit.ICarKeyKit");
                    data.writeString(pkgName);
                    binder.transact(6, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 添加车辆状态发生变化的监听者
             *
             * @param pkgName  包名
             * @param listener 监听对象
             */
            @Override
            public void registerCarStateChangeListener(String pkgName, ICarStateChangeListener listener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.carkey.kit.ICarKeyKit");
                    data.writeString(pkgName);
                    // A null listener is sent as a null binder instead of being dereferenced.
                    data.writeStrongBinder(listener == null ? null : listener.asBinder());
                    binder.transact(7, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 删除车辆状态发生变化的监听者
             *
             * @param pkgName 包名
             */
            @Override
            public void unregisterCarStateChangeListener(String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.carkey.kit.ICarKeyKit");
                    data.writeString(pkgName);
                    binder.transact(8, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 是否需要发布的新版本呈现，比如显示小红点等
             *
             * @param pkgName 应用包名
             * @return 需要则为true，不需要则为false
             */
            @Override
            public boolean isNewVersionNeedExpose(String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.carkey.kit.ICarKeyKit");
                    data.writeString(pkgName);
                    binder.transact(9, data, reply, 0);
                    reply.readException();
                    // Any non-zero int reads as true, matching the 1 or 0 that case 9 writes.
                    return 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 发布新版本APP已经呈现
             *
             * @param pkgName 应用包名
             */
            @Override
            public void setNewVersionHasExposed(String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.carkey.kit.ICarKeyKit");
                    data.writeString(pkgName);
                    binder.transact(10, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void queryCarStatus(int statusType, CarStatusCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.carkey.kit.ICarKeyKit");
                    // The int goes first and the binder second, the order in which case 4 reads
                    // them.
                    data.writeInt(statusType);
                    IBinder callbackBinder = null;
                    if (callback != null) {
                        callbackBinder = callback.asBinder();
                    }
                    data.writeStrongBinder(callbackBinder);
                    binder.transact(4, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerCallback(ICarKeyKitCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.carkey.kit.ICarKeyKit");
                    IBinder callbackBinder = null;
                    if (callback != null) {
                        callbackBinder = callback.asBinder();
                    }
                    data.writeStrongBinder(callbackBinder);
                    binder.transact(1, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterCallback()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.vivo.carkey.kit.ICarKeyKit");
                    // No arguments follow the interface token, and case 2 reads none.
                    binder.transact(2, data, reply, 0);
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
