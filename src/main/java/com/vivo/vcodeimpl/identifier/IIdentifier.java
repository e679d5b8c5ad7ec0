package com.vivo.vcodeimpl.identifier;

/**
 * Device ids the host app hands to the SDK; an id the app cannot give is an empty string.
 */
public interface IIdentifier {
    String getDid();

    String getVaid();

    String getAaid();

    String getOaid();

    String getAsid();

    String getEmmcid();

    String getGaid();

    String getGuid();

    String getSN();
}
