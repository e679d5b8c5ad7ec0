package com.vivo.upgradelibrary.common.interfaces;

/**
 * Told which dialog button the user pressed; returning true consumes the click.
 */
public interface OnUpgradeButtonOnClickListener {
    boolean onUpgradeButtonClick(int button);
}
