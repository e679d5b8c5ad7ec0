package com.vivo.agent.report;

/**
 * {@link ReportParams.CardParams} under the name some callers use.
 */
public class CardParams extends ReportParams.CardParams {
}
