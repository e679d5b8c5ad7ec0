/*
 * Static helpers for the scene handlers: reading the status bar AI switch from system settings,
 * checking the installed version of the companion package that supplies scene data, and showing a
 * confirm/cancel card through the event dispatcher. The two version helpers look up the same
 * package and apply the same version code floor of 50000. One returns a flag and the other returns
 * the code as text for reporting.
 */
package com.vivo.agent.executor.scene;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.report.ReportParams;
import com.vivo.agent.model.carddata.SelectCardData;
import com.vivo.agent.util.LogUtils2;

import java.util.Map;

public class SceneUtils {

    /**
     * 状态栏AI能力是否开启
     * */
    public static boolean isStatusBarAiEnabled(Context context){
        // The setting defaults to 1 when it is absent, so a device that never wrote it counts as
        // enabled; any stored value other than 1 counts as disabled.
        if (1 == Settings.System.getInt(context.getContentResolver(), "status_bar_ai_enable", 1))
            return true;
        return false;
    }

    /**
     * 显示开关卡片，允许或取消
     */
    public  static void showSceneCard(String cmdType,String nlg,String positivTxt,String nagTxt){
        // The tracking map is built first so it can travel with the card request, and the spoken
        // NLG is requested before the card view.
        Map<String,String> trackStrategies = ReportParams.CardParams.buildCard(cmdType,
                "com.vivo.assistant", "", 0, positivTxt, nagTxt);
        EventDispatcher.getInstance().requestNlg(nlg, true);
        // SelectCardData takes the negative text before the positive text, the reverse of this
        // method's parameter order.
        SelectCardData selectCardData = new SelectCardData(nlg, nagTxt, positivTxt);
        EventDispatcher.getInstance().requestCardView(selectCardData, trackStrategies);
    }

    /**
     * com.vivo.assistant 版本是否支持
     * */
    public static boolean isAssistantVersionSupported(){
        boolean isSupport = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // leaves isSupport false.
            PackageInfo myPackageInfo = AgentApplication.getContext().getPackageManager()
                    .getPackageInfo("com.vivo.assistant", 0);
            if(myPackageInfo != null){
                LogUtils2.info("SceneUtils", "getAppVersion : versionName:" + myPackageInfo.versionName + ";versionCode:"+myPackageInfo.versionCode);
                // For example, a version code of 49999 gives false and 50000 gives true.
                if (myPackageInfo.versionCode >= 50000) {
                    isSupport = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils2.error("SceneUtils", "", e);
        }
        return isSupport;
    }


    /**
     * Returns the companion package's version code as a string, or an empty string when the
     * package is missing or its code is below 50000.
     */
    public static String getAssistantVersionCode(){
        String res = "";
        try {
            PackageInfo myPackageInfo = AgentApplication.getContext().getPackageManager()
                    .getPackageInfo("com.vivo.assistant", 0);
            if(myPackageInfo != null){
                LogUtils2.info("SceneUtils", "getAppVersion : versionName:" + myPackageInfo.versionName + ";versionCode:"+myPackageInfo.versionCode);
                if (myPackageInfo.versionCode >= 50000) {
                    res = "" + myPackageInfo.versionCode;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils2.error("SceneUtils", "", e);
        }
        return res;
    }
}
