package com.vivo.agent.model.bean.bus;

import java.util.List;

/**
 * The stations a spoken station name may mean, for the user to pick by number.
 */
public class BusPossibleStations {
    private List<StationsBean> stations;

    public List<StationsBean> getStations() {
        return stations;
    }

    public static class StationsBean {
        private String name;
        private int dis;
        private String district;

        public String getName() {
            return name;
        }

        public int getDis() {
            return dis;
        }

        public String getDistrict() {
            return district;
        }
    }
}
