/*
 * Finds email-like substrings and pairs each one's position with its masked form. The pattern
 * wants letters, digits, underscores or hyphens, then '@', then a domain of the same characters
 * with at least one dot-separated label.
 */
package com.vivo.vcodeimpl.desen.rule;

import com.vivo.vcodeimpl.desen.SensitiveText;
import com.vivo.vcodeimpl.desen.mask.Masker;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailRule extends DesenRule {

    public EmailRule(Masker mask) {
        super(mask);
    }

    @Override
    protected List<SensitiveText.Match> findMatches(String text) {
        Pattern emailPattern = Pattern.compile("([a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+)".trim());
        Matcher emailMatcher = emailPattern.matcher(text);
        List<SensitiveText.Match> matches = new ArrayList<>();
        while (emailMatcher.find()) {
            String found = emailMatcher.group();
            matches.add(new SensitiveText.Match(
                    emailMatcher.start(),
                    emailMatcher.end(),
                    mask.mask(found)
            ));
        }
        return matches;
    }

    @Override
    public int getPriority() {
        return 200;
    }

}
