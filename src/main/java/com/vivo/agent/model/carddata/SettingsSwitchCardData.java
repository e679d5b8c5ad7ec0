package com.vivo.agent.model.carddata;

/**
 * A setting switch: the setting's type (which switch), its state and the NLG said with it.
 */
public class SettingsSwitchCardData extends BaseCardData {
    public static final int CARD_TYPE = 6;

    private String nlg;
    private int type;
    private boolean on;
    private String mTitleContent;
    private boolean forceState;
    private int errorCode;
    private int mFrom = -1;
    private String mCardname;

    public SettingsSwitchCardData(String nlg, int type, boolean on) {
        super(CARD_TYPE);
        this.nlg = nlg;
        this.type = type;
        this.on = on;
    }

    public SettingsSwitchCardData(String titleContent, int type, boolean on, String nlg) {
        this(nlg, type, on);
        this.mTitleContent = titleContent;
    }

    public SettingsSwitchCardData(String nlg, int type, boolean on, int errorCode, int from) {
        this(nlg, type, on);
        this.errorCode = errorCode;
        this.mFrom = from;
    }

    protected SettingsSwitchCardData(int cardType, String nlg, int type, boolean on) {
        super(cardType);
        this.nlg = nlg;
        this.type = type;
        this.on = on;
    }

    public String getNlg() {
        return nlg;
    }

    public int getType() {
        return type;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public String getmTitleContent() {
        return mTitleContent;
    }

    public void setmTitleContent(String titleContent) {
        this.mTitleContent = titleContent;
    }

    /** A forced state is shown but cannot be switched. */
    public boolean isForceState() {
        return forceState;
    }

    public void setForceState(boolean forceState) {
        this.forceState = forceState;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getmFrom() {
        return mFrom;
    }

    public String getmCardname() {
        return mCardname;
    }

    public void setmCardname(String cardname) {
        this.mCardname = cardname;
    }
}
