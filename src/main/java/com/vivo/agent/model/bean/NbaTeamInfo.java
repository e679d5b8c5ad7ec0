package com.vivo.agent.model.bean;

import java.util.List;

/**
 * One basketball team as the server sends it: the profile with its standing, and the roster.
 */
public class NbaTeamInfo {
    private BaseInfo baseInfo;
    private List<PlayerStats> playerStats;

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public List<PlayerStats> getPlayerStats() {
        return playerStats;
    }

    public static class BaseInfo {
        private String teamNameCn;
        private String teamName;
        private String venue;
        private Standings standings;
        private String coach;
        private String executive;
        private String boss;
        private String teamLogo;

        public String getTeamNameCn() {
            return teamNameCn;
        }

        public String getTeamName() {
            return teamName;
        }

        public String getVenue() {
            return venue;
        }

        public Standings getStandings() {
            return standings;
        }

        public String getCoach() {
            return coach;
        }

        public String getExecutive() {
            return executive;
        }

        public String getBoss() {
            return boss;
        }

        public String getTeamLogo() {
            return teamLogo;
        }
    }

    /** The team's rank, wins, losses and win percentage as a fraction ("0.634"). */
    public static class Standings {
        private String rank;
        private String wins;
        private String losses;
        private String winPct;

        public String getRank() {
            return rank;
        }

        public String getWins() {
            return wins;
        }

        public String getLosses() {
            return losses;
        }

        public String getWinPct() {
            return winPct;
        }
    }

    /** A player of the roster. */
    public static class PlayerStats {
        private String firstName;
        private String lastName;
        private String position;
        private String salary;
        private String jerseyNumber;
        private String playerLogo;

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getPosition() {
            return position;
        }

        public String getSalary() {
            return salary;
        }

        public String getJerseyNumber() {
            return jerseyNumber;
        }

        public String getPlayerLogo() {
            return playerLogo;
        }
    }
}
