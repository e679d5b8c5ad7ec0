/*
 * A predicate over a raw parameter map, checked before a volume strategy applies.
 */
package com.vivo.agent.service.audio;

import java.util.Map;

public interface AudioCondition {
    boolean condition(Map params);
}
