/*
 * Row model for an add button in the receiver list. The view model builds one per section with a
 * display title, the category new receivers join and the owning package. enabled and position stay
 * false and 0 until set.
 */
package com.vivo.agent.business.autobroadcast.model;

public class AddButtonItem extends BaseItem {
    private String title;
    private String category;
    private String packageName;
    private boolean enabled;
    private int position;

    public AddButtonItem(String title,String category,String packageName) {
        this.title = title;
        this.category = category;
        this.packageName = packageName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getCategory() {
        return category;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
