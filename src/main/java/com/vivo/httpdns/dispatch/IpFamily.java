/*
 * Enum with exactly three constants, v4, v6 and both, and no fields or methods.
 */
package com.vivo.httpdns.dispatch;

public enum IpFamily {
    v4,
    v6,
    both
}
