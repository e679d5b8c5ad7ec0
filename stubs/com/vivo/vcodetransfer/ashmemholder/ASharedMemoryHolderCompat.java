// Stand-in for the vendor shared-memory holder of the event-transfer service (not served).
package com.vivo.vcodetransfer.ashmemholder;

public class ASharedMemoryHolderCompat {
    public byte[] getAshMemData() {
        return null;
    }

    public void release() {
    }
}
