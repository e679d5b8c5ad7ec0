package com.vivo.agent.model.carddata;

/**
 * The song the music app plays (or is asked to play): title, singer, the song's URI, whether it
 * plays, and the list it comes from (listType "program", "album"...; op_type 0 play, 1 search).
 */
public class MusicCardData extends BaseCardData {
    public static final int CARD_TYPE = 91;

    private String song;
    private String singer;
    private String url;
    private boolean isPlaying;
    private boolean preShow;
    private String listType;
    private String songlist;
    private int op_type;
    private String nlgText;
    private String action;

    public MusicCardData(String song, String singer, String url, boolean isPlaying) {
        super(CARD_TYPE);
        this.song = song;
        this.singer = singer;
        this.url = url;
        this.isPlaying = isPlaying;
    }

    public String getSong() {
        return song;
    }

    public void setSong(String song) {
        this.song = song;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    /** True while the card is shown before the music app has answered. */
    public boolean isPreShow() {
        return preShow;
    }

    public void setPreShow(boolean preShow) {
        this.preShow = preShow;
    }

    public String getListType() {
        return listType;
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    public String getSonglist() {
        return songlist;
    }

    public void setSonglist(String songlist) {
        this.songlist = songlist;
    }

    public int getOp_type() {
        return op_type;
    }

    public void setOp_type(int opType) {
        this.op_type = opType;
    }

    public String getNlgText() {
        return nlgText;
    }

    public void setNlgText(String nlgText) {
        this.nlgText = nlgText;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return "MusicCardData{song=" + song + ", singer=" + singer + ", playing=" + isPlaying + "}";
    }
}
