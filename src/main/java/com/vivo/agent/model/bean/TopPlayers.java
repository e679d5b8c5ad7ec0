package com.vivo.agent.model.bean;

/**
 * A top scorers or top assists ranking; each player is one row.
 */
public class TopPlayers {

    public static class Player {
        private int ranking;
        private String teamName;
        private String playerName;
        private int totalGoals;
        private int penaltyGoal;
        private int assists;

        public int getRanking() {
            return ranking;
        }

        public String getTeamName() {
            return teamName;
        }

        public String getPlayerName() {
            return playerName;
        }

        public int getTotalGoals() {
            return totalGoals;
        }

        public int getPenaltyGoal() {
            return penaltyGoal;
        }

        public int getAssists() {
            return assists;
        }
    }
}
