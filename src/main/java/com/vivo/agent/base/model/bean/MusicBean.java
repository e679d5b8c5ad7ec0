package com.vivo.agent.base.model.bean;

/**
 * One entry of a music card's song list: a song (or an album or program) with its singer, id and
 * cover.
 */
public class MusicBean {
    private String song;
    private String singer;
    private String songId;
    private String albumUrl;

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

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getAlbumUrl() {
        return albumUrl;
    }

    public void setAlbumUrl(String albumUrl) {
        this.albumUrl = albumUrl;
    }
}
