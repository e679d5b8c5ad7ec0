package com.vivo.agent.model.carddata;

import java.util.List;

/**
 * A list of encyclopedia entries; a tap opens the entry's page.
 */
public class DuerListCardData extends BaseCardData {
    public static final int CARD_TYPE = 52;

    private List<DuerListCardItemData> list;
    private DuerLink link;

    public DuerListCardData(List<DuerListCardItemData> list, DuerLink link) {
        super(CARD_TYPE);
        this.list = list;
        this.link = link;
    }

    public List<DuerListCardItemData> getList() {
        return list;
    }

    public DuerLink getLink() {
        return link;
    }

    public static class DuerListCardItemData {
        private String title;
        private String content;
        private String imageSrc;
        private String url;

        public DuerListCardItemData(String title, String content, String imageSrc, String url) {
            this.title = title;
            this.content = content;
            this.imageSrc = imageSrc;
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getImageSrc() {
            return imageSrc;
        }

        public String getUrl() {
            return url;
        }
    }
}
