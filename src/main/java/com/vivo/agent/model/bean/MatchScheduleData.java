package com.vivo.agent.model.bean;

/**
 * A match schedule; each item is one match with its state (UPCOMING, PLAYING, FINISHED).
 */
public class MatchScheduleData {

    public static class MatchItem {
        private String date;
        private String time;
        private String type;
        private String state;
        private String homeTeam;
        private String guestTeam;
        private int homeScore;
        private int guestScore;
        private String homeFlagUrl;
        private String guestFlagUrl;

        public String getDate() {
            return date;
        }

        public String getTime() {
            return time;
        }

        public String getType() {
            return type;
        }

        public String getState() {
            return state;
        }

        public String getHomeTeam() {
            return homeTeam;
        }

        public String getGuestTeam() {
            return guestTeam;
        }

        public int getHomeScore() {
            return homeScore;
        }

        public int getGuestScore() {
            return guestScore;
        }

        public String getHomeFlagUrl() {
            return homeFlagUrl;
        }

        public String getGuestFlagUrl() {
            return guestFlagUrl;
        }
    }
}
