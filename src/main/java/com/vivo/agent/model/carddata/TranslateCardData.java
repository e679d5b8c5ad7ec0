package com.vivo.agent.model.carddata;

import com.vivo.agent.model.bean.language.ReplyBean;

/**
 * A translation result.
 */
public class TranslateCardData extends BaseCardData {
    public static final int CARD_TYPE = 44;

    private ReplyBean transBean;

    public TranslateCardData(ReplyBean transBean) {
        super(CARD_TYPE);
        this.transBean = transBean;
    }

    public ReplyBean getTransBean() {
        return transBean;
    }
}
