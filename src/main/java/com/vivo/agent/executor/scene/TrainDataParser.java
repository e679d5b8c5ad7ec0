/*
 * Parses the train JSON returned by the companion package into a TrainResult holding retcode,
 * cmd_type and a list of trains, each with its stations. parseTrainData fills the result step by
 * step inside one try block, so an error partway leaves whatever was already set and is only
 * logged. For example, a missing data object leaves the retcode that was read but a null data. The
 * nested classes are inner classes, so their instances are created through a parser instance.
 */
package com.vivo.agent.executor.scene;

import com.vivo.agent.util.LogUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainDataParser {
    private final String tag = "TrainDataAnaUtils";

    public TrainDataParser() {
    }

    public TrainResult parseTrainData(String trainString) {
        TrainResult trainResult = new TrainResult();
        try {
            //逐一解析
            JSONObject itemObject = new JSONObject(trainString);
            // retcode, data, cmd_type and trains are required: getInt, getJSONObject and
            // getJSONArray throw when they are missing, ending the parse there. A retcode that
            // cannot be read stays 0, which the handler treats as a search failure.
            trainResult.retcode = itemObject.getInt("retcode");

            //ITEM的值
            JSONObject cardJsonObj = itemObject.getJSONObject("data");
            TrainCommandData itemData = new TrainCommandData();
            itemData.cmdType = cardJsonObj.getInt("cmd_type");
            // data is attached before the trains are read, so a failure in the train array leaves
            // data with a null trains list; the handler's get(0) then throws and yields the
            // no-info tip.
            trainResult.data = itemData;

            JSONArray array = cardJsonObj.getJSONArray("trains");

            //行程信息
            List<TrainData> trainDataList = new ArrayList<TrainData>();
            for (int i = 0; i < array.length(); i++) {

                TrainData trainsData = new TrainData();

                JSONObject objectData = array.getJSONObject(i);
                // Each train field is optional: an absent or JSON-null key leaves the Java
                // default, null for strings and 0 for ticketStatus.
                if (!objectData.isNull("start_station")) {
                    trainsData.startStation = objectData.getString("start_station");
                }
                if (!objectData.isNull("end_station")) {
                    trainsData.endStation = objectData.getString("end_station");
                }
                if (!objectData.isNull("trip_no")) {
                    trainsData.tripNo = objectData.getString("trip_no");
                }
                if (!objectData.isNull("trip_date")) {
                    trainsData.tripDate = objectData.getString("trip_date");
                }
                if (!objectData.isNull("trip_start_time")) {
                    trainsData.tripStartTime = objectData.getString("trip_start_time");
                }
                if (!objectData.isNull("seat_number")) {
                    trainsData.seatNumber = objectData.getString("seat_number");
                }
                if (!objectData.isNull("ticket_status")) {
                    trainsData.ticketStatus = objectData.getInt("ticket_status");
                }
                // stations is required for every train, and a missing array aborts the whole parse
                // rather than just this train.
                JSONArray localArray = objectData.getJSONArray("stations");
                List<StationData> locaDatalist = new ArrayList<StationData>();
                for (int j = 0; j < localArray.length(); j++) {
                    StationData locaData = new StationData();
                    JSONObject localObject = localArray.getJSONObject(j);

                    // Station fields are read under their own catch, so a bad value keeps the
                    // fields already read and the station is still added.
                    try {
                        if (!localObject.isNull("name")) {
                            locaData.name = localObject.getString("name");
                        }
                        if (!localObject.isNull("arrive_time")) {
                            locaData.arriveTime = localObject.getString("arrive_time");
                        }
                        if (!localObject.isNull("depart_time")) {
                            locaData.departTime = localObject.getString("depart_time");
                        }
                        if (!localObject.isNull("stop_time")) {
                            locaData.stopTime = localObject.getString("stop_time");
                        }
                    } catch (Exception e) {

                    }
                    locaDatalist.add(locaData);
                }
                trainsData.stations = locaDatalist;
                trainDataList.add(trainsData);
            }
            itemData.trains = trainDataList;
        } catch (Exception e) {
            LogUtils2.error(tag, "", e);
        }
        LogUtils2.info(tag, "" + trainResult.toString());
        return trainResult;
    }

    /**
     * 火车票信息封装
     */
    public class TrainResult {
        /**
         * Stays 0 when the JSON has no readable retcode.
         */
        private int retcode;
        private TrainCommandData data;

        public int getRetcode() {
            return retcode;
        }

        public TrainCommandData getData() {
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
     * 火车票ITEM
     */
    public class TrainCommandData {
        public int cmdType;
        public List<TrainData> trains;

        public List<TrainData> getTrains() {
            return trains;
        }

        @Override
        public String toString() {
            return "ItemData{" +
                    "cmd_type=" + cmdType +
                    ", trains=" + trains +
                    '}';
        }
    }


    public class TrainData {
        public String tripDate;
        /**
         * The handler parses this as epoch milliseconds for the departure countdown.
         */
        private String tripStartTime;
        public String tripNo;//车次号
        public String startStation;
        public String endStation;
        public String seatNumber;
        /**
         * The handler compares this with 4 and answers with the refund tip on a match.
         */
        public int ticketStatus;
        public List<StationData> stations;

        public String getTripDate() {
            return tripDate;
        }

        public String getTripStartTime() {
            return tripStartTime;
        }

        public String getTripNo() {
            return tripNo;
        }

        public String getSeatNumber() {
            return seatNumber;
        }

        public int getTicketStatus() {
            return ticketStatus;
        }

        @Override
        public String toString() {
            return "TrainsData{" +
                    "trip_date='" + tripDate + '\'' +
                    ", trip_start_time='" + tripStartTime + '\'' +
                    ", trip_no='" + tripNo + '\'' +
                    ", start_station='" + startStation + '\'' +
                    ", end_station='" + endStation + '\'' +
                    ", seat_number='" + seatNumber + '\'' +
                    ", ticket_status=" + ticketStatus +
                    ", stations=" + stations +
                    '}';
        }
    }

    public class StationData {
        public String name;
        public String arriveTime;
        public String departTime;
        public String stopTime;

        @Override
        public String toString() {
            return "LocaData{" +
                    "name='" + name + '\'' +
                    ", arrive_time='" + arriveTime + '\'' +
                    ", depart_time='" + departTime + '\'' +
                    ", stop_time='" + stopTime + '\'' +
                    '}';
        }
    }
}
