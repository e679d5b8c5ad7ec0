package com.vivo.agent.model.carddata;

/**
 * A setting value that was chosen (for example the screen lock time).
 */
public class SettingsSelectedCardData extends BaseCardData {
    public static final int CARD_TYPE = 82;

    private String nlgText;
    private String locktime;
    private String intent;
    private int type;

    public SettingsSelectedCardData(String nlgText, String locktime, int type) {
        super(CARD_TYPE);
        this.nlgText = nlgText;
        this.locktime = locktime;
        this.type = type;
    }

    public SettingsSelectedCardData(String nlgText, String locktime, String sessionId, String intent, int type) {
        this(nlgText, locktime, type);
        setSessionId(sessionId);
        this.intent = intent;
    }

    public String getNlgText() {
        return nlgText;
    }

    public String getLocktime() {
        return locktime;
    }

    public String getIntent() {
        return intent;
    }

    public int getType() {
        return type;
    }
}
