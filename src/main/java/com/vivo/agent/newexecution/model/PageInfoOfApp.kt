package com.vivo.agent.newexecution.model

/**
 * One page of an app as read from the assets pageinfo/<pkg>.page.json: the page shows when the
 * front activity is activity (if given) and every entry of features is on screen, as a view id or
 * a text. minV and maxV bound the app versions it holds for (0: no bound).
 */
data class PageInfoOfApp(
    val pageId: String?,
    val activity: String?,
    val features: List<String>?,
    val minV: Int = 0,
    val maxV: Int = 0
)
