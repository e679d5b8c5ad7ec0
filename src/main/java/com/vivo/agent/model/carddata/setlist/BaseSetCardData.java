package com.vivo.agent.model.carddata.setlist;

import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.view.card.setlist.SetListCardBase;

import java.util.ArrayList;
import java.util.List;

/**
 * A "wall" card: a set of items of one kind (pictures, places, episodes...) under a title, with the
 * service's icon and link, and the query (sid, sole, query) that opens more of it. The card type
 * is also the view type of its items.
 */
public class BaseSetCardData extends BaseCardData {
    private List<SetListCardBase> beanList = new ArrayList<>();
    private String title;
    private String icon;
    private String iconText;
    private String iconLink;
    private String sid;
    private String sole;
    private String query;
    private String serviceId;
    private String serviceType;
    private String serviceVersion;
    private String hybridCardType;
    private String serviceIntent;

    public BaseSetCardData(int cardType) {
        super(cardType);
    }

    public List<SetListCardBase> getBeanList() {
        return beanList;
    }

    public void setBeanList(List<SetListCardBase> beanList) {
        this.beanList = new ArrayList<>(beanList);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconText() {
        return iconText;
    }

    public void setIconText(String iconText) {
        this.iconText = iconText;
    }

    public String getIconLink() {
        return iconLink;
    }

    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSole() {
        return sole;
    }

    public void setSole(String sole) {
        this.sole = sole;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceVersion() {
        return serviceVersion;
    }

    public void setServiceVersion(String serviceVersion) {
        this.serviceVersion = serviceVersion;
    }

    public String getHybridCardType() {
        return hybridCardType;
    }

    public void setHybridCardType(String hybridCardType) {
        this.hybridCardType = hybridCardType;
    }

    public String getServiceIntent() {
        return serviceIntent;
    }

    public void setServiceIntent(String serviceIntent) {
        this.serviceIntent = serviceIntent;
    }
}
