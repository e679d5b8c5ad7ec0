/*
 * A RadioGroup that keeps one selection across RadioButtons placed directly in it or one level
 * down inside LinearLayout rows. It records the selection in its own checkedId rather than the
 * superclass state. Touch handlers installed by addView check the touched button, uncheck every
 * other one through uncheckOthers and notify the listener given to setOnCheckedChangeListener.
 * check and clearCheck change buttons by id without notifying that listener. A hierarchy delegate
 * links direct RadioButton children to CheckedChangeDelegate, and the updating flag stops the
 * callbacks that the class's own changes would trigger.
 */
package com.vivo.agent.caption.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class RowRadioGroup extends RadioGroup {

    /**
     * Id of the checked button, or -1 (View.NO_ID) when none is checked; getCheckedRadioButtonId
     * returns it unchanged.
     */
    private int checkedId = -1;
    /**
     * Attached by the hierarchy delegate to every direct RadioButton child and removed again when
     * that child leaves.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener;
    /**
     * Only the touch handlers from addView call this listener; check and clearCheck change the
     * selection without notifying it.
     */
    private OnCheckedChangeListener userCheckedListener;
    /**
     * Stays installed on the superclass for the view's whole life; a caller's hierarchy listener
     * is chained through its delegate field instead of replacing it.
     */
    private HierarchyChangeDelegate hierarchyListener;
    /**
     * True while this class changes a button itself, so CheckedChangeDelegate ignores the
     * callbacks those changes cause.
     */
    private boolean updating = false;

    public RowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkedId = View.NO_ID;
        setOrientation(LinearLayout.VERTICAL);
        initListeners();
    }

    public RowRadioGroup(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        initListeners();
    }

    private void initListeners() {
        checkedListener = new CheckedChangeDelegate();
        hierarchyListener = new HierarchyChangeDelegate();
        // Calls the superclass method directly, because this class's override only stores the
        // caller's listener inside the delegate.
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        // The internal delegate stays in place and forwards each add or remove event to this
        // listener after its own handling.
        hierarchyListener.delegate = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int id = checkedId;
        if (id != View.NO_ID) {
            updating = true;
            setChildChecked(id, true);
            updating = false;
            setCheckedId(checkedId);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof RadioButton) {
            RadioButton button = (RadioButton)child;
            button.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (button.getId() == checkedId) {
                        return true;
                    }
                    RowRadioGroup.this.setCheckedId(button.getId());
                    button.setChecked(true);
                    // Needed because buttons inside rows are not direct children, so neither the
                    // superclass nor CheckedChangeDelegate unchecks them.
                    RowRadioGroup.this.uncheckOthers(button);
                    if (userCheckedListener != null) {
                        userCheckedListener.onCheckedChanged(RowRadioGroup.this, child.getId());
                    }
                    return true;
                }
            });
        } else if (child instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout) child;
            int childCount = layout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View childView = layout.getChildAt(i);
                if (childView instanceof RadioButton) {
                    RadioButton button = (RadioButton) childView;
                    button.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (button.getId() == checkedId) {
                                return true;
                            }
                            RowRadioGroup.this.setCheckedId(button.getId());
                            button.setChecked(true);
                            RowRadioGroup.this.uncheckOthers(button);
                            if (userCheckedListener != null) {
                                userCheckedListener.onCheckedChanged(RowRadioGroup.this, button.getId());
                            }
                            return true;
                        }
                    });
                }
            }
        }
        super.addView(child, index, params);
    }

    /**
     * Visits direct children and the children of direct LinearLayouts only; RadioButtons nested
     * any deeper are left unchanged.
     */
    private void uncheckOthers(RadioButton button) {
        int childCount = RowRadioGroup.this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View target = RowRadioGroup.this.getChildAt(i);
            if (target instanceof RadioButton) {
                if (target != button) {
                    ((RadioButton) target).setChecked(false);
                }
            } else if (target instanceof LinearLayout) {
                LinearLayout layout = (LinearLayout) target;
                int ct = layout.getChildCount();
                for (int ii = 0; ii < ct; ii++) {
                    View innerTarget = layout.getChildAt(ii);
                    if (innerTarget instanceof RadioButton) {
                        RadioButton radioButton = (RadioButton) innerTarget;
                        if (radioButton != button) {
                            radioButton.setChecked(false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void check(int id) {
        if (id == -1 || (id != checkedId)) {
            int cid = checkedId;
            if (cid != -1) {
                setChildChecked(cid, false);
            }
            if (id != -1) {
                setChildChecked(id, true);
            }
            setCheckedId(id);
        }
    }

    private void setCheckedId(int id) {
        checkedId = id;
    }

    private void setChildChecked(int id, boolean checked) {
        // findViewById searches the whole subtree, so buttons inside rows are found. An id with no
        // match, or one that belongs to a view that is not a RadioButton, is ignored.
        View target = findViewById(id);
        if (target != null && target instanceof RadioButton) {
            ((RadioButton) target).setChecked(checked);
        }
    }

    @Override
    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    @Override
    public void clearCheck() {
        // -1 takes the branch in check that unchecks the current button and checks none.
        check(-1);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Kept here rather than passed to the superclass, so only this class's touch handlers call
        // it.
        userCheckedListener = listener;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof RadioGroup.LayoutParams;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        // Children added without params get WRAP_CONTENT for both width and height.
        return new RowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private class CheckedChangeDelegate implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (updating || !isChecked) {
                return;
            }
            updating = true;
            if (checkedId != -1 && checkedId != buttonView.getId()) {
                setChildChecked(checkedId, false);
            }
            updating = false;
            int id = buttonView.getId();
            setCheckedId(id);
        }
    }

    private class HierarchyChangeDelegate implements ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(View parent, View child) {

            if ((parent == RowRadioGroup.this) && (child instanceof RadioButton)) {
                // Buttons with no id get their hashCode as an id, so check and setChildChecked can
                // find them with findViewById.
                if (child.getId() == View.NO_ID) {
                    child.setId(child.hashCode());
                }

                ((RadioButton) child).setOnCheckedChangeListener(checkedListener);
            }
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            // Detaches the checked-change listener so a removed button no longer changes this
            // group's state.
            if ((parent == RowRadioGroup.this) && (child instanceof RadioButton)) {
                ((RadioButton) child).setOnCheckedChangeListener(null);
            }
            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }

    public static class RowLayoutParams extends LinearLayout.LayoutParams {

        public RowLayoutParams(int w, int h) {
            super(w, h);
        }

        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr, int hzAttr) {
            // A missing layout_width or layout_height falls back to WRAP_CONTENT instead of being
            // required.
            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }
            if (a.hasValue(hzAttr)) {
                height = a.getLayoutDimension(hzAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports the view as a RadioGroup to accessibility services; the node info below does the
        // same.
        event.setClassName(RadioGroup.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(RadioGroup.class.getName());
    }
}
