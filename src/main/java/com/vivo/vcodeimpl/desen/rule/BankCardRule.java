package com.vivo.vcodeimpl.desen.rule;

import com.vivo.vcodeimpl.desen.SensitiveText;
import com.vivo.vcodeimpl.desen.mask.Masker;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BankCardRule extends DesenRule {

    public BankCardRule(Masker mask) {
        super(mask);
    }

    @Override
    protected List<SensitiveText.Match> findMatches(String text) {
        // The 16-digit alternative is tried first. A 19-digit run therefore yields one 16-digit
        // match, and its last three digits stay unmarked.
        Pattern bankCardPattern = Pattern.compile("((\\d{16}|\\d{19}))".trim());
        Matcher bankCardMatcher = bankCardPattern.matcher(text.trim());
        List<SensitiveText.Match> matches = new ArrayList<>();
        // Each match is masked on its own, and the replacement is stored with its start and end in
        // the trimmed text.
        while (bankCardMatcher.find()) {
            String found = bankCardMatcher.group();
            matches.add(new SensitiveText.Match(
                    bankCardMatcher.start(),
                    bankCardMatcher.end(),
                    mask.mask(found)
            ));
        }
        return matches;
    }

    @Override
    public int getPriority() {
        return 500;
    }

}
