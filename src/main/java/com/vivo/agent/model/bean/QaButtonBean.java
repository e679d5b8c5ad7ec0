package com.vivo.agent.model.bean;

/**
 * The question and answer of a question-answer card with a button, and an optional second
 * (sub) question and answer.
 */
public class QaButtonBean {
    private String query;
    private String answer;
    private String querySub;
    private String answerSub;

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
}
