package com.vivo.agent.model.bean;

import java.util.Date;
import java.util.List;

/**
 * One basketball match as the server sends it: both team logos, the box score (state, date and
 * totals), the score per quarter and the players of both teams.
 */
public class NbaMatchInfo {
    private String homeLog;
    private String awayLog;
    private Boxscore boxscore;
    private List<Scores> scores;
    private Summary summary;

    public String getHomeLog() {
        return homeLog;
    }

    public String getAwayLog() {
        return awayLog;
    }

    public Boxscore getBoxscore() {
        return boxscore;
    }

    public List<Scores> getScores() {
        return scores;
    }

    public Summary getSummary() {
        return summary;
    }

    /** Totals and state of the match; statusEn is created, inprogress, halftime or closed. */
    public static class Boxscore {
        private String homeScore;
        private String awayScore;
        private String type;
        private Date date;
        private String time;
        private String statusEn;
        private String status;
        private String timeStr;

        public String getHomeScore() {
            return homeScore;
        }

        public String getAwayScore() {
            return awayScore;
        }

        public String getType() {
            return type;
        }

        public Date getDate() {
            return date;
        }

        public String getTime() {
            return time;
        }

        public String getStatusEn() {
            return statusEn;
        }

        public String getStatus() {
            return status;
        }

        public String getTimeStr() {
            return timeStr;
        }
    }

    /** The points of both teams in one quarter. */
    public static class Scores {
        private String quarter;
        private String home;
        private String away;

        public String getQuarter() {
            return quarter;
        }

        public String getHome() {
            return home;
        }

        public String getAway() {
            return away;
        }
    }

    public static class Summary {
        private TeamSummary home;
        private TeamSummary away;

        public TeamSummary getHome() {
            return home;
        }

        public TeamSummary getAway() {
            return away;
        }

        /** One team's players and totals. */
        public static class TeamSummary {
            private List<Player> players;
            private Total total;

            public List<Player> getPlayers() {
                return players;
            }

            public Total getTotal() {
                return total;
            }

            public static class Total {
                private String teamName;

                public String getTeamName() {
                    return teamName;
                }
            }

            /** A player's line; type 1 marks a team header row the card adds itself. */
            public static class Player {
                private String firstName;
                private String lastName;
                private String playerLogo;
                private String points;
                private String rebounds;
                private String assists;
                private int type;

                public String getFirstName() {
                    return firstName;
                }

                public void setFirstName(String firstName) {
                    this.firstName = firstName;
                }

                public String getLastName() {
                    return lastName;
                }

                public String getPlayerLogo() {
                    return playerLogo;
                }

                public void setPlayerLogo(String playerLogo) {
                    this.playerLogo = playerLogo;
                }

                public String getPoints() {
                    return points;
                }

                public String getRebounds() {
                    return rebounds;
                }

                public String getAssists() {
                    return assists;
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }
            }
        }
    }
}
