package com.vivo.vcodeimpl.desen;

import java.util.ArrayList;
import java.util.List;

/**
 * A text being desensitized. Rules mark ranges of it with their replacements; the still unmarked
 * parts are its segments, where later rules look for more. getResult gives the text with every
 * marked range replaced.
 */
public class SensitiveText {
    /** An unmarked part of the text and where it starts. */
    public static class Segment {
        public final String text;
        public final int offset;

        public Segment(String text, int offset) {
            this.text = text;
            this.offset = offset;
        }
    }

    /** A range a rule found, in the text it searched, with its replacement. */
    public static class Match {
        public final int start;
        public final int end;
        public final String replacement;

        public Match(int start, int end, String replacement) {
            this.start = start;
            this.end = end;
            this.replacement = replacement;
        }
    }

    private static class Mark {
        final int start;
        final int end;
        final String replacement;

        Mark(int start, int end, String replacement) {
            this.start = start;
            this.end = end;
            this.replacement = replacement;
        }
    }

    private final String text;
    private final List<Mark> marks = new ArrayList<>();

    public SensitiveText(String text) {
        this.text = text == null ? "" : text;
    }

    /** Marks [start, end) unless it overlaps a range already marked. */
    public void mark(int start, int end, String replacement) {
        if (start < 0 || end > text.length() || start >= end) {
            return;
        }
        for (Mark m : marks) {
            if (start < m.end && m.start < end) {
                return;
            }
        }
        int i = 0;
        while (i < marks.size() && marks.get(i).start < start) {
            i++;
        }
        marks.add(i, new Mark(start, end, replacement));
    }

    public List<Segment> getSegments() {
        List<Segment> segments = new ArrayList<>();
        int pos = 0;
        for (Mark m : marks) {
            if (m.start > pos) {
                segments.add(new Segment(text.substring(pos, m.start), pos));
            }
            pos = m.end;
        }
        if (pos < text.length()) {
            segments.add(new Segment(text.substring(pos), pos));
        }
        return segments;
    }

    public String getResult() {
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        for (Mark m : marks) {
            sb.append(text, pos, m.start).append(m.replacement);
            pos = m.end;
        }
        sb.append(text.substring(pos));
        return sb.toString();
    }
}
