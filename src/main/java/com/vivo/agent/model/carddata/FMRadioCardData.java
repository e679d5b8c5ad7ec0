package com.vivo.agent.model.carddata;

import java.util.List;

/**
 * A radio station's programme list played by the music app: the programmes (titles and times of
 * day "HH:mm"), the station's album picture, whether it plays, and the command (action) that
 * plays a programme.
 */
public class FMRadioCardData extends BaseCardData {
    public static final int CARD_TYPE = 93;

    private List<FMRadioItem> contentList;
    private String radioAlbumUrl;
    private boolean playing;
    private String action;

    public FMRadioCardData(String titleText, String action, List<FMRadioItem> contentList, String radioAlbumUrl) {
        super(CARD_TYPE);
        setTitleText(titleText);
        this.action = action;
        this.contentList = contentList;
        this.radioAlbumUrl = radioAlbumUrl;
    }

    public List<FMRadioItem> getContentList() {
        return contentList;
    }

    public String getRadioAlbumUrl() {
        return radioAlbumUrl;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setIsPlaying(boolean playing) {
        setPlaying(playing);
    }

    public String getAction() {
        return action;
    }

    /**
     * One programme: its id at the music app (thirdId), title and time slot; id is the station's
     * id (kept as the last played radio), latestProgramTitle the programme on air.
     */
    public static class FMRadioItem {
        private String id;
        private String latestProgramTitle;
        private String thirdId;
        private String title;
        private String startTime;
        private String endTime;

        public FMRadioItem(String thirdId, String title, String startTime, String endTime) {
            this.thirdId = thirdId;
            this.title = title;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public String getThirdId() {
            return thirdId;
        }

        public String getTitle() {
            return title;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getId() {
            return id;
        }

        public String getLatestProgramTitle() {
            return latestProgramTitle;
        }
    }
}
