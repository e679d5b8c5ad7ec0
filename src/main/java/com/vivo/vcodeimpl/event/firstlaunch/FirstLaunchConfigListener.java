package com.vivo.vcodeimpl.event.firstlaunch;

import java.util.ArrayList;

/**
 * Given the event ids whose first occurrence is reported as the first launch.
 */
public interface FirstLaunchConfigListener {
    void setEventList(ArrayList<String> eventList);
}
