package com.vivo.agent.base.intentparser;

import com.google.gson.annotations.SerializedName;
import com.vivo.agent.base.intentparser.model.Nlg;

import java.util.List;

/**
 * One display step of a recognised command: its kind (subView, e.g. "jump" opens a page), what it
 * says and shows (nlg), the suggestions after it, and the step's own data.
 */
public class DisplayContent<T> {
    @SerializedName(value = "sub_view", alternate = {"subView"})
    private String subView;
    private Nlg nlg;
    @SerializedName(value = "recommend_list", alternate = {"recommendList"})
    private List<String> recommendList;
    @SerializedName(value = "display_data", alternate = {"displayData"})
    private T displayData;

    public String getSubView() {
        return subView;
    }

    /** Never null: a step without nlg shows nothing and says nothing. */
    public Nlg getNlg() {
        if (nlg == null) {
            nlg = new Nlg();
        }
        return nlg;
    }

    public List<String> getRecommendList() {
        return recommendList;
    }

    public T getDisplayData() {
        return displayData;
    }
}
