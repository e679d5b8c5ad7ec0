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
        // The 19-digit alternative is tried first, so a 19-digit run yields one 19-digit match
        // and no digits stay unmarked.
        Pattern bankCardPattern = Pattern.compile("((\\d{19}|\\d{16}))".trim());
        Matcher bankCardMatcher = bankCardPattern.matcher(text);
        List<SensitiveText.Match> matches = new ArrayList<>();
        // Each match is masked on its own, and the replacement is stored with its start and end in
        // the text.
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
