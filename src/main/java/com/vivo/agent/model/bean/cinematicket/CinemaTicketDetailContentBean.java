package com.vivo.agent.model.bean.cinematicket;

/**
 * One movie's detail, as the server sends it: source is the producing country, duration in
 * minutes, ticketDeeplink the page that sells its tickets.
 */
public class CinemaTicketDetailContentBean {
    private String name;
    private String avatar;
    private float score;
    private String source;
    private int duration;
    private String stars;
    private String directors;
    private String pubDesc;
    private String drama;
    private String ticketDeeplink;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public float getScore() {
        return score;
    }

    public String getSource() {
        return source;
    }

    public int getDuration() {
        return duration;
    }

    public String getStars() {
        return stars;
    }

    public String getDirectors() {
        return directors;
    }

    public String getPubDesc() {
        return pubDesc;
    }

    public String getDrama() {
        return drama;
    }

    public String getTicketDeeplink() {
        return ticketDeeplink;
    }
}
