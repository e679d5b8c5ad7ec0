package com.vivo.agent.report;

/**
 * A card data listener that can be passed between processes: the CardDataNotifier binder
 * interface, with its Stub to implement.
 */
public interface CardDataChangeListener extends CardDataNotifier {

    abstract class Stub extends CardDataNotifier.CardDataChangeListener
            implements com.vivo.agent.report.CardDataChangeListener {
    }
}
