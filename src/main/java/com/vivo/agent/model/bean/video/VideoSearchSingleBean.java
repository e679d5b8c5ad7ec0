package com.vivo.agent.model.bean.video;

import com.vivo.agent.model.bean.FlipListCardChildDataBase;

/**
 * One video of a video search result, as the server sends it: type is the content type shown on
 * the poster (movie, series, variety...), act the cast separated by "|".
 */
public class VideoSearchSingleBean extends FlipListCardChildDataBase {
    private String title;
    private String type;
    private String act;
    private String extra_info;
    private String image;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getAct() {
        return act;
    }

    public String getExtra_info() {
        return extra_info;
    }

    public String getImage() {
        return image;
    }
}
