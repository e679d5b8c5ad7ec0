package com.vivo.agent.model.bean.cinematicket;

import com.vivo.agent.model.bean.FlipListCardChildDataBase;

/**
 * One movie on show, as the server sends it: stars separated by ",", avatar a poster url with a
 * "w.h" size placeholder.
 */
public class CinemaTicketSearchSingleBean extends FlipListCardChildDataBase {
    private String name;
    private String stars;
    private String score;
    private String avatar;

    public String getName() {
        return name;
    }

    public String getStars() {
        return stars;
    }

    public String getScore() {
        return score;
    }

    public String getAvatar() {
        return avatar;
    }
}
