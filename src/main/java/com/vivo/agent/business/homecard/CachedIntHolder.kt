/*
 * Holds one nullable Int in process memory behind a getter.
 */
package com.vivo.agent.business.homecard

object CachedIntHolder {
    private var cachedValue: Int? = null

    // 获取缓存值
    fun getCachedValue(): Int? {
        return cachedValue
    }
}
