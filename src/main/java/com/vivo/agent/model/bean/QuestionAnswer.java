package com.vivo.agent.model.bean;

/**
 * One answered question of a question list: type 0 plain, 1 with a sub answer, else a folded
 * answer; action is a link or the text of the follow-up query.
 */
public class QuestionAnswer {
    private int type;
    private String query;
    private String answer;
    private String querySub;
    private String answerSub;
    private String action;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getQuerySub() {
        return querySub;
    }

    public void setQuerySub(String querySub) {
        this.querySub = querySub;
    }

    public String getAnswerSub() {
        return answerSub;
    }

    public void setAnswerSub(String answerSub) {
        this.answerSub = answerSub;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
