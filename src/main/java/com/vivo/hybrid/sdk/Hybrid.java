/*
 * Public entry point: callers pass a request and a callback, which are handed to the shared
 * HybridManager after a check that the call runs on the main thread. The callback interfaces
 * differ only in whether results come as a message, as one file descriptor or as an array of them.
 */
package com.vivo.hybrid.sdk;

import android.content.Context;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

public class Hybrid {

  public interface HybridCallback {
  }

  public interface HybridResultCallback extends HybridCallback {

    void onResult(int resultCode, String msg);
  }

  public interface HybridFileCallback extends HybridCallback {

    void onFileResult(int resultCode, String msg, ParcelFileDescriptor pFile);
  }

  public interface HybridFilesCallback extends HybridCallback {

    void onFilesResult(int resultCode, ParcelFileDescriptor[] files);
  }

  public static void execute(Context context, HybridRequest request,
      HybridResultCallback callback) {
    // A timeout of 0 is later replaced by the request's default of 30000 ms.
    executeWithTimeout(context, request, callback, 0);
  }

  public static void executeWithTimeout(Context context, HybridRequest request,
      HybridCallback callback, long timeout) {
    if (!isMainThread()) {
      throw new RuntimeException("Hybrid.class execute() must be invoked in ui thread!");
    }
    HybridManager.getInstance().execute(context, request, callback, timeout);
  }

  static boolean isMainThread() {
    return Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
  }
}
