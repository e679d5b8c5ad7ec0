package com.vivo.agent.model.bean.bus;

/**
 * One bus line at the queried station as the server sends it: the line with its next bus.
 * status is "normal", "off_line" or "off_time"; times are in seconds, distances in metres.
 */
public class BusLineItem {
    private LineBean line;

    public LineBean getLine() {
        return line;
    }

    public static class LineBean {
        private String id;
        private String key_name;
        private String terminal_name;
        private String status;
        private BusBean bus;
        private StationBean station;

        public String getId() {
            return id;
        }

        public String getKey_name() {
            return key_name;
        }

        public String getTerminal_name() {
            return terminal_name;
        }

        public String getStatus() {
            return status;
        }

        public BusBean getBus() {
            return bus;
        }

        public StationBean getStation() {
            return station;
        }

        public static class BusBean {
            private Integer arrival;
            private Integer station_left;
            private Integer dis;

            public Integer getArrival() {
                return arrival;
            }

            public Integer getStation_left() {
                return station_left;
            }

            public Integer getDis() {
                return dis;
            }
        }

        public static class StationBean {
            private String name;
            private int dis;

            public String getName() {
                return name;
            }

            public int getDis() {
                return dis;
            }
        }
    }
}
