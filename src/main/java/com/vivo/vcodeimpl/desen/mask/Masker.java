package com.vivo.vcodeimpl.desen.mask;

/**
 * Turns a sensitive piece of text into its masked form.
 */
public abstract class Masker {
    public abstract String mask(String text);
}
