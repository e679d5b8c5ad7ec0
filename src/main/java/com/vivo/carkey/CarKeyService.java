/*
 * Connects a client to the car-key service in the car networking package by binding to an Android
 * service, and forwards ICarKeyKit calls to it. setListener starts a bind on the shared worker
 * thread. The connection callback then turns the binder into a proxy, stores it in the service
 * field and tells the listener onServiceReady. Disconnect, binder death and release tell the
 * listener onServiceDisconnect and then drop it, so a new listener must be set to hear about
 * readiness again. Until a proxy is stored, or after it is cleared, the forwarding methods reach
 * EmptyCarKeyKit, which only logs.
 */
package com.vivo.carkey;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.vivo.carlink.kit.impl.carlink.CarListener;
import com.vivo.carlink.kit.impl.util.HeavyWorkerThread;
import com.vivo.carlink.kit.impl.util.LogUtil;

public class CarKeyService extends CarKeyServiceBase implements IBinder.DeathRecipient {

    /**
     * Both callbacks only log and pass the work to the worker thread through
     * handleServiceConnected or onServiceLost, so listener code never runs on the thread that
     * delivers them.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            LogUtil.d("CarKeyService", "onServiceConnected");
            handleServiceConnected(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.d("CarKeyService", "onServiceDisconnected");
            onServiceLost();
        }
    };
    private Context context;
    private CarListener listener;
    /**
     * Null until a connection arrives, and null again after unbind or loss; callers read it
     * through getService, so they never see null.
     */
    private ICarKeyKit service;

    /**
     * 构造函数，构造后请立即设置监听器
     *
     * @param context 不能为空
     * @throws IllegalArgumentException 上下文为空时抛出
     */
    public CarKeyService(Context context) throws IllegalArgumentException {
        //空校验
        checkContext(context);
        //获取applicationContext，保证不会为空
        Context applicationContext = context.getApplicationContext();
        // Uses the passed context only when getApplicationContext returns null, so after the null
        // check above this field is never null.
        this.context = applicationContext != null ? applicationContext : context;
    }

    /**
     * 是否支持 Jovi 语音控车
     *
     * @return 元数据中的值，获取不到时为 0
     */
    public int getJoviVoiceCtrlVersion() {
        // Reads an int from the meta-data of the car networking package. A missing package is
        // logged and yields 0, as does a missing meta-data bundle or key.
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.vivo.car.networking",
                    PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                return applicationInfo.metaData.getInt("support_jovi_voice_ctrl_query", 0);
            }

        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("CarKeyService", "cannot get JoviCarKeyVersion", e);
        }
        return 0;
    }

    /**
     * 设置监听器
     *
     * @param listener listener 手车互联状态监听器
     */
    public synchronized void setListener(CarListener listener) {
        // Replaces any earlier listener without notifying it; the bind or readiness callback
        // happens later on the worker thread.
        this.listener = listener;
        bindAsync();
    }

    /**
     * 释放资源
     */
    public void release() {
        // The unbind is only queued, but the listener is told about the disconnect at once on the
        // calling thread and then dropped.
        unbindAsync();
        notifyListenerDisconnected();
    }

    private void unbindAsync() {
        HeavyWorkerThread.getInstance().runThread(new Runnable() {
            @Override
            public void run() {
                unbindService();
            }
        });
    }

    private void unbindService() {
        LogUtil.d("CarKeyService", "unBind");
        // Any exception from unbinding, for example when nothing is bound, is swallowed so that
        // the field below is still cleared.
        try {
            context.unbindService(serviceConnection);
        } catch (Exception e) {
        }
        service = null;
    }

    private void onServiceLost() {
        HeavyWorkerThread.getInstance().runThread(new Runnable() {
            @Override
            public void run() {
                // The proxy is cleared before the listener is notified, so calls made from inside
                // that callback already fall back to EmptyCarKeyKit.
                service = null;
                notifyListenerDisconnected();
            }
        });
    }

    /**
     * Each listener is notified at most once, because it is set to null after the callback; a
     * later loss or release then does nothing until setListener is called again.
     */
    private synchronized void notifyListenerDisconnected() {
        if (listener != null) {
            listener.onServiceDisconnect();
            listener = null;
        }
    }

    private void bindAsync() {
        HeavyWorkerThread.getInstance().runThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("CarKeyService", "doBind!");
                // Repeated setListener calls rebind only when there is no service or its binder
                // has died; otherwise the new listener hears at once that the service is ready.
                if (service == null
                        || !service.asBinder().isBinderAlive()) {
                    bindService();
                } else {
                    synchronized (CarKeyService.this) {
                        if (listener != null) {
                            listener.onServiceReady();
                        }
                    }
                }
            }
        });
    }

    private void handleServiceConnected(final IBinder binder) {
        HeavyWorkerThread.getInstance().runThread(new Runnable() {
            @Override
            public void run() {
                // 完成远程服务的绑定
                service = ICarKeyKit.CarKeyKitStub.asInterface(binder);
                // asInterface returns null only for a null binder, and in that case no readiness
                // is reported.
                if (service == null) {
                    LogUtil.d("CarKeyService", "mService is null");
                    return;
                } else {
                    LogUtil.d("CarKeyService", "try to onServiceReady");
                    // This locks the same instance that setListener and
                    // notifyListenerDisconnected lock.
                    synchronized (CarKeyService.this) {
                        if (listener != null) {
                            listener.onServiceReady();
                        }
                    }
                }
            }
        });
    }

    private void bindService() {
        // 开始绑定服务
        LogUtil.d("CarKeyService", "bind!");
        Intent intent = new Intent();
        intent.setAction("vivo.intent.action.carkey.kit.service");
        intent.setPackage("com.vivo.car.networking");
        // BIND_AUTO_CREATE starts the remote service if it is not running; the result arrives
        // later through serviceConnection.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * @see IBinder.DeathRecipient
     */
    @Override
    public void binderDied() {
        // Uses the same loss path as onServiceDisconnected: clear the proxy, then notify and drop
        // the listener.
        onServiceLost();
    }

    public void registerCallback(ICarKeyKitCallback cb) throws RemoteException {
        getService().registerCallback(cb);
    }

    public void release2() throws RemoteException {
        getService().unregisterCallback();
    }

    public void controlCar(String jsonData) throws RemoteException {
        getService().controlCar(jsonData);
    }

    public void queryCarStatus(int statusType, CarStatusCallback cb) throws RemoteException {
        getService().queryCarStatus(statusType, cb);
    }

    /**
     * Reads the field once into a local, so a clear on another thread between the null check and
     * the return cannot give null. For example, controlCar after a disconnect just logs in
     * EmptyCarKeyKit.
     */
    private ICarKeyKit getService() {
        ICarKeyKit current = service;
        return current == null ? EmptyCarKeyKit.getInstance() : current;
    }

    //空校验
    private void checkContext(Context context) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
    }

}
