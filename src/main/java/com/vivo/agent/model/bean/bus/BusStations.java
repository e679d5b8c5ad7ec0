package com.vivo.agent.model.bean.bus;

import java.util.List;

/**
 * One bus line through the queried station, both directions (line and line_direc), as the server
 * sends it: the stations in order, the queried station, the station closest to the user and the
 * coming buses. Numbers count from 1; times are in seconds, distances in metres.
 */
public class BusStations {
    private LineBean line;
    private LineBean line_direc;

    public LineBean getLine() {
        return line;
    }

    public LineBean getLine_direc() {
        return line_direc;
    }

    public static class LineBean {
        private String id;
        private String key_name;
        private String front_name;
        private String terminal_name;
        private String status;
        private StationBean station;
        private StationBean closest_station;
        private List<String> stations;
        private List<BusesBean> buses;

        public String getId() {
            return id;
        }

        public String getKey_name() {
            return key_name;
        }

        public String getFront_name() {
            return front_name;
        }

        public String getTerminal_name() {
            return terminal_name;
        }

        public String getStatus() {
            return status;
        }

        public StationBean getStation() {
            return station;
        }

        public StationBean getClosest_station() {
            return closest_station;
        }

        public List<String> getStations() {
            return stations;
        }

        public List<BusesBean> getBuses() {
            return buses;
        }

        public static class StationBean {
            private String name;
            private Integer dis;
            private int num;

            public String getName() {
                return name;
            }

            public Integer getDis() {
                return dis;
            }

            public int getNum() {
                return num;
            }
        }

        public static class BusesBean {
            private int arrival;
            private int station_left;
            private int dis;

            public int getArrival() {
                return arrival;
            }

            public int getStation_left() {
                return station_left;
            }

            public int getDis() {
                return dis;
            }
        }
    }
}
