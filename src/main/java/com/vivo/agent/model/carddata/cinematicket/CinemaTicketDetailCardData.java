package com.vivo.agent.model.carddata.cinematicket;

import com.vivo.agent.model.bean.cinematicket.CinemaTicketDetailContentBean;
import com.vivo.agent.model.carddata.FlipCardDetailData;

/**
 * The detail page of a cinema ticket flip card: one movie on show.
 */
public class CinemaTicketDetailCardData extends FlipCardDetailData {
    private final CinemaTicketDetailContentBean detailContent;

    public CinemaTicketDetailCardData(CinemaTicketDetailContentBean detailContent) {
        this.detailContent = detailContent;
    }

    public CinemaTicketDetailContentBean getDetailContent() {
        return detailContent;
    }
}
