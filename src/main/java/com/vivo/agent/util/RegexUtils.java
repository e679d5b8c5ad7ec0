/*
 * Classifies text by its characters: it measures the share of symbol characters, tests whether any
 * Latin letter, digit or CJK ideograph occurs, and filters a list down to items that contain one.
 * The word pattern is compiled lazily into a static field that both pattern users share.
 */
package com.vivo.agent.util;

import android.text.TextUtils;

import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.content.model.screen.bean.TextContentBean;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * 正则表达式规则工具类
 */
public class RegexUtils {

    private static Pattern wordPattern;

    /**
     * 计算文本中ASCII符号字符（非字母、非数字）的占比
     * @return 结果取值[0,1]
     */
    public static float getSymbolRatio(String text) {
        if(TextUtils.isEmpty(text)){
            return 0f;
        }
        String temp = text.replaceAll("([^\\x00-\\xff]|[0-9]|[A-Z]|[a-z])","");
        return temp.length() *1.0f / text.length();
    }

    // 是否含有中文、大小写、数字的判断方法（使用Pattern
    // Matcher的find方法直接搜索匹配，不需要全字符的完全匹配）
    public static boolean hasWordChars(String text) {
        if(TextUtils.isEmpty(text)){
            return false;
        }
        try {
            if (wordPattern == null) {
                wordPattern = Pattern.compile(".*[a-zA-Z0-9\\u4e00-\\u9fa5].*");
            }
            Matcher m = wordPattern.matcher(text);
            return m.find();

        } catch (Exception e) {
            AgentLog.e("RegexUtils", "error is ", e);
            return false;
        }
    }

    /**
     * 过滤符号文本
     * @param textList 原始文本数组
     * @return 含有中文、大小写字母或数字的文本
     */
    public static ArrayList<TextContentBean> filterTextWithWords(ArrayList<TextContentBean> textList) {
        if(CollectionUtils.isEmpty(textList)){
            return new ArrayList<>();
        }
        if (wordPattern == null) {
            wordPattern = Pattern.compile(".*[a-zA-Z0-9\\u4e00-\\u9fa5].*");
        }
        // Returns a new list with the matching items in their original order; the input list is
        // left as it is.
        return (ArrayList<TextContentBean>) textList.stream()
                .filter(x -> wordPattern.matcher(x.getText()).find())
                .collect(Collectors.toList());
    }
}
