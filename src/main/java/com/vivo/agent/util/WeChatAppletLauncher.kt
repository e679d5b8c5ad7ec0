/*
 * Opens the release build of the WeChat mini program named by appletId. It builds a launch request
 * with an empty path and sends it through an IWXAPI instance created for each call. Nothing is
 * returned to the caller.
 */
package com.vivo.agent.util

import android.content.Context
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信小程序唤起工具类
 * 负责通过微信SDK打开小程序
 */
object WeChatAppletLauncher {

    /**
     * 唤起微信小程序
     *
     * @param context 上下文对象
     * @param appletId 小程序原始ID，用于标识要打开的小程序
     */
    @JvmStatic
    fun startWeChatApplet(context: Context, appletId: String) {
        LogUtils2.debug("WeChatAppletsUtils", "startWeChatApplets")
        // 创建IWXAPI实例
        val iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID")
        // 创建启动小程序的请求对象
        val req = WXLaunchMiniProgram.Req()
        // The SDK field userName carries the applet id passed in.
        req.userName = appletId
        // 可选打开路径
        req.path = ""
        // 拉起正式版小程序
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        // 发送请求到微信客户端，启动小程序
        iwxapi.sendReq(req)
    }
}
