package com.vivo.agent.model.bean;

/**
 * A league table; each standing is one team's row.
 */
public class MatchScoreBoard {

    public static class TeamStanding {
        private int ranking;
        private String team;
        private int totalGames;
        private int won;
        private int drawn;
        private int lost;
        private int goalsFor;
        private int goalsAgainst;
        private int points;

        public int getRanking() {
            return ranking;
        }

        public String getTeam() {
            return team;
        }

        public int getTotalGames() {
            return totalGames;
        }

        public int getWon() {
            return won;
        }

        public int getDrawn() {
            return drawn;
        }

        public int getLost() {
            return lost;
        }

        public int getGoalsFor() {
            return goalsFor;
        }

        public int getGoalsAgainst() {
            return goalsAgainst;
        }

        public int getPoints() {
            return points;
        }
    }
}
