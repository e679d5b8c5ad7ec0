package com.vivo.agent.model.carddata;

/**
 * A QQ Music result; the song list itself is kept by QQMusicData. lunched is true once the
 * music app has been started for this card.
 */
public class QQMusicCardData extends BaseCardData {
    public static final int CARD_TYPE = 92;

    private String title;
    private boolean lunched;

    public QQMusicCardData(String title) {
        super(CARD_TYPE);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isLunched() {
        return lunched;
    }

    public void setLunched(boolean lunched) {
        this.lunched = lunched;
    }

    /** One song of the list: its id (mid), title, singer, cover and whether it is a favourite. */
    public static class QQMusicCardItemData {
        private String mid;
        private String songTitle;
        private String sigerTitle;
        private String coverUri;
        private boolean favourite;

        public QQMusicCardItemData(String mid, String songTitle, String sigerTitle, String coverUri) {
            this.mid = mid;
            this.songTitle = songTitle;
            this.sigerTitle = sigerTitle;
            this.coverUri = coverUri;
        }

        public String getMid() {
            return mid;
        }

        public String getSongTitle() {
            return songTitle;
        }

        public String getSigerTitle() {
            return sigerTitle;
        }

        public String getCoverUri() {
            return coverUri;
        }

        public boolean isFavourite() {
            return favourite;
        }

        public void setFavourite(boolean favourite) {
            this.favourite = favourite;
        }

        @Override
        public String toString() {
            return songTitle + " - " + sigerTitle;
        }
    }
}
