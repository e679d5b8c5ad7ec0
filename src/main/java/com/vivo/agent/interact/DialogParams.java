package com.vivo.agent.interact;

/**
 * The arguments of one posted interaction or dialog message: the session with its data and
 * extras, or up to three listeners and values.
 */
public class DialogParams {
    public Object session;
    public Object data;
    public Object extras;
    public Object first;
    public Object second;
    public Object third;
}
