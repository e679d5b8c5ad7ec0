// Stand-in for the vendor analytics SDK event (not served).
package com.vivo.analytics.single;

import java.util.Map;

public class SingleEvent {
    public SingleEvent(String eventId, String startTime, String duration, Map<String, String> params) {
    }
}
