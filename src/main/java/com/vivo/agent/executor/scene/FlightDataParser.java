/*
 * Turns a flight-information JSON string into a tree of inner-class objects: a SceneTrainItem
 * holding a return code and an ItemData, whose flights each carry a list of AirportData. parse
 * fills the private fields directly, which the enclosing class is allowed to do. The classes
 * themselves expose only read-only getters and a toString for logging. Fields that are absent or
 * JSON null keep their Java defaults, null for strings and 0 for ints. parse never throws: errors
 * are logged, and whatever was filled before the error is returned.
 */
package com.vivo.agent.executor.scene;

import com.vivo.agent.util.LogUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlightDataParser {
    private final String tag = "FightDataAnaUtils";

    /**
     * Top-level result of parse. retcode stays 0 when the input has none, and data stays null when
     * parsing fails before the data object is read. Like the other inner classes it is non-static,
     * so each instance is bound to the parser that created it.
     */
    public class SceneTrainItem {
        private int retcode;
        private ItemData data;

        public int getRetcode() {
            return retcode;
        }

        public ItemData getData() {
            return data;
        }

        @Override
        public String toString() {
            return "SceneTrainItem{" +
                    "retcode=" + retcode +
                    ", data=" + data +
                    '}';
        }
    }

    /**
     * cmdType and flights are public fields, unlike the private fields of the other classes.
     * flights is null rather than empty whenever parse fails before the whole list is finished.
     */
    public class ItemData {
        public int cmdType;
        public List<FlightData> flights;

        public List<FlightData> getFlights() {
            return flights;
        }

        @Override
        public String toString() {
            return "ItemData{" +
                    "cmd_type=" + cmdType +
                    ", flights=" + flights +
                    '}';
        }
    }

    /**
     * One flight entry. Fly time and end city have no getters and appear only through toString.
     */
    public class FlightData {
        private String flightDate;
        private String flightStartTime;
        private String company;
        private String flightStatus;
        private String flightNo;
        private String flyTime;
        private String startCity;
        private String endCity;
        /**
         * Read with getInt, so a non-numeric value aborts the whole flight list, not just this
         * flight.
         */
        private int ticketStatus;
        private List<AirportData> airports;

        public String getFlightDate() {
            return flightDate;
        }

        public String getFlightStartTime() {
            return flightStartTime;
        }

        public String getCompany() {
            return company;
        }

        public String getFlightStatus() {
            return flightStatus;
        }

        public String getFlightNo() {
            return flightNo;
        }

        public String getStartCity() {
            return startCity;
        }

        public List<AirportData> getAirports() {
            return airports;
        }

        public int getTicketStatus() {
            return ticketStatus;
        }

        @Override
        public String toString() {
            return "FlightsData{" +
                    "flight_date='" + flightDate + '\'' +
                    ", flight_start_time='" + flightStartTime + '\'' +
                    ", company='" + company + '\'' +
                    ", flight_status='" + flightStatus + '\'' +
                    ", flight_no='" + flightNo + '\'' +
                    ", fly_time='" + flyTime + '\'' +
                    ", start_city='" + startCity + '\'' +
                    ", end_city='" + endCity + '\'' +
                    ", ticket_status=" + ticketStatus +
                    ", airports=" + airports +
                    '}';
        }
    }

    /**
     * One airport of a flight. Only gate and check desk have getters; the other fields are visible
     * only via toString. Times, coordinates and the time zone are all kept as strings.
     */
    public class AirportData {

        private String baggage;
        private String cityName;
        private String departTime;
        private String arriveTime;
        private String terminal;
        private String gate;
        private String exit;
        private String airportName;
        private String airportCode;
        private String longitude;
        private String latitude;
        private String checkDesk;
        private String arrCityTimeZone;

        public String getGate() {
            return gate;
        }

        public String getCheckDesk() {
            return checkDesk;
        }

        @Override
        public String toString() {
            return "AirportsData{" +
                    "baggage='" + baggage + '\'' +
                    ", city_name='" + cityName + '\'' +
                    ", depart_time=" + departTime +
                    ", arrive_time='" + arriveTime + '\'' +
                    ", terminal='" + terminal + '\'' +
                    ", gate='" + gate + '\'' +
                    ", exit='" + exit + '\'' +
                    ", airport_name='" + airportName + '\'' +
                    ", airport_code='" + airportCode + '\'' +
                    ", longitude='" + longitude + '\'' +
                    ", latitude='" + latitude + '\'' +
                    ", chkdesk='" + checkDesk + '\'' +
                    ", arr_city_time_zone='" + arrCityTimeZone + '\'' +
                    '}';
        }
    }

    /**
     * 返回格式封装
     */
    public FlightDataParser.SceneTrainItem parse(String json) {
        //返回格式封装
        FlightDataParser.SceneTrainItem sceneTrainItem = new FlightDataParser.SceneTrainItem();
        // The outer try covers the whole parse. A malformed string, a missing "data" object or a
        // non-integer retcode ends parsing here, and the partly filled item is still logged and
        // returned.
        try {
            JSONObject jsonObject = new JSONObject(json);
            //retcode
            if (!jsonObject.isNull("retcode")) {
                sceneTrainItem.retcode = jsonObject.getInt("retcode");
            }
            // Not guarded by isNull: getJSONObject throws when "data" is missing or is not an
            // object, so such input returns an item with only retcode set.
            JSONObject jsonObjectData = jsonObject.getJSONObject("data");
            ItemData dataItem = new ItemData();
            //cmd_type
            if (!jsonObjectData.isNull("cmd_type")) {
                dataItem.cmdType = jsonObjectData.getInt("cmd_type");
            }
            //解析航班入口
            sceneTrainItem.data = dataItem;
            // data is attached before the flights are read. So when "flights" is missing or any
            // flight fails, the result still has data with cmdType set and flights null. Example:
            // {"retcode":0,"data":{"cmd_type":3}} gives retcode 0, cmdType 3 and flights null.
            JSONArray jsonArrayFlights = jsonObjectData.getJSONArray("flights");
            // The list is assigned to dataItem only after every flight has parsed. A single bad
            // flight therefore discards all of them rather than keeping the ones read before it.
            List<FlightData> flightsDataList = new ArrayList<>();
            for (int i = 0, len = jsonArrayFlights.length(); i < len; i++) {
                FlightData flightsData = new FlightData();
                JSONObject flightJsonObject = jsonArrayFlights.getJSONObject(i);
                //flight_date
                if (!flightJsonObject.isNull("flight_date")) {
                    // getString converts non-string values such as numbers to their text form, so
                    // these string fields accept them as well.
                    flightsData.flightDate = flightJsonObject.getString("flight_date");
                }
                //flight_start_time
                if (!flightJsonObject.isNull("flight_start_time")) {
                    flightsData.flightStartTime = flightJsonObject.getString("flight_start_time");
                }
                //company
                if (!flightJsonObject.isNull("company")) {
                    flightsData.company = flightJsonObject.getString("company");
                }
                //flight_status
                if (!flightJsonObject.isNull("flight_status")) {
                    flightsData.flightStatus = flightJsonObject.getString("flight_status");
                }
                //flight_no
                if (!flightJsonObject.isNull("flight_no")) {
                    flightsData.flightNo = flightJsonObject.getString("flight_no");
                }
                //fly_time
                if (!flightJsonObject.isNull("fly_time")) {
                    flightsData.flyTime = flightJsonObject.getString("fly_time");
                }
                //start_city
                if (!flightJsonObject.isNull("start_city")) {
                    flightsData.startCity = flightJsonObject.getString("start_city");
                }
                //end_city
                if (!flightJsonObject.isNull("end_city")) {
                    flightsData.endCity = flightJsonObject.getString("end_city");
                }
                //ticket_status
                if (!flightJsonObject.isNull("ticket_status")) {
                    flightsData.ticketStatus = flightJsonObject.getInt("ticket_status");
                }
                //解析Airport
                JSONArray airportJsonArray = flightJsonObject.getJSONArray("airports");
                List<AirportData> airportsDataList = new ArrayList<>();
                for (int j = 0, airlen = airportJsonArray.length(); j < airlen; j++) {
                    AirportData airportsData = new AirportData();
                    // getJSONObject sits outside the inner try, so a non-object array element also
                    // aborts the flight list instead of being skipped.
                    JSONObject itemJsonObject = airportJsonArray.getJSONObject(j);
                    // a bad field stops reading this airport, but the airport is still kept
                    try {
                        //baggage
                        if (!itemJsonObject.isNull("baggage")) {
                            airportsData.baggage = itemJsonObject.getString("baggage");
                        }
                        //city_name
                        if (!itemJsonObject.isNull("city_name")) {
                            airportsData.cityName = itemJsonObject.getString("city_name");
                        }
                        //depart_time
                        if (!itemJsonObject.isNull("depart_time")) {
                            airportsData.departTime = itemJsonObject.getString("depart_time");
                        }
                        //arrive_time
                        if (!itemJsonObject.isNull("arrive_time")) {
                            airportsData.arriveTime = itemJsonObject.getString("arrive_time");
                        }
                        //terminal
                        if (!itemJsonObject.isNull("terminal")) {
                            airportsData.terminal = itemJsonObject.getString("terminal");
                        }
                        //exit
                        if (!itemJsonObject.isNull("exit")) {
                            airportsData.exit = itemJsonObject.getString("exit");
                        }
                        //gate
                        if (!itemJsonObject.isNull("gate")) {
                            airportsData.gate = itemJsonObject.getString("gate");
                        }
                        //airport_name
                        if (!itemJsonObject.isNull("airport_name")) {
                            airportsData.airportName = itemJsonObject.getString("airport_name");
                        }
                        //airport_code
                        if (!itemJsonObject.isNull("airport_code")) {
                            airportsData.airportCode = itemJsonObject.getString("airport_code");
                        }
                        //longitude
                        if (!itemJsonObject.isNull("longitude")) {
                            airportsData.longitude = itemJsonObject.getString("longitude");
                        }
                        //latitude
                        if (!itemJsonObject.isNull("latitude")) {
                            airportsData.latitude = itemJsonObject.getString("latitude");
                        }
                        //chkdesk
                        if (!itemJsonObject.isNull("chkdesk")) {
                            airportsData.checkDesk = itemJsonObject.getString("chkdesk");
                        }
                        //arr_city_time_zone
                        if (!itemJsonObject.isNull("arr_city_time_zone")) {
                            airportsData.arrCityTimeZone = itemJsonObject.getString("arr_city_time_zone");
                        }
                    } catch (Exception e) {
                    }
                    // Each array element therefore yields exactly one entry. If a field fails, for
                    // example terminal, then terminal and every field read after it in the order
                    // above stay null.
                    airportsDataList.add(airportsData);
                }
                flightsData.airports = airportsDataList;
                flightsDataList.add(flightsData);
            }
            dataItem.flights = flightsDataList;
        } catch (Exception ee) {
            // The exception is only logged; the item built so far is still returned below and is
            // never null.
            LogUtils2.error(tag, "", ee);
        }
        // toString recurses through ItemData, FlightData and AirportData, so the whole parsed tree
        // lands in the info log.
        LogUtils2.info(tag, "" + sceneTrainItem.toString());
        return sceneTrainItem;
    }
}
