package com.vivo.agent.executor.screen;

import com.vivo.agent.content.model.screen.bean.ScreenTtsBean;
import com.vivo.agent.executor.screen.novel.ContentBean;

/**
 * What the content catchers (ContentCatchConnection, NovelCatcher) tell ScreenManager. ScreenManager
 * implements the abstract methods; ContentCatchConnection calls them under its own names, which
 * the default methods below pass on in the same argument order.
 */
public interface ScreenCallback {
    void onCatcherConnected();

    /** isEmpty: nothing to read; isForeign: the text is mostly not words (symbol ratio over 0.8). */
    void onContentChanged(boolean isEmpty, boolean isForeign, String pkg, boolean sameTitle);

    void onCatcherDisconnected();

    void onFindWidgetCallback(String updateType, boolean find);

    void onContentCatched(ScreenTtsBean bean, boolean find, String pkg);

    void onContentListCatched(ContentBean content, String pkg);

    void onHeadShown();

    void onTailShown();

    void onHeadHidden();

    void onTailHidden();

    /** The catch goes on (e.g. a config request started), so its time-out is cancelled. */
    void onCatchProgress();

    boolean containsArticle(String title, String url);

    boolean isFromCatcher();

    void onReportEvent(String where, boolean forImage, String isContinuous, boolean isNovel);

    default void onCatchServiceConnected() {
        onCatcherConnected();
    }

    default void onCatchServiceDisconnected() {
        onCatcherDisconnected();
    }

    default void onCatchComplete(boolean isEmpty, boolean isForeign, String pkg, boolean sameTitle) {
        onContentChanged(isEmpty, isForeign, pkg, sameTitle);
    }

    default void onQueryResult(String method, boolean succeed) {
        onFindWidgetCallback(method, succeed);
    }

    default void onContentCaught(ScreenTtsBean bean, boolean needRead, String pkg) {
        onContentCatched(bean, needRead, pkg);
    }

    default void onNovelContentCaught(ContentBean content, String pkg) {
        onContentListCatched(content, pkg);
    }

    default void onRequestConfigStart() {
        onCatchProgress();
    }

    default boolean isCurrentNovel(String title, String host) {
        return containsArticle(title, host);
    }

    default boolean canReportNovelState() {
        return isFromCatcher();
    }

    default void reportNovelState(String requestId, boolean status, String url, boolean readAuto) {
        onReportEvent(requestId, status, url, readAuto);
    }

    /** A read or next-page request that waits for the catch goes on or is dropped. */
    default void onReadResumed() {
    }

    default void onNextResumed() {
    }

    default void onReadCancelled() {
    }

    default void onNextCancelled() {
    }
}
