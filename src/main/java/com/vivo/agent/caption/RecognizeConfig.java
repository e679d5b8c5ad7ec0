/*
 * Mutable holder for two mode values, one for the online SDK and one for recognition, each
 * starting at MODE_DEFAULT; toString formats both for logs.
 */
package com.vivo.agent.caption;

public class RecognizeConfig{

    /**
     * These constants are public static and not final, so any code may reassign them.
     */
    public static int MODE_DEFAULT = RecognizeConfig.MODE_ONE;
    public static int MODE_ONE = 1;
    public static int MODE_TWO = 2;
    public static int MODE_INITTING = RecognizeConfig.MODE_ONE;
    public static int MODE_INIT = RecognizeConfig.MODE_TWO;


    private int onlineSdk = RecognizeConfig.MODE_DEFAULT;

    private int recognize = RecognizeConfig.MODE_DEFAULT;

    public int getOnlineSdk() {
        return onlineSdk;
    }

    public void setOnlineSdk(int onlineSdk) {
        this.onlineSdk = onlineSdk;
    }

    public int getRecognize() {
        return recognize;
    }

    public void setRecognize(int recognize) {
        this.recognize = recognize;
    }


    @Override
    public String toString() {
        return "online sdk :"+ onlineSdk
                + ", recognize: " + recognize;
    }

}
