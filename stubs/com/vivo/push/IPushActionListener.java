// Stand-in for the vendor push SDK (com.vivo.push, not served): result of a push switch request.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
