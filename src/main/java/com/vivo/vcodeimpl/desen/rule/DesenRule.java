/*
 * Base for rules that find sensitive substrings and mark them on a SensitiveText. desensitize()
 * walks a snapshot of the text's segments and asks the subclass's findMatches() for matches inside
 * each segment's own text. It then shifts each match by the segment offset into whole-text
 * positions and passes it to SensitiveText.mark(). Subclasses build each replacement with the
 * Masker given at construction.
 */
package com.vivo.vcodeimpl.desen.rule;

import android.text.TextUtils;

import com.vivo.vcodeimpl.desen.SensitiveText;
import com.vivo.vcodeimpl.desen.mask.Masker;

import java.util.ArrayList;
import java.util.List;

public abstract class DesenRule {

    protected Masker mask;

    public DesenRule(Masker mask) {
        this.mask = mask;
    }

    /**
     * 规则的优先级
     * @return 规则的优先级数值
     */
    public abstract int getPriority();

    /**
     * 查找是否存在匹配
     * @param text 文本内容
     * @return 对应的匹配对象
     */
    protected abstract List<SensitiveText.Match> findMatches(String text);

    /**
     * 在SensitiveText上标记敏感场景信息
     * @param sensitiveText 待脱敏SensitiveText
     */
    public void desensitize(SensitiveText sensitiveText) {
        if (sensitiveText == null) {
            return;
        }
        List<SensitiveText.Segment> segments = sensitiveText.getSegments();
        if (segments == null || segments.size() == 0) {
            return;
        }
        // Iterating a copy means any change mark() makes to the live segment list during the loop
        // does not alter which segments are visited.
        List<SensitiveText.Segment> tmp = new ArrayList<>(segments);
        for (SensitiveText.Segment segment : tmp) {
            if (segment == null || TextUtils.isEmpty(segment.text)) {
                continue;
            }
            List<SensitiveText.Match> matches = findMatches(segment.text);
            if (matches == null || matches.size() == 0) {
                continue;
            }
            for (SensitiveText.Match match : matches) {
                if (match != null) {
                    // Match positions are relative to the segment, so a match at 3..19 in a
                    // segment with offset 10 is marked at 13..29.
                    sensitiveText.mark(
                            match.start + segment.offset,
                            match.end + segment.offset,
                            match.replacement
                    );
                }
            }
        }
    }

}
