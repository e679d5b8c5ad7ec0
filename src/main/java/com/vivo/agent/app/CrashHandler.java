/*
 * Extends the base crash handler: after the base handling of an uncaught exception, the
 * com.vivo.base.agent process sends a screen_read.exit intent command through the am service and
 * clears the stored switch, but only if that switch is on. Other processes get only the base
 * handling.
 */
package com.vivo.agent.app;

import android.text.TextUtils;

import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.base.device.DeviceInfo;
import com.vivo.agent.executor.screen.ScreenTtsSpUtil;
import com.vivo.agent.service.AmServiceManager;

public class CrashHandler extends com.vivo.agent.base.app.CrashHandler{

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        super.uncaughtException(thread, throwable);
        String process = DeviceInfo.getProcessName();
        if (TextUtils.equals("com.vivo.base.agent", process)) {
            //开启了投屏读屏，就关闭掉
            if (ScreenTtsSpUtil.checkTtsSwitch(false)) {
                // Clearing the switch after sending the command makes the next checkTtsSwitch call
                // return false, so the exit command is not sent again.
                IntentCommand intentCommand = new IntentCommand(0, 0, null, "screen_read.exit", null,
                        "com.vivo.base.agent", null, false);
                AmServiceManager.getInstance().sendIntentCommand(intentCommand);
                ScreenTtsSpUtil.setTtsSwitch(false);
            }
        }
    }


}
