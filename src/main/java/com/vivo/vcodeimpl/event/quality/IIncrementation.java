/*
 * A callback reporting an increase by value for an int type; it must be Serializable.
 */
package com.vivo.vcodeimpl.event.quality;

import java.io.Serializable;

public interface IIncrementation extends Serializable {
    boolean onIncrease(int type, long value);
}
