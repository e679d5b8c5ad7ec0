/*
 * Lets an individual request override the connect, read and write timeouts through request headers
 * whose values are in milliseconds. A missing or empty header keeps the chain's current value,
 * which by default is the 10 seconds set in RetrofitClient. The chain with the adjusted timeouts
 * then proceeds with the same request.
 */
package com.vivo.agent.network

import android.text.TextUtils
import com.vivo.agent.base.util.LogUtils
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response

class TimeoutInterceptor: Interceptor {

    private val connectTimeoutHeader = "CONNECT-TIMEOUT"
    private val readTimeoutHeader = "READ-TIMEOUT"
    private val writeTimeoutHeader = "WRITE-TIMEOUT"

    override fun intercept(chain: Interceptor.Chain): Response {
        var connectTimeout = chain.connectTimeoutMillis()
        var readTimeout = chain.readTimeoutMillis()
        var writeTimeout = chain.writeTimeoutMillis()
        val request = chain.request()
        val newConnectTimeout = request.header(connectTimeoutHeader)
        val newReadTimeout = request.header(readTimeoutHeader)
        val newWriteTimeout = request.header(writeTimeoutHeader)
        // Values are parsed with toInt, so a non-numeric header throws NumberFormatException. For
        // example, READ-TIMEOUT: 30000 gives a 30-second read timeout while the other two stay at
        // 10000 ms.
        if (!TextUtils.isEmpty(newConnectTimeout)) {
            connectTimeout = newConnectTimeout!!.toInt()
        }
        if (!TextUtils.isEmpty(newReadTimeout)) {
            readTimeout = newReadTimeout!!.toInt()
        }
        if (!TextUtils.isEmpty(newWriteTimeout)) {
            writeTimeout = newWriteTimeout!!.toInt()
        }
        LogUtils.debug(
            "TimeoutInterceptor",
            "connectTimeout = " + connectTimeout + ", readTimeout = " + readTimeout + ", writeTimeout = " + writeTimeout
        )
        // The headers are not removed, so they are still sent along with the request.
        return chain.withConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
            .withReadTimeout(readTimeout, TimeUnit.MILLISECONDS)
            .withWriteTimeout(writeTimeout, TimeUnit.MILLISECONDS).proceed(request)
    }
}
