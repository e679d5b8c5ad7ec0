package com.vivo.agent.content.model;

/**
 * Answer to a request for the command checked for the earphone quick command.
 */
public interface ITwsCheckedCommand {
    void loadSuccess(String command);

    void loadFail();
}
