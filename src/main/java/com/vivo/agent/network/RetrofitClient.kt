/*
 * Builds one process-wide Retrofit client for the screen-reading backend and hands out API proxies
 * from it. The first getInstance call constructs RetrofitClient, and its init builds Retrofit with
 * Gson bodies, RxJava2 call adapters and an OkHttp client that has 10-second timeouts and two
 * interceptors. createService then delegates to that Retrofit.
 */
package com.vivo.agent.network

import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient {

    companion object {
        /**
         * Set only by createRetrofit, which runs from init, so it is assigned once the single
         * instance that getInstance returns has been constructed.
         */
        private lateinit var mRetrofit: Retrofit

        // 使用 lazy 实现单例模式
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RetrofitClient()
        }

        fun getInstance() = instanceLazy.value
    }

    init {
        // 在初始化时创建 Retrofit 实例
        createRetrofit()
    }

    /**
     * 创建Retrofit实例
     * @return Retrofit
     */
    private fun createRetrofit(): Retrofit {
        mRetrofit =  Retrofit.Builder()
            .baseUrl(
                System.getProperty("screen.reading.url", "https://screen-reading.example/")!!
            )
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(createHttpClient())
            .build()
        return mRetrofit
    }

    /**
     * 通用配置
     */
    private fun createHttpClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .cache(null)
            .addInterceptor(GatewaySignatureInterceptor())
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .addInterceptor(TimeoutInterceptor())
            .build()
    }

    /**
     * 创建接口实例
     */
    fun <T> createService(clazz: Class<T>): T{
        return mRetrofit.create(clazz)
    }
}
