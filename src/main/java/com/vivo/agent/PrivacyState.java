package com.vivo.agent;

/**
 * Whether the user still has to agree to the privacy policy before pages other than the privacy
 * dialog may open.
 */
public class PrivacyState {

    public static volatile boolean needAgree;
}
