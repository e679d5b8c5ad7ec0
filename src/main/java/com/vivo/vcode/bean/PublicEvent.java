/*
 * Builds a public analytics event from a module id, an event id and a map of string params. The
 * map comes either from the caller or from a View, whose control type, text or resource name, and
 * the current page are written into a new map. For launch and first-launch event ids, and for exit
 * event ids when the caller gives the map, an is_new value from SystemUtil.isNewUser is added. A
 * caller's map is stored as given, so that put changes the caller's own map.
 */
package com.vivo.vcode.bean;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.vivo.vcode.impl.activity.ActivityObserverHolder;
import com.vivo.vcodecommon.StringUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;

import java.util.HashMap;
import java.util.Map;

public class PublicEvent {

    /**
     * Keys in the params map; the constructors here write page, is_new, ctrl_type and
     * ctrl_content.
     */
    public static final String PARAMS_DURATION = "duration";
    public static final String PARAMS_PAGE = "page";
    public static final String PARAMS_IS_NEW = "is_new";
    public static final String PARAMS_CTRL_TYPE = "ctrl_type";
    public static final String PARAMS_CTRL_CONTENT = "ctrl_content";
    public static final String PARAMS_URL = "url";

    private String mModuleId;
    private final String mEventId;
    private Map<String, String> mParams;
    /**
     * The view the event was built from; it stays null when the map constructor is used.
     */
    private View mControl;

    /**
     * PublicEvent Des.
     *
     * @param moduleId  moduleId(String)
     * @param eventId   event id (String)
     * @param keyValues params (Map)
     */
    public PublicEvent(String moduleId, String eventId, Map<String, String> keyValues) {
        mModuleId = moduleId;
        mEventId = eventId;
        mParams = keyValues;

        // is_new is added only when a map was given and the event id equals the module's launch,
        // first-launch or exit id.
        if (mParams != null
                && (CommonEventUtil.getLaunchEventId(moduleId).equals(eventId)
                || CommonEventUtil.getPubFirstLaunchEventId(moduleId).equals(eventId)
                || CommonEventUtil.getExitEventId(moduleId).equals(eventId))) {
            mParams.put(PARAMS_IS_NEW, SystemUtil.isNewUser(mModuleId));
        }
    }

    /**
     * PublicEvent init Des.
     *
     * @param moduleId moduleId(String)
     * @param eventId  event id (String)
     * @param control  control
     */
    public PublicEvent(String moduleId, String eventId, View control) {
        mModuleId = moduleId;
        mEventId = eventId;
        mControl = control;
        // A fresh map, so here the params are owned by this event and not shared with a caller.
        mParams = new HashMap<>();

        mParams.put(PublicEvent.PARAMS_PAGE, ActivityObserverHolder.getInstance().getCurrentPage());
        // Order matters: RadioButton is a Button and both are TextViews, and EditText is a
        // TextView, so the Button and TextView branches exclude them. Other Button subclasses, a
        // CheckBox for example, are recorded as "Button".
        if (control instanceof Button && !(control instanceof RadioButton)) {
            mParams.put(PublicEvent.PARAMS_CTRL_TYPE, "Button");
            mParams.put(PublicEvent.PARAMS_CTRL_CONTENT, ((Button) control).getText().toString());
        } else if (control instanceof RadioButton) {
            mParams.put(PublicEvent.PARAMS_CTRL_TYPE, "RadioButton");
            mParams.put(PublicEvent.PARAMS_CTRL_CONTENT, ((RadioButton) control).getText().toString());
        } else if (control instanceof TextView && !(control instanceof EditText)) {
            mParams.put(PublicEvent.PARAMS_CTRL_TYPE, "TextView");
            mParams.put(PublicEvent.PARAMS_CTRL_CONTENT, ((TextView) control).getText().toString());
        } else if (control instanceof ImageButton) {
            mParams.put(PublicEvent.PARAMS_CTRL_TYPE, "ImageButton");
            // An ImageButton has no text, so the resource name of its id is recorded instead.
            // An id that maps to no resource (View.NO_ID among them) records an empty content.
            int resId = control.getId();
            String contentDescription = "";
            try {
                contentDescription = control.getContext().getResources().getResourceName(resId);
            } catch (Resources.NotFoundException e) {
                // no resource name for this id
            }
            mParams.put(PublicEvent.PARAMS_CTRL_CONTENT, contentDescription);
        } else if (control instanceof EditText) {
            mParams.put(PublicEvent.PARAMS_CTRL_TYPE, "EditText");
            mParams.put(PublicEvent.PARAMS_CTRL_CONTENT, ((EditText) control).getText().toString());
        } else {
            // Any other view, such as a plain ImageView or a layout, throws, so no event is
            // created for it.
            throw new IllegalArgumentException("error type");
        }

        // Unlike the map constructor, an exit event id gets no is_new here, only launch and
        // first-launch ids do.
        if (mParams != null
                && (CommonEventUtil.getLaunchEventId(moduleId).equals(eventId)
                || CommonEventUtil.getPubFirstLaunchEventId(moduleId).equals(eventId))) {
            mParams.put(PARAMS_IS_NEW, SystemUtil.isNewUser(mModuleId));
        }
    }

    public String getModuleId() {
        return mModuleId;
    }

    public void setModuleId(String moduleId) {
        mModuleId = moduleId;
    }

    public String getEventId() {
        return mEventId;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    public View getControl() {
        return mControl;
    }

    public void setControl(View control) {
        mControl = control;
    }

    @Override
    public String toString() {
        return StringUtil.concat("mEventId:", mEventId);
    }
}
