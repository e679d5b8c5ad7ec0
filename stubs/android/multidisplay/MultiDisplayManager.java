// Stand-in for the vendor framework's android.multidisplay.MultiDisplayManager (not served): the
// dual-screen service that tells which display has focus; here the main display always has it.
package android.multidisplay;

public class MultiDisplayManager {

    public interface FocusDisplayListener {
        void onFocusDisplayChanged(int displayId);
    }

    public int getFocusedDisplayId() {
        return 0;
    }

    public void registerFocusDisplayListener(FocusDisplayListener listener) {
    }

    public void unregisterFocusDisplayListener(FocusDisplayListener listener) {
    }
}
