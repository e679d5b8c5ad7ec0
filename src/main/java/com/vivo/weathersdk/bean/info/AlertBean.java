package com.vivo.weathersdk.bean.info;

/**
 * A weather alert: type, level, description (also in English), content and publisher.
 */
public class AlertBean {
    private String type;
    private String level;
    private String description;
    private String content;
    private String publisher;
    private String descriptionEn;

    public AlertBean() {
    }

    public AlertBean(String type, String level, String description, String content, String publisher, String descriptionEn) {
        this.type = type;
        this.level = level;
        this.description = description;
        this.content = content;
        this.publisher = publisher;
        this.descriptionEn = descriptionEn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getDescriptionEn() {
        return descriptionEn;
    }

    public void setDescriptionEn(String descriptionEn) {
        this.descriptionEn = descriptionEn;
    }
}
