package org.brivirel.card.api;

/**
 * Passed to the card engine, which asks the host through it to leave the keyguard; the host
 * answers with CardClient.notifyKeyguardResult.
 */
public interface KeyguardListener {
}
