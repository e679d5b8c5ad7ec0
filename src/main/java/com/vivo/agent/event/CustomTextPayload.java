package com.vivo.agent.event;

import com.vivo.aisdk.net.payload.impl.TextPayload;

/**
 * A text reply the assistant makes itself (not from the server): it may have to show even when
 * text would not (must show), and may belong on a second-level card.
 */
public class CustomTextPayload extends TextPayload {
    private final boolean mustShow;
    private final boolean isSecond;

    public CustomTextPayload(String text, boolean isLast, boolean mustShow, boolean isSecond) {
        super(text, isLast, true);
        this.mustShow = mustShow;
        this.isSecond = isSecond;
    }

    public boolean isMustShow() {
        return mustShow;
    }

    public boolean getIsSecond() {
        return isSecond;
    }
}
