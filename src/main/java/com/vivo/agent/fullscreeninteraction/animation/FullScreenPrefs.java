/*
 * Opens the private SharedPreferences file "full_screen_interaction_sp" from the application
 * context on each call.
 */
package com.vivo.agent.fullscreeninteraction.animation;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.agent.app.AgentApplication;

public class FullScreenPrefs {
    public static SharedPreferences getPrefs(){
        return AgentApplication.getContext().getSharedPreferences("full_screen_interaction_sp", Context.MODE_PRIVATE);
    }
}
