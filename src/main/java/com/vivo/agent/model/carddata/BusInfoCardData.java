package com.vivo.agent.model.carddata;

import com.vivo.agent.model.bean.bus.BusLineItem;
import com.vivo.agent.model.bean.bus.BusPossibleStations;
import com.vivo.agent.model.bean.bus.BusStations;

import java.util.List;

/**
 * Bus route information; the jump type says how the full-screen page was reached. dataType says
 * what it holds: "bus_info" one line's stations, "bus_line_list" the lines at a station (both
 * directions), "station_select_list" the stations to pick from. executable "1" lets the picked
 * station's command run at once.
 */
public class BusInfoCardData extends BaseCardData {
    public static final int CARD_TYPE = 22;

    private int jumpType;
    private String dataType;
    private String displayText;
    private String action;
    private String executable;
    private List<BusLineItem> lines;
    private List<BusLineItem.LineBean> lineBeans;
    private List<BusLineItem.LineBean> lineReverseBeans;
    private BusStations stations;
    private BusPossibleStations possibleStations;

    public BusInfoCardData() {
        super(CARD_TYPE);
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public String getDataType() {
        return dataType;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getExecutable() {
        return executable;
    }

    public List<BusLineItem> getLines() {
        return lines;
    }

    public List<BusLineItem.LineBean> getLineBeans() {
        return lineBeans;
    }

    public List<BusLineItem.LineBean> getLineReverseBeans() {
        return lineReverseBeans;
    }

    public BusStations getStations() {
        return stations;
    }

    public BusPossibleStations getPossibleStations() {
        return possibleStations;
    }
}
