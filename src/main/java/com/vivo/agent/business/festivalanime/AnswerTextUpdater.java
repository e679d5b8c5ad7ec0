package com.vivo.agent.business.festivalanime;

/**
 * The festival page's bridge ("PushViewApp") under the name the web view manager uses; it is the
 * festival bridge itself.
 */
public class AnswerTextUpdater extends FestivalJsBridge {
}
