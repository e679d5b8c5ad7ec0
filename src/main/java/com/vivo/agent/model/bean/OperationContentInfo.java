package com.vivo.agent.model.bean;

import java.util.List;

/**
 * Operation content (recommended movies, shows, articles) as the server sends it: items with an
 * optional image, title, two text lines, a score and tags.
 */
public class OperationContentInfo {
    /**
     * One item. scoreSystem is the scale of score (5 or 10); canPlay "Y" marks playable content.
     */
    public static class OprerationContentBean {
        private String imgUrl;
        private String canPlay;
        private String title;
        private float score;
        private int scoreSystem;
        private String textContent1;
        private String textContent2;
        private List<String> tags;

        public String getImgUrl() {
            return imgUrl;
        }

        public String getCanPlay() {
            return canPlay;
        }

        public String getTitle() {
            return title;
        }

        public float getScore() {
            return score;
        }

        public int getScoreSystem() {
            return scoreSystem;
        }

        public String getTextContent1() {
            return textContent1;
        }

        public String getTextContent2() {
            return textContent2;
        }

        public List<String> getTags() {
            return tags;
        }
    }
}
