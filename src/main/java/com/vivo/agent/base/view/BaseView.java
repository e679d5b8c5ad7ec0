/*
 * Declares an empty interface with no methods that view classes can implement.
 */
package com.vivo.agent.base.view;

public interface BaseView {

}
