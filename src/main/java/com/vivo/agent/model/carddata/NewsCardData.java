package com.vivo.agent.model.carddata;

import com.vivo.agent.web.json.NewsJson;

import java.util.List;

/**
 * One group (page) of a news category read out on the news card: the items, which page of the
 * category it is (0-based), how many items the category has in all, and the item being read.
 */
public class NewsCardData extends BaseCardData {
    public static final int CARD_TYPE = 94;
    /** Items per group. */
    public static final int NEWS_GROUP_NUM = 5;

    private String categoryName;
    private String miniTitle;
    private String type;
    private String categoryId;
    private int currentPage;
    private int count;
    private List<NewsJson> news;
    private int currentPosition;

    public NewsCardData(String categoryName, String miniTitle, String type, String categoryId,
                        int currentPage, int count, List<NewsJson> news) {
        super(CARD_TYPE);
        setTitleText(categoryName);
        this.categoryName = categoryName;
        this.miniTitle = miniTitle;
        this.type = type;
        this.categoryId = categoryId;
        this.currentPage = currentPage;
        this.count = count;
        this.news = news;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getMiniTitle() {
        return miniTitle;
    }

    public String getType() {
        return type;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getCount() {
        return count;
    }

    public List<NewsJson> getNews() {
        return news;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /** This group is the last: the groups up to it hold all count items. */
    public boolean isAllPageLoaded() {
        return (currentPage + 1) * NEWS_GROUP_NUM >= count;
    }
}
