package org.brivirel.card.api;

/**
 * Passed to the card engine, which reports its statistics through it.
 */
public interface StatisticsListener {
}
