package com.vivo.agent.model.bean;

/**
 * A question-answer card with two buttons: the question and answer, an optional sub question and
 * answer, and each button's text and action (a link, "#" deep link, "*" internal target or a query).
 */
public class QaButtonList {
    private String query;
    private String answer;
    private String querySub;
    private String answerSub;
    private String button;
    private String action;
    private String buttonSub;
    private String actionSub;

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

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getButtonSub() {
        return buttonSub;
    }

    public void setButtonSub(String buttonSub) {
        this.buttonSub = buttonSub;
    }

    public String getActionSub() {
        return actionSub;
    }

    public void setActionSub(String actionSub) {
        this.actionSub = actionSub;
    }
}
