package com.vivo.agent.model.carddata;

/**
 * A car key result from the car networking app: the car (name, logo, picture), what was asked
 * (operationType 0 car state, 1 mileage or power, 2 a lock/unlock in progress; voiceCode names the
 * item, e.g. 8 oil, 9 electricity, 10 mileage), the answer (resultCode 1 failed; status), the
 * readings (negative when unknown) and replyText, the JSON of reply texts (CarKeyReplayData).
 */
public class CarKeyCardData extends BaseCardData {
    public static final int CARD_TYPE = 95;

    private int operationType;
    private int voiceCode;
    private int resultCode;
    private int status;
    private String carName;
    private String carImage;
    private String manufacturerLogo;
    private String replyText;
    private double oilQuantity = -1;
    private double electricity = -1;
    private double rechargeMile = -1;
    private long updateTime;

    public CarKeyCardData() {
        super(CARD_TYPE);
    }

    public int getOperationType() {
        return operationType;
    }

    public int getVoiceCode() {
        return voiceCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCarName() {
        return carName;
    }

    public String getCarImage() {
        return carImage;
    }

    public String getManufacturerLogo() {
        return manufacturerLogo;
    }

    public String getReplyText() {
        return replyText;
    }

    public double getOilQuantity() {
        return oilQuantity;
    }

    public double getElectricity() {
        return electricity;
    }

    public double getRechargeMile() {
        return rechargeMile;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
