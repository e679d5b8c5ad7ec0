package com.vivo.agent.base.model.bean.skill;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Where a tapped view sits in a list, kept so the tap can be replayed: the list (its id, class,
 * text and description), whether a list row holds the view (isListView) and which child it is
 * (item; -1 the view is the list itself), and, for a scrollable list, the row and column of the
 * tapped row in the whole list.
 */
public class ListViewInfo {
    public boolean isListView;
    public int item;
    public String lvId;
    public String lvClassName;
    public String lvText;
    public String lvContentDesc;
    public boolean scrollable;
    public int clickedRowIndex = -1;
    public int clickedColumnIndex = -1;

    public ListViewInfo(AccessibilityNodeInfo listNode, AccessibilityNodeInfo itemNode, boolean isListView, int item) {
        this.isListView = isListView;
        this.item = item;
        if (listNode != null) {
            lvId = listNode.getViewIdResourceName();
            lvClassName = listNode.getClassName() == null ? null : listNode.getClassName().toString();
            lvText = listNode.getText() == null ? null : listNode.getText().toString();
            lvContentDesc = listNode.getContentDescription() == null ? null : listNode.getContentDescription().toString();
            scrollable = listNode.isScrollable();
        }
        if (itemNode != null && itemNode.getCollectionItemInfo() != null) {
            clickedRowIndex = itemNode.getCollectionItemInfo().getRowIndex();
            clickedColumnIndex = itemNode.getCollectionItemInfo().getColumnIndex();
        }
    }

    public boolean isScrollable() {
        return scrollable;
    }

    @Override
    public String toString() {
        return "ListViewInfo2{isListView=" + isListView + ", item=" + item + ", lvId=" + lvId + ", lvClassName="
                + lvClassName + ", clickedRowIndex=" + clickedRowIndex + "}";
    }
}
