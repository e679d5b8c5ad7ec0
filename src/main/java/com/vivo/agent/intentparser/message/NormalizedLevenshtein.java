package com.vivo.agent.intentparser.message;

/**
 * Similarity of two strings from their Levenshtein distance, normalised to 0..1: 1 for equal
 * strings, 0 for strings with nothing in common.
 */
public class NormalizedLevenshtein {

    public double distance(String s1, String s2) {
        if (s1 == null || s2 == null) {
            return 1.0;
        }
        int max = Math.max(s1.length(), s2.length());
        if (max == 0) {
            return 0.0;
        }
        return levenshtein(s1, s2) / (double) max;
    }

    public double similarity(String s1, String s2) {
        return 1.0 - distance(s1, s2);
    }

    private static int levenshtein(String s1, String s2) {
        int[] prev = new int[s2.length() + 1];
        int[] cur = new int[s2.length() + 1];
        for (int j = 0; j <= s2.length(); j++) {
            prev[j] = j;
        }
        for (int i = 1; i <= s1.length(); i++) {
            cur[0] = i;
            for (int j = 1; j <= s2.length(); j++) {
                int cost = s1.charAt(i - 1) == s2.charAt(j - 1) ? 0 : 1;
                cur[j] = Math.min(Math.min(cur[j - 1] + 1, prev[j] + 1), prev[j - 1] + cost);
            }
            int[] t = prev;
            prev = cur;
            cur = t;
        }
        return prev[s2.length()];
    }
}
