package com.vivo.agent.model.carddata;

/**
 * A named switch whose changes and clicks go back to the handler that made the card.
 */
public class SettingsCommonSwitchCardData extends BaseCardData {
    public static final int CARD_TYPE = 64;

    private String nlgString;
    private String switchName;
    private boolean on;
    private CommonSwitchCardListener commonSwitchCardListener;

    public SettingsCommonSwitchCardData(String nlgString, String switchName, boolean on, CommonSwitchCardListener listener) {
        super(CARD_TYPE);
        this.nlgString = nlgString;
        this.switchName = switchName;
        this.on = on;
        this.commonSwitchCardListener = listener;
    }

    public String getNlgString() {
        return nlgString;
    }

    public String getSwitchName() {
        return switchName;
    }

    public boolean isOn() {
        return on;
    }

    public CommonSwitchCardListener getCommonSwitchCardListener() {
        return commonSwitchCardListener;
    }

    public interface CommonSwitchCardListener {
        void onSwitchChanged(boolean isChecked);

        /** A tap on the card outside the switch. */
        void onClick();

        default void onCardClick() {
            onClick();
        }
    }
}
