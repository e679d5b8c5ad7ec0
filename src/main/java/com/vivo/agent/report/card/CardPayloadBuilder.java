package com.vivo.agent.report.card;

import com.vivo.agent.report.ReportParams;

/**
 * {@link ReportParams.CardParams} under the name some callers use: the slots of a card that waits
 * for the user's answer.
 */
public class CardPayloadBuilder extends ReportParams.CardParams {
}
