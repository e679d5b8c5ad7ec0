/*
 * Sends a one-time first-launch event the first time each watched event id fires, and remembers
 * across restarts which ids were already reported. setEventList supplies the ids to watch. onEvent
 * filters on the caller's thread and posts the work to the thread the constructor prepared under
 * "FirstLaunchEvent". There, reportFirstLaunch checks the persisted ids, sends a SingleEvent and
 * saves the id. The reported list is loaded lazily from KeyStorage and then kept in memory.
 */
package com.vivo.vcodeimpl.event.firstlaunch;

import android.os.Handler;
import android.text.TextUtils;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodecommon.module.CommonEventUtil;
import com.vivo.vcodeimpl.TrackerConfigImpl;
import com.vivo.vcodeimpl.TrackerImpl;
import com.vivo.vcodeimpl.core.ThreadScheduler;
import com.vivo.vcodeimpl.prefs.KeyStorage;
import com.vivo.vcodeimpl.event.EventTriggerListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 对已注册的事件, 首次触发时上报一次首启事件
 */
public final class ListenerFactory implements EventTriggerListener, FirstLaunchConfigListener {

    private static final String TAG = RuleUtil.genTag(ListenerFactory.class);
    /**
     * Ids already reported, loaded once by loadTriggeredEvents and appended to by
     * saveTriggeredEvent; it is null until the first report attempt.
     */
    private ArrayList<String> triggeredEvents;
    /**
     * Ids to watch. A null list passed to setEventList is ignored, so the previous list stays.
     */
    private ArrayList<String> registeredEvents;

    private static class FirstLaunchHolder{
        private static final ListenerFactory INSTANCE = new ListenerFactory();
    }
    private ListenerFactory(){
        // Sets up a thread under the name that onEvent later posts to.
        ThreadScheduler.getInstance().ensureThread("FirstLaunchEvent", 2, (Handler.Callback) null);
    }

    public static ListenerFactory getInstance(){
        return FirstLaunchHolder.INSTANCE;
    }


    @Override
    public void setEventList(ArrayList<String> eventList) {
        if(eventList != null){
            this.registeredEvents = eventList;
        }
    }

    private ArrayList<String> loadTriggeredEvents(){
        if(triggeredEvents ==null) {
            triggeredEvents = new ArrayList<>();
            String firstLaunchReported = KeyStorage.prefs.getFirstLaunchReported();
            // When prefs are empty this first call returns null even though triggeredEvents is now
            // an empty list; later calls return that list.
            if (TextUtils.isEmpty(firstLaunchReported)) {
                return null;
            }
            // The stored form is "&a&b&". Splitting gives an empty leading piece, and each piece
            // is kept only if RuleUtil.isLegalEventId accepts it.
            String[] eventArr = firstLaunchReported.split("&");
            if (eventArr.length > 0) {
                for (String event : eventArr) {
                    if (RuleUtil.isLegalEventId(event)) {
                        triggeredEvents.add(event);
                    }
                }
            }
        }
        return triggeredEvents;
    }

    private void saveTriggeredEvent(String eventId){
        // Relies on loadTriggeredEvents having run first so the list is not null. The whole list
        // is rewritten each time: saving "a" then "b" stores "&a&", then "&a&b&".
        triggeredEvents.add(eventId);
        StringBuilder sb = new StringBuilder(triggeredEvents.size() * 2 + 1);
        sb.append("&");
        for (String event : triggeredEvents) {
            if (!TextUtils.isEmpty(event)) {
                sb.append(event).append("&");
            }
        }

        KeyStorage.prefs.setFirstLaunchReported(sb.toString());
    }

    private void reportFirstLaunch(String eventId) {
        ArrayList<String> triggerEvents = loadTriggeredEvents();
        if( triggerEvents!=null && triggerEvents.contains(eventId)){
            LogUtil.d(TAG, "fl has triggered:"+eventId);
            return; //已触发的不再触发
        }
        String moduleId = TrackerConfigImpl.getInstance().getModuleId();
        HashMap<String, String> zParams = new HashMap<>(1);
        // The watched id travels as parameter "fl" of an event whose id CommonEventUtil derives
        // from the module id; the duration passed is 0.
        zParams.put("fl",eventId);

        long current = System.currentTimeMillis();
        SingleEvent event2 = new SingleEvent(moduleId, CommonEventUtil.getFirstLaunchEventId(moduleId),
                current, 0L, zParams);
        TrackerImpl.getInstance().onSingleEvent(event2);
        // The id is saved only after onSingleEvent returns, so if that call throws, the id stays
        // unsaved and a later trigger reports it again.
        saveTriggeredEvent(eventId);
    }


    @Override
    public void onEvent(final String eventId) {
        if(!TrackerConfigImpl.getInstance().isTrackerEnabled()){
            return;
        }
        if(!RuleUtil.isLegalEventId(eventId)){
            return;
        }
        // These checks run on the caller's thread; only legal, watched ids lead to a post.
        if (registeredEvents == null || registeredEvents.size() <= 0) {
            return;
        }
        if (!registeredEvents.contains(eventId)) {
            return;
        }
        ThreadScheduler.getInstance().postCommonRunnable("FirstLaunchEvent", new Runnable() {
            @Override
            public void run() {
                // Catching Throwable keeps a failed report from propagating out of the posted
                // runnable.
                try {
                    reportFirstLaunch(eventId);
                }catch ( Throwable e){
                    LogUtil.e(TAG,"report error ", e);
                }
            }
        });
    }
}
