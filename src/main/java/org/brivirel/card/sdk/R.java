package org.brivirel.card.sdk;

/**
 * R file of this module
 */
public final class R {

  private R() {
  }

  public static final class string {

    public static final int hap_card_sdk_app_name = 2131690566;

    private string() {
    }

  }
}
