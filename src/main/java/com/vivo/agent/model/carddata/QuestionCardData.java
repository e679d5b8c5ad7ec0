package com.vivo.agent.model.carddata;

import com.vivo.agent.model.bean.QaButtonBean;
import com.vivo.agent.model.bean.QaButtonList;
import com.vivo.agent.model.bean.QuestionAnswer;
import com.vivo.agent.model.bean.ServiceCard;

import java.util.ArrayList;
import java.util.List;

/**
 * A question-answer card. type "button_card" shows one answer with a button, "list_card" a
 * list of questions with their answers (qaList holds one answer per question), "button_list_card"
 * an answer with two buttons.
 */
public class QuestionCardData extends BaseCardData {
    public static final int CARD_TYPE = 24;

    private String type;
    private String titleText;
    private String query;
    private String answer;
    private String buttonText;
    private String buttonLink;
    private int webSearch;
    private QaButtonBean buttonBean;
    private QaButtonList buttonListBean;
    private ServiceCard mServicePart;
    private List<String> questionList = new ArrayList<>();
    private List<QuestionAnswer> qaList = new ArrayList<>();

    public QuestionCardData() {
        super(CARD_TYPE);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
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

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getButtonLink() {
        return buttonLink;
    }

    public void setButtonLink(String buttonLink) {
        this.buttonLink = buttonLink;
    }

    public int getWebSearch() {
        return webSearch;
    }

    public void setWebSearch(int webSearch) {
        this.webSearch = webSearch;
    }

    public QaButtonBean getButtonBean() {
        return buttonBean;
    }

    public void setButtonBean(QaButtonBean buttonBean) {
        this.buttonBean = buttonBean;
    }

    public QaButtonList getButtonListBean() {
        return buttonListBean;
    }

    public void setButtonListBean(QaButtonList buttonListBean) {
        this.buttonListBean = buttonListBean;
    }

    public ServiceCard getmServicePart() {
        return mServicePart;
    }

    public void setmServicePart(ServiceCard mServicePart) {
        this.mServicePart = mServicePart;
    }

    public List<String> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<String> questionList) {
        this.questionList = questionList;
    }

    public List<QuestionAnswer> getQaList() {
        return qaList;
    }

    public void setQaList(List<QuestionAnswer> qaList) {
        this.qaList = qaList;
    }
}
