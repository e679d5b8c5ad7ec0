// Stand-in for the vendor event-transfer service binder (not served); the service is absent here,
// so no binder is ever turned into an interface.
package com.vivo.vcodetransfer;

import android.os.IBinder;

public final class EventTransferNative {
    private EventTransferNative() {
    }

    public static IEventTransfer asInterface(IBinder binder) {
        return null;
    }
}
