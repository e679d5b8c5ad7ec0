/*
 * Pulls parts out of URL strings, returning the input unchanged whenever the part cannot be found.
 */
package com.vivo.agent.executor.screen

import android.net.Uri
import android.text.TextUtils
import com.vivo.agent.util.LogUtils2
import java.net.URLDecoder

object UrlUtil {

    /**
     * extract host from url
     */
    fun extractHost(url: String): String {
        // Input that is empty, does not start with http, or parses with no host comes back as
        // given.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            val uri = Uri.parse(url)
            val host = uri.host
            if (host != null) {
                return host
            }
        }
        return url
    }

    fun extractSubUrl(sourceUrl: String): String {
        var subUrl = sourceUrl
        if (sourceUrl.contains("page_url=")) {
            try {
                val decodeUrl = URLDecoder.decode(sourceUrl, "UTF-8")
                LogUtils2.info("NovelUrlUtil","<getSubUrl> decodeUrl = $decodeUrl")
                val index = decodeUrl.indexOf("page_url=")
                val bookName = "&bookname"
                val bookNameIndex = decodeUrl.indexOf(bookName)
                // Takes the text between page_url= and &bookname in the decoded string, so
                // x?page_url=a%2Fb&bookname=c yields a/b; without &bookname the index is -1,
                // substring throws and the original is kept.
                subUrl = decodeUrl.substring(index + "page_url=".length, bookNameIndex)
                LogUtils2.info("NovelUrlUtil","<getSubUrl> subUrl = $subUrl")
            } catch (e: Exception) {
                // keep the original url when it cannot be decoded or cut
            }
        }
        return subUrl
    }
}
