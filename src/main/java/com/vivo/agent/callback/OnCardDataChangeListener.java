package com.vivo.agent.callback;

import com.vivo.agent.report.CardDataNotifier;

/**
 * Told when the speech side produces new card data: the CardDataNotifier binder interface, with
 * its Stub to implement.
 */
public interface OnCardDataChangeListener extends CardDataNotifier {

    abstract class Stub extends CardDataNotifier.CardDataChangeListener
            implements OnCardDataChangeListener {
    }
}
