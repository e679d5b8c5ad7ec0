/*
 * Maps bracketed emoji tags such as "[微笑]" to drawable resource ids in a static table that is
 * filled once, in insertion order, when the class loads. getEmojiResId looks up one exact tag and
 * returns -1 when it is absent, while getEmojiMap hands out the same live table so callers can
 * walk every tag in that order.
 */
package com.vivo.agent.base.util.emoji;

import com.vivo.agent.base.R;

import java.util.LinkedHashMap;

/**
 * 表情资源
 */
public class EmojiResources {
    /**
     * Insertion order matters here: NlgTextUtils joins the keys in this order into one alternation
     * regex, so the put sequence below fixes the order of the alternatives.
     */
    private static LinkedHashMap<String, Integer> emojiMap = new LinkedHashMap<>();
    static {
        emojiMap.put("[八卦]", R.drawable.emoji_comic);
        emojiMap.put("[阴险]", R.drawable.emoji_smirking);
        emojiMap.put("[棒]", R.drawable.emoji_great);
        emojiMap.put("[崩溃]", R.drawable.emoji_collapse);
        emojiMap.put("[大哭]", R.drawable.emoji_crying);
        emojiMap.put("[嘚瑟]", R.drawable.emoji_happy);
        emojiMap.put("[鼓励]", R.drawable.emoji_encourage);
        emojiMap.put("[害羞]", R.drawable.emoji_shy);
        emojiMap.put("[激动]", R.drawable.emoji_excited);
        emojiMap.put("[惊讶]", R.drawable.emoji_confused);
        emojiMap.put("[哭唧唧]", R.drawable.emoji_frustrated);
        emojiMap.put("[落寞]", R.drawable.emoji_sad);
        emojiMap.put("[摸摸头]", R.drawable.emoji_touch);
        emojiMap.put("[强壮]", R.drawable.emoji_strong);
        emojiMap.put("[思考]", R.drawable.emoji_thinking);
        emojiMap.put("[调戏]", R.drawable.emoji_naughty);
        emojiMap.put("[微笑]", R.drawable.emoji_pleased);
        emojiMap.put("[委屈]", R.drawable.emoji_aggrieved);
        emojiMap.put("[无奈]", R.drawable.emoji_helpless);
        emojiMap.put("[欣慰]", R.drawable.emoji_smile);
        emojiMap.put("[拥抱]", R.drawable.emoji_hug);
        emojiMap.put("[慵懒]", R.drawable.emoji_lazy);
        emojiMap.put("[质疑]", R.drawable.emoji_doubt);
        emojiMap.put("[思索]", R.drawable.emoji_ponder);
        emojiMap.put("[困惑]", R.drawable.emoji_puzzled);
        emojiMap.put("[挑眉]", R.drawable.emoji_eyebrows);
        emojiMap.put("[研究]", R.drawable.approval_against_ask_img);
    }

    /**
     * Exact-string lookup, so the brackets are part of the key: "[微笑]" finds its drawable but "微笑"
     * yields -1. -1 is the not-found value that NlgTextUtils tests for before building a span.
     */
    public static int getEmojiResId(String s) {
        Integer resId = emojiMap.get(s);
        return resId == null ? -1:resId;
    }

    /**
     * Returns the table itself, not a copy, so a put or remove by any caller changes later lookups
     * for every user of this class.
     */
    public static LinkedHashMap<String, Integer> getEmojiMap() {
        return emojiMap;
    }
}
