package org.brivirel.card.api;

import android.view.View;

/**
 * A card made by the card engine: its view, and messages both ways between the host and the card.
 */
public interface Card {
    View getView();

    void sendMessage(int code, String data);

    void setMessageCallback(CardMessageCallback callback);

    void destroy();
}
