package com.vivo.agent.view.activities.speakersettings;

/**
 * One voice on the speaker settings page: its role id, engine vcn, shown name and description,
 * and the avatar and card background drawables.
 */
public class SpeakerPageBean {
    private int id;
    private String vcn;
    private String alias;
    private String description;
    private int pic;
    private int picBg;

    public SpeakerPageBean(int id, String vcn, String alias, String description, int pic, int picBg) {
        this.id = id;
        this.vcn = vcn;
        this.alias = alias;
        this.description = description;
        this.pic = pic;
        this.picBg = picBg;
    }

    public int getId() {
        return id;
    }

    public String getVcn() {
        return vcn;
    }

    public String getAlias() {
        return alias;
    }

    public String getDescription() {
        return description;
    }

    public int getPic() {
        return pic;
    }

    public int getPicBg() {
        return picBg;
    }
}
