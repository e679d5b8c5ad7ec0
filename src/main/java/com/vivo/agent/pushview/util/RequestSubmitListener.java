/*
 * Single-method callback interface whose implementers handle submitNewRequest calls.
 */
package com.vivo.agent.pushview.util;

public interface RequestSubmitListener {
    void submitNewRequest();
}
