/*
 * Declares an empty interface with no methods, so implementing it only tags a type.
 */
package com.vivo.agent.privacy;

public interface PrivacyMarker {
}
