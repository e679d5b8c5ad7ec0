package com.vivo.agent.model.bean.littlesleep;

import com.vivo.agent.service.mediasession.MediaItemBase;

/**
 * A bedtime story read by a star, for the little sleep player (media type 1): its audio and image
 * URLs, title and reader.
 */
public class LittleSleepStarBean extends MediaItemBase {
    private String audioUrl;
    private String description;
    private String starId;
    private String name;
    private String starName;
    private int duration;
    private String imageUrl;

    public LittleSleepStarBean() {
        setType(1);
    }

    public LittleSleepStarBean(String url, String audioUrl, String description, String starId, String name,
            String starName, int duration, String imageUrl) {
        super(null, name, url);
        this.audioUrl = audioUrl;
        this.description = description;
        this.starId = starId;
        this.name = name;
        this.starName = starName;
        this.duration = duration;
        this.imageUrl = imageUrl;
        setType(1);
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getStarId() {
        return starId;
    }

    public String getName() {
        return name;
    }

    public String getStarName() {
        return starName;
    }

    public int getDuration() {
        return duration;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String toString() {
        return "LittleSleepStarBean{name=" + name + ", starName=" + starName + ", url=" + getUrl() + "}";
    }
}
