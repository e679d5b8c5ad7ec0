package com.vivo.agent.base.web.json.bean.funnychat;

/**
 * One user-made funny chat (chat/create): its id, question and answer.
 */
public class FunnyChatItemBean {
    private String id;
    private String question;
    private String answer;

    public String getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
