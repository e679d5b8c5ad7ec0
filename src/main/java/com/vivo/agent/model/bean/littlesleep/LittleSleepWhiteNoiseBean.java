package com.vivo.agent.model.bean.littlesleep;

import com.vivo.agent.service.mediasession.MediaItemBase;

/**
 * A white-noise track for the little sleep player (media type 0): its audio and cover URLs, title,
 * category and description (its big picture).
 */
public class LittleSleepWhiteNoiseBean extends MediaItemBase {
    private String category;
    private String description;
    private String name;
    private String duration;
    private String coverUrl;

    public LittleSleepWhiteNoiseBean() {
        setType(0);
    }

    public LittleSleepWhiteNoiseBean(String category, String description, String name, String url,
            String duration, String coverUrl) {
        super(null, name, url);
        this.category = category;
        this.description = description;
        this.name = name;
        this.duration = duration;
        this.coverUrl = coverUrl;
        setType(0);
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getDuration() {
        return duration;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    @Override
    public String toString() {
        return "LittleSleepWhiteNoiseBean{name=" + name + ", category=" + category + ", url=" + getUrl() + "}";
    }
}
