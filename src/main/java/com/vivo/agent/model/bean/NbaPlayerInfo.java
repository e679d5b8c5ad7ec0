package com.vivo.agent.model.bean;

/**
 * One basketball player as the server sends it: the profile and the season stats with the
 * league rank of each.
 */
public class NbaPlayerInfo {
    private BaseInfo baseInfo;
    private StatsRank statsRank;

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public StatsRank getStatsRank() {
        return statsRank;
    }

    public static class BaseInfo {
        private String firstNameCn;
        private String lastNameCn;
        private String birthday;
        /** In centimetres. */
        private String height;
        private String weight;
        private String salary;
        private String jerseyNumber;
        private String position;
        private String teamNameCn;
        private String playerAvatar;
        private String teamFlag;

        public String getFirstNameCn() {
            return firstNameCn;
        }

        public String getLastNameCn() {
            return lastNameCn;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getHeight() {
            return height;
        }

        public String getWeight() {
            return weight;
        }

        public String getSalary() {
            return salary;
        }

        public String getJerseyNumber() {
            return jerseyNumber;
        }

        public String getPosition() {
            return position;
        }

        public String getTeamNameCn() {
            return teamNameCn;
        }

        public String getPlayerAvatar() {
            return playerAvatar;
        }

        public String getTeamFlag() {
            return teamFlag;
        }
    }

    public static class StatsRank {
        private Stat points;
        private Stat rebounds;
        private Stat assists;
        private Stat threePointsPct;
        private Stat freeThrowsPct;
        private Stat fieldGoalsPct;

        public Stat getPoints() {
            return points;
        }

        public Stat getRebounds() {
            return rebounds;
        }

        public Stat getAssists() {
            return assists;
        }

        public Stat getThreePointsPct() {
            return threePointsPct;
        }

        public Stat getFreeThrowsPct() {
            return freeThrowsPct;
        }

        public Stat getFieldGoalsPct() {
            return fieldGoalsPct;
        }
    }

    /** A stat's value and its league rank. */
    public static class Stat {
        private String score;
        private String rank;

        public String getScore() {
            return score;
        }

        public String getRank() {
            return rank;
        }
    }
}
