package com.vivo.agent.network

import okhttp3.Interceptor
import okhttp3.Response

/**
 * The gateway's request signing. The tree holds no signing scheme for the screen-reading server,
 * so the request goes on as it is.
 */
class GatewaySignatureInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(chain.request())
    }
}
