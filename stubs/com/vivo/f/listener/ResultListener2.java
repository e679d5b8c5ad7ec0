// Stand-in for the vendor network-session SDK (not served); the result callback of a session.
package com.vivo.f.listener;

import com.vivo.f.model.SessionInfo2;

public interface ResultListener2 {
    void onResult(int code, SessionInfo2 info);
}
