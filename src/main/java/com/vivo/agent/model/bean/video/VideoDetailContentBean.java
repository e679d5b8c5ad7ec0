package com.vivo.agent.model.bean.video;

import java.util.List;

/**
 * One video's detail, as the server sends it: its description and the play sources (details), each
 * an app with its episode urls.
 */
public class VideoDetailContentBean {
    private String title;
    private String type;
    private String image;
    private String extra_info;
    private String area;
    private String pub_year;
    private String act;
    private String comment;
    private List<Details> details;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getExtra_info() {
        return extra_info;
    }

    public String getArea() {
        return area;
    }

    public String getPub_year() {
        return pub_year;
    }

    public String getAct() {
        return act;
    }

    public String getComment() {
        return comment;
    }

    public List<Details> getDetails() {
        return details;
    }

    /** A play source: the app (package, name, icon) and the episodes it plays. */
    public static class Details {
        private String appPkgName;
        private String sourceName;
        private String icon;
        private List<Urls> urls;

        public String getAppPkgName() {
            return appPkgName;
        }

        public String getSourceName() {
            return sourceName;
        }

        public String getIcon() {
            return icon;
        }

        public List<Urls> getUrls() {
            return urls;
        }
    }

    /** One episode: its title and the deep link that plays it in the source app. */
    public static class Urls {
        private String title;
        private String url_app;

        public String getTitle() {
            return title;
        }

        public String getUrl_app() {
            return url_app;
        }
    }
}
