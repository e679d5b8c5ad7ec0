/*
 * Turns bracketed emoji tags inside reply text into inline image spans, or strips the known tags
 * out of the text. getEmojiSpannable scans with a generic bracket pattern and keeps only the
 * matches EmojiResources has a drawable for. filterEmoji builds one alternation regex from every
 * key of the EmojiResources map the first time it finds the map non-empty, and caches it in a
 * static field for all later calls.
 */
package com.vivo.agent.base.util.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.util.LogUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 过滤文本表情utils
 */
public class NlgTextUtils {

    /**
     * Matches "[" followed by one or more CJK ideographs or word characters and then "]", e.g.
     * "[微笑]" or "[abc]". Unknown tags also match here and are dropped by the resource lookup.
     */
    private static Pattern emojiPattern  = Pattern.compile("\\[([\u4e00-\u9fa5\\w])+\\]");
    /**
     * Lazily built regex cache. It stays null while the emoji map is empty, so the build is
     * retried on each call until keys exist. Keys added to the map after it is built are not
     * picked up.
     */
    private static String filterRegex = null;

    /**
     * 文本设置emoji span
     */
    public static Spannable getEmojiSpannable(Context context, String text, int textSize) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        Matcher matcher = emojiPattern.matcher(text);
        SpannableString spannableString = new SpannableString(text);
        while (matcher.find()){
            String value = matcher.group();

            int resId = EmojiResources.getEmojiResId(value);
            if (resId != -1){
                int start = matcher.start();
                // The icon edge is 1.3 times the text size using integer division: textSize 40
                // gives 40*13/10 = 52 px, and textSize 15 gives 195/10 = 19 px.
                int lineHight = 13;
                // The span covers the whole tag, brackets included, so those characters are drawn
                // as the image. Exclusive-exclusive means text inserted at either edge is not
                // drawn under the span.
                spannableString.setSpan(createEmojiSpan(resId,context, textSize * lineHight / 10),
                        start,start + value.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * text过滤emoji
     */
    public static String filterEmoji(String text) {
        if (TextUtils.isEmpty(text)){
            return text;
        }
        if (filterRegex == null) {
            StringBuffer filterStr = new StringBuffer();
            LinkedHashMap<String, Integer> emojiMap = EmojiResources.getEmojiMap();
            if (!CollectionUtils.isEmpty(emojiMap)) {
                Set<String> keySet = emojiMap.keySet();
                Iterator<String> iterator = keySet.iterator();
                while (iterator.hasNext()) {
                    // Each key begins with "[", which would open a regex character class, so it is
                    // escaped; a lone "]" needs no escape. Two keys give "\[八卦]|\[阴险]".
                    filterStr.append("\\");
                    filterStr.append(iterator.next());
                    if (iterator.hasNext()) {
                        filterStr.append("|");
                    }
                }
                filterRegex = filterStr.toString();
                LogUtils.debug("TAG", "filterEmojiStr: " + filterRegex);
            }
        }

        // With no regex built (empty map), the text is returned unchanged.
        if (!TextUtils.isEmpty(filterRegex)) {
            text = text.replaceAll(filterRegex, "");
        }
        LogUtils.debug("EmojiSpanUtil", "filterEmojiStr: text" + text);
        return text;
    }

    /**
     * ImageSpan sizes itself from the drawable's bounds, so the drawable is set to a square
     * emojiSize on each side before wrapping.
     */
    private static ImageSpan createEmojiSpan(int resId, Context context, int emojiSize){
        Drawable drawable = context.getResources().getDrawable(resId);
        drawable.setBounds(0,0, emojiSize, emojiSize);
        return new ImageSpan(drawable);
    }
}
