package com.vivo.agent.model.carddata;

import java.util.List;
import java.util.Map;

/**
 * A choice among map places: the float window keeps itself open while it is shown. It holds the
 * places, the map app they come from, the command's slot (sent back with the choice) and whether
 * it was asked on the lock screen ("1").
 */
public class MapChooseCardData extends BaseCardData {
    public static final int CARD_TYPE = 19;

    private String packageName;
    private List<MapChooseItemData> list;
    private Map slot;
    private String screenLock = "0";
    private int currentPage;

    public MapChooseCardData() {
        super(CARD_TYPE);
    }

    public MapChooseCardData(String packageName, List<MapChooseItemData> list, Map slot, String screenLock) {
        super(CARD_TYPE);
        this.packageName = packageName;
        this.list = list;
        this.slot = slot;
        this.screenLock = screenLock;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<MapChooseItemData> getList() {
        return list;
    }

    public Map getSlot() {
        return slot;
    }

    public String getScreenLock() {
        return screenLock;
    }

    /** The car-life page last shown, restored when the card is bound again. */
    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public String toString() {
        return "MapChooseCardData{packageName=" + packageName + ", list=" + list + "}";
    }

    /** One place: its name, its distance from the user and an optional tag (e.g. a district). */
    public static class MapChooseItemData {
        private final String location;
        private final String distance;
        private final String locationTag;

        public MapChooseItemData(String location, String distance, String locationTag) {
            this.location = location;
            this.distance = distance;
            this.locationTag = locationTag;
        }

        public String getLocation() {
            return location;
        }

        public String getDistance() {
            return distance;
        }

        public String getLocationTag() {
            return locationTag;
        }

        @Override
        public String toString() {
            return location + " " + distance + " " + locationTag;
        }
    }
}
