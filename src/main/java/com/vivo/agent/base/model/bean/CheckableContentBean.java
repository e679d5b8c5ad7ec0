package com.vivo.agent.base.model.bean;

/**
 * A list row that shows a text and is checked while its check flag equals its checked value.
 */
public interface CheckableContentBean {

    String getContent();

    /** The row's check flag. */
    String getIsChecked();

    /** The flag value that means "checked". */
    String getCheckedValue();
}
