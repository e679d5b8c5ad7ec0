/*
 * Runs requests against the platform service in another process. It binds on demand, queues
 * requests until connected, registers a binder callback, sends each request as JSON and routes the
 * result or a failure code to the caller's callback on the main thread. execute validates the
 * request, records it in the in-flight set and the callback map, then queues it or sends it
 * depending on the bind state. A request finishes once, when executeCallback removes it from both
 * collections, whether by result, timeout or error.
 */
package com.vivo.hybrid.sdk;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.vivo.hybrid.aidl.HybridClient;
import com.vivo.hybrid.aidl.HybridServer;
import com.vivo.hybrid.sdk.Hybrid.HybridCallback;
import com.vivo.hybrid.sdk.Hybrid.HybridFileCallback;
import com.vivo.hybrid.sdk.Hybrid.HybridFilesCallback;
import com.vivo.hybrid.sdk.Hybrid.HybridResultCallback;

import vivo.util.VLog;

class HybridManager {

  /**
   * Milliseconds to wait for onServiceConnected before the bind is treated as failed.
   */
  private static final long REQUEST_BIND_SERVICE = 3000;

  private static HybridManager sInstance;

  private Context mContext;
  private HybridServer mHybridServer;
  private ServiceConnection mServiceConnection;
  private Handler mMainHandler;
  private Handler mDelayHandler;
  private String mProcessName;

  /**
   * 0:default; 1: binding; 2: success
   */
  private int mBindStatus = 0;
  /**
   * Requests accepted while not bound; they are sent in order on connection, or all failed by
   * onBindFailed.
   */
  private List<HybridRequest> mWaitExecuteQueue = new ArrayList<>();
  /**
   * Requests still in flight: checkBeforeExecute rejects a request equal to one of these with -5,
   * and executeCallback removes it on completion so it can be sent again.
   */
  private Set<HybridRequest> mRequestSet = Collections.synchronizedSet(new HashSet<HybridRequest>());
  /**
   * Keyed by request equality (id, key, client package), so a request rebuilt from the server's
   * JSON finds the caller's callback.
   */
  private Map<HybridRequest, HybridCallback> mRequestCallback =
      Collections.synchronizedMap(new HashMap<HybridRequest, HybridCallback>());

  private HybridManager() {
  }

  static synchronized HybridManager getInstance() {
    if (sInstance == null) {
      sInstance = new HybridManager();
    }
    return sInstance;
  }

  /**
   * initHandlers must run before attachCallback, which reads mContext for the client package. A
   * failed check reports the code straight to the callback on the calling thread and records
   * nothing.
   */
  void execute(Context context, HybridRequest request, HybridCallback callback, long timeout) {
    int errCode = checkBeforeExecute(context, request);
    if (errCode != 0) {
      VLog.e("SDK.HybridManager", "execute check failed! resultCode = " + errCode);
      dispatchCallback(callback, errCode, null, null);
      return;
    }

    initHandlers(context);
    attachCallback(request, callback, timeout);

    // Both the unbound state 0 and the binding state 1 queue the request; connectToServer only
    // starts a new bind from state 0.
    if (mBindStatus != 2) {
      mWaitExecuteQueue.add(request);
      connectToServer();
    } else {
      executeRequest(request);
    }
  }

  private void executeRequest(HybridRequest request) {
    VLog.i("SDK.HybridManager", "execute request = " + request);
    int resultCode = 0;
    // The code is -7 when no server proxy exists and -8 when the remote call failed; either way
    // the request is finished through notifyFailure.
    if (mHybridServer == null) {
      resultCode = -7;
      VLog.e("SDK.HybridManager", "execute request failed! mHybridServer = " + mHybridServer);
    } else if (!executeRemote(request)) {
      resultCode = -8;
    }

    if (resultCode != 0) {
      notifyFailure(request, resultCode, null);
    }
  }

  private boolean executeRemote(HybridRequest request) {
    VLog.d("SDK.HybridManager", "executeRemote()");
    //register client to server
    if ("registerClient".equals(request.getRequestKey())) {
      // The register request takes the same path as normal requests but calls register instead of
      // dispatchRequest, and no timeout is armed for it.
      try {
        // generateClientId caches its value, so registration and every later dispatch carry the
        // same id.
        mHybridServer.register(generateClientId(), new HybridClient.HybridClientStub() {
          // Runs on a binder thread: the request is rebuilt from JSON and matched by equals to the
          // stored callback, and its timeout is cancelled before the result is delivered.
          @Override
          public void notifyStringResult(String requestStr, int resultCode, String msg) {
            HybridRequest request = HybridRequest.fromJsonString(requestStr);
            if (request == null) {
              VLog.e("SDK.HybridManager", "callback data exception, requestJson = " + requestStr);
              return;
            }
            cancelTimeout(request);
            notifyFailure(request, resultCode, msg);
          }

          @Override
          public void notifyBundleResult(String requestStr, int resultCode, Bundle result) {
            HybridRequest request = HybridRequest.fromJsonString(requestStr);
            if (request == null) {
              VLog.e("SDK.HybridManager", "callback data exception, requestJson = " + requestStr);
              return;
            }
            cancelTimeout(request);
            // Bundle results keep the server's result code and carry no message string;
            // dispatchCallback takes what it needs from the bundle.
            executeCallback(request, resultCode, null, result);
          }
        }, 102050);
        return true;
      } catch (RemoteException e) {
        VLog.e("SDK.HybridManager", "executeRemote exception: ", e);
        return false;
      }
    }

    // The timeout is armed before sending, so cancelTimeout from a fast reply cannot run before
    // the message exists; a failed send cancels it again.
    scheduleTimeout(request);
    try {
      mHybridServer.dispatchRequest(generateClientId(), request.toJsonString());
      return true;
    } catch (RemoteException e) {
      VLog.e("SDK.HybridManager", "executeRemote exception: ", e);
      cancelTimeout(request);
    }
    return false;
  }

  private void notifyFailure(HybridRequest request, int errorCode, String msg) {
    executeCallback(request, errorCode, msg, null);
  }

  private void executeCallback(final HybridRequest request, final int resultCode,
      final String msg, final Bundle bundle) {
    // Removing the request from the map and the set makes completion happen once: a later timeout
    // or late result finds no callback and only logs. Delivery is posted to the main handler
    // because results arrive on binder threads.
    final HybridCallback callback = mRequestCallback.remove(request);
    mRequestSet.remove(request);
    VLog.i("SDK.HybridManager",
        "executeCallback, request = " + request + ", responseCode = " + resultCode + ", callback = "
            + callback);
    if (callback != null) {
      mMainHandler.post(new Runnable() {
        @Override
        public void run() {
          dispatchCallback(callback, resultCode, msg, bundle);
        }
      });
    }
  }

  private void dispatchCallback(HybridCallback callback, int resultCode, String msg,
      Bundle bundle) {
    // Delivery depends on the callback type: a file callback reads the descriptor and message from
    // the bundle, a files callback casts each Parcelable in the array, and a missing bundle or
    // array yields nulls.
    if (callback != null) {
      if (callback instanceof HybridResultCallback) {
        ((HybridResultCallback)callback).onResult(resultCode, msg);
      } else if (callback instanceof HybridFileCallback) {
        if (bundle != null) {
          ParcelFileDescriptor pFile = bundle.getParcelable("parcel_file_desc");
          String resultMsg = bundle.getString("response_params");
          ((HybridFileCallback)callback).onFileResult(resultCode, resultMsg, pFile);
        } else {
          ((HybridFileCallback)callback).onFileResult(resultCode, null, null);
        }
      } else if (callback instanceof HybridFilesCallback) {
        if (bundle != null) {
          Parcelable[] parcelables = bundle.getParcelableArray("parcel_file_descs");
          if (parcelables != null) {
            int len = parcelables.length;
            ParcelFileDescriptor[] pFiles = new ParcelFileDescriptor[len];
            for (int i = 0; i < len; i++) {
              pFiles[i] = (ParcelFileDescriptor)parcelables[i];
            }
            ((HybridFilesCallback)callback).onFilesResult(resultCode, pFiles);
          } else {
            ((HybridFilesCallback)callback).onFilesResult(resultCode, null);
          }
        } else {
          ((HybridFilesCallback)callback).onFilesResult(resultCode, null);
        }

      }
    } else {
      VLog.w("SDK.HybridManager", "Callback is null.");
    }
  }

  /**
   * The message code is the request id, so cancelTimeout can remove it by id. For example, request
   * id 3 with timeout 0 posts message 3 to fire after 30000 ms.
   */
  private void scheduleTimeout(HybridRequest request) {
    Message message = mDelayHandler.obtainMessage(request.getId());
    message.obj = request;
    mDelayHandler.sendMessageDelayed(message, request.getTimeout());
  }

  private void cancelTimeout(HybridRequest request) {
    // Removes every pending message whose code equals this request's id.
    mDelayHandler.removeMessages(request.getId());
  }

  private void initHandlers(Context context) {
    // Runs only once; later calls keep the first context and the first handlers.
    if (mContext != null) {
      return;
    }

    // The application context is kept instead of the caller's, falling back to the given context
    // if it is null.
    mContext = context.getApplicationContext();
    if (mContext == null) {
      mContext = context;
    }
    mMainHandler = new Handler(mContext.getMainLooper());
    mDelayHandler = new Handler(mContext.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        // A fired timeout finishes the request with -1; if a result already arrived,
        // executeCallback finds no callback and nothing is delivered.
        if (msg.obj instanceof HybridRequest) {
          HybridRequest request = (HybridRequest)msg.obj;
          notifyFailure(request, -1, null);
        }
      }
    };
  }

  private void attachCallback(HybridRequest request, HybridCallback callback, long timeout) {
    // The package and timeout are set before the request enters the set, because hashCode uses the
    // client package; setting it afterwards would change the hash of a stored key.
    request.setClientPkg(mContext.getPackageName());
    request.setTimeout(timeout);
    mRequestSet.add(request);

    if (callback != null) {
      mRequestCallback.put(request, callback);
    }
  }

  /**
   * Returns 0 to proceed, -6 for a null context, -4 for a missing request or an empty key, and -5
   * when an equal request is still in flight.
   */
  private int checkBeforeExecute(Context context, HybridRequest request) {
    if (context == null) {
      return -6;
    }
    if (request == null || TextUtils.isEmpty(request.getRequestKey())) {
      return -4;
    }
    if (mRequestSet.contains(request)) {
      return -5;
    }
    return 0;
  }

  private void connectToServer() {
    if (mServiceConnection == null) {
      // Created once and reused for every later bind.
      mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
          mBindStatus = 2;
          mHybridServer = HybridServer.HybridServerStub.asInterface(iBinder);
          VLog.i("SDK.HybridManager",
              "onServiceConnected -- mHybridServer = " + String.valueOf(mHybridServer));
          // Registration is sent before the queued requests, and because register is a blocking
          // call it completes before any queued dispatch goes out.
          HybridRequest registerRequest = new HybridRequest("registerClient");
          registerRequest.setClientPkg(mContext.getPackageName());
          executeRequest(registerRequest);

          int size = mWaitExecuteQueue.size();
          for (int i = 0; i < size; i++) {
            HybridRequest request = mWaitExecuteQueue.get(i);
            executeRequest(request);
          }
          // Cleared only after every entry was sent; each one then finishes by its own result,
          // timeout or failure.
          mWaitExecuteQueue.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
          VLog.i("SDK.HybridManager", "onServiceDisconnected");
          // Dropping the proxy and returning to state 0 makes the next execute queue its request
          // and bind again.
          mHybridServer = null;
          mBindStatus = 0;
        }
      };
    }

    VLog.i("SDK.HybridManager", "connectToServer -- mBindStatus = " + mBindStatus);
    // Only state 0 starts a bind, so repeated executes during binding do not bind twice.
    if (mBindStatus == 0) {
      mBindStatus = 1;
      Intent intent = new Intent("com.vivo.hybrid.main.BindHybrid");
      intent.setPackage("com.vivo.hybrid");
      boolean bindService = mContext
          .bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE
              | Context.BIND_IMPORTANT);
      VLog.i("SDK.HybridManager", "connectToServer -- bindService = " + bindService);
      if (!bindService) {
        mBindStatus = 0;
        onBindFailed();
      } else {
        // If onServiceConnected has not moved the state to 2 within 3000 ms, the bind is treated
        // as failed. A connection that arrives later still sets state 2 and sends whatever is
        // queued at that moment.
        mMainHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (mBindStatus == 1) {
              mBindStatus = 0;
              onBindFailed();
            }
          }
        }, REQUEST_BIND_SERVICE);
      }
    }
  }

  private void onBindFailed() {
    VLog.e("SDK.HybridManager", "Bind service failed.");
    // The platform package's version code picks the failure code: -3 when it is above 0, and -2
    // when getHybridPlatformInfo found no package and left it at 0.
    HybridPlatformInfo info = getHybridPlatformInfo(mContext);
    int versionCode = info.getVersionCode();
    int size = mWaitExecuteQueue.size();
    for (int i = 0; i < size; i++) {
      notifyFailure(mWaitExecuteQueue.get(i), versionCode > 0 ? -3 : -2, null);
    }
    mWaitExecuteQueue.clear();
  }

  /**
   * Computed once and cached: this process's name, found by pid, plus "@" and a random UUID.
   */
  private String generateClientId() {
    if (!TextUtils.isEmpty(mProcessName)) {
      return mProcessName;
    }

    int pid = android.os.Process.myPid();
    ActivityManager mActivityManager = (ActivityManager)mContext
        .getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager
        .getRunningAppProcesses();
    if (runningAppProcesses != null) {
      for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
        if (info.pid == pid) {
          mProcessName = info.processName;
          break;
        }
      }
    } else {
      VLog.e("SDK.HybridManager", "Null of ActivityManager.getRunningAppProcesses()");
    }
    // The random UUID makes the id differ between process runs even when the process name is the
    // same.
    mProcessName += "@" + UUID.randomUUID().toString();
    return mProcessName;
  }

  HybridPlatformInfo getHybridPlatformInfo(Context context) {
    // Ensures mContext is set, since this can be called before any execute.
    initHandlers(context);
    HybridPlatformInfo info = new HybridPlatformInfo();

    PackageInfo packageInfo = null;
    PackageManager pm = mContext.getPackageManager();
    if (pm != null) {
      try {
        packageInfo = pm
            .getPackageInfo("com.vivo.hybrid", PackageManager.GET_META_DATA);
      } catch (PackageManager.NameNotFoundException e) {
        VLog.e("SDK.HybridManager", "getHybridPlatformInfo -- NameNotFoundException: ", e);
      }
    } else {
      VLog.e("SDK.HybridManager", "Null of PackageManager.");
    }

    // When the package is absent the fields keep their defaults (version code 0, null names); the
    // platform values come from the application meta-data.
    if (packageInfo != null) {
      info.setVersionName(packageInfo.versionName);
      info.setVersionCode(packageInfo.versionCode);
      Bundle metaData = packageInfo.applicationInfo.metaData;
      if (metaData != null) {
        Object oPlatformVersion = metaData.get("platformVersion");
        Object oPlatformName = metaData.get("platformVersionName");
        if (oPlatformVersion != null) {
          info.setPlatformVersion(Integer.valueOf(oPlatformVersion.toString()));
        }
        if (oPlatformName != null) {
          info.setPlatformVersionName(oPlatformName.toString());
        }
      }
    } else {
      VLog.e("SDK.HybridManager", "Null of PackageInfo.");
    }
    return info;
  }

}
