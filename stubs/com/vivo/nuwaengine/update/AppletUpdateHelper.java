// Stand-in for the vendor card engine's update helper (not served); content updates go nowhere.
package com.vivo.nuwaengine.update;

public class AppletUpdateHelper {
    public void applyUpdateForCard(String jsonContent) {
    }
}
