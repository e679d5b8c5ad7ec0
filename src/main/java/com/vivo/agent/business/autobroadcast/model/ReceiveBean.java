/*
 * One receiver row. packageName, receiveName and category mirror the database columns, id mirrors
 * _id, and the other fields carry UI state. AutoBroadcastReceiveViewModel sets status 1, 2 or 3
 * after an add, update or delete, together with sortOrder or position.
 */
package com.vivo.agent.business.autobroadcast.model;

/**
 * ReceiveBean 接收者数据信息
 */
public class ReceiveBean extends BaseItem {
    private int id;
    private String packageName;
    private String receiveName;
    private String category;
    private int sortOrder;
    private int position;
    private int status;
    /**
     * selected and checked are boxed and start false. The setters accept null, which the getters
     * then return.
     */
    private Boolean selected = false;
    private Boolean checked = false;

    public ReceiveBean() {
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    /**
     * Leaves id at 0 and all UI fields at their defaults.
     */
    public ReceiveBean(String packageName, String receiveName, String category) {
        this.packageName = packageName;
        this.receiveName = receiveName;
        this.category = category;
    }

    @Override
    public String toString() {
        // Prints only id, packageName, receiveName and category. The UI fields are left out of log
        // output.
        return "AutoBroadcastReceiveBean{" +
                "id=" + id +
                ", packageName='" + packageName + '\'' +
                ", receiveName='" + receiveName + '\'' +
                ", category='" + category + '\'' +
                '}';
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public void setReceiveName(String receiveName) {
        this.receiveName = receiveName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
