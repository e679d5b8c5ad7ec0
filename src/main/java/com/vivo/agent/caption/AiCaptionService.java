/*
 * Process-wide entry point that forwards caption show/hide and shutdown requests to
 * CaptionLauncher, passing the application context it captures when the single instance is built.
 */
package com.vivo.agent.caption;

import android.app.Application;

import com.vivo.agent.app.AgentApplication;

public class AiCaptionService {

    /**
     * 获取单例对象
     * @return
     */
    public static AiCaptionService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private AiCaptionService() {
    }

    /**
     * Loaded only when getInstance first runs, so the instance and its application lookup are
     * created lazily and exactly once by class initialization.
     */
    private static final class InstanceHolder {
        static AiCaptionService INSTANCE = new AiCaptionService();
    }

    /**
     * agent进程的上下文
     */
    private Application application = null;

    /**
     * 初始化
     */
    {
        application = AgentApplication.getApplication2();
    }

    /**
     * 设置字幕状态
     * @param lang 字幕语言码值，具体值定义参考com.vivo.agent.caption.setting.CaptionColorStyle
     * @param isShow 是否显示字幕
     */
    public void setCaptionState(int lang, boolean isShow) {
        CaptionLauncher.setCaptionState(application, lang, isShow);
    }

    /**
     * 关闭字幕功能
     */
    public void releaseCaption() {
        CaptionLauncher.closeCaption(application);
    }
}
