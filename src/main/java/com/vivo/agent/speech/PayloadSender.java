/*
 * Publishes payloads on the default EventBus and fans out card-data and bonus-timer updates to
 * registered listeners. The static dispatch methods wrap a payload in a PayloadDispatcherEvent and
 * post it, optionally as a sticky event. The singleton instance keeps two synchronized listener
 * lists, which the add and remove methods edit and the notify methods walk. isSmartScenePayload is
 * a standalone check on a payload's first scene item.
 */
package com.vivo.agent.speech;

import android.os.RemoteException;
import android.text.TextUtils;

import com.vivo.agent.event.PayloadDispatcherEvent;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.report.CardDataNotifier;
import com.vivo.agent.report.ElapsedListener;
import com.vivo.agent.util.LogUtils2;
import com.vivo.aisdk.net.payload.VivoPayload;
import com.vivo.aisdk.net.payload.impl.SceneItem;
import com.vivo.aisdk.net.payload.impl.VerticalsPayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PayloadSender {
   /**
    * Both lists are synchronized and are iterated only through a copy, so a listener may register
    * or unregister from inside a callback.
    */
   private List<CardDataNotifier> dataChangeListeners = Collections.synchronizedList(new ArrayList<>());
   private List<ElapsedListener> bonusStatusListeners = Collections.synchronizedList(new ArrayList<>());
   private static volatile PayloadSender instance = null;

   private PayloadSender() {
   }


   /**
    * Shorthand for a non-sticky post; like every dispatch method here it returns 1 whatever
    * happens to the event.
    */
   public static int dispatch(VivoPayload payload){
       return dispatchWithSticky(payload, false);
   }

    public static int dispatchMustShow(VivoPayload payload, boolean needNotifyNLG) {
        LogUtils2.d("PayloadDispatcher", "dispatch:" + payload + "; mustShow : " + needNotifyNLG);
        EventBus.getDefault().post(new PayloadDispatcherEvent(payload, true, needNotifyNLG));
        return 1;
    }

   public static int dispatchWithSticky(VivoPayload payload, boolean sticky){
        LogUtils2.d("PayloadDispatcher", "dispatch:" + payload + ", sticky=" + sticky);
        // A sticky post is also retained by EventBus, so a subscriber that registers later still
        // receives the most recent event of this type.
        if (sticky) {
            EventBus.getDefault().postSticky(new PayloadDispatcherEvent(payload, true, PayloadSender.class));
        } else {
            EventBus.getDefault().post(new PayloadDispatcherEvent(payload, true, PayloadSender.class));
        }
        return 1;
    }

    /**
     * 是否是智能情景的payload
     */
    public static boolean isSmartScenePayload(VerticalsPayload payload) {
        // Only the first scene item is inspected. A non-empty app_id slot makes it a smart-scene
        // payload outright; otherwise the action must start with smart_scene_pet. For example,
        // action smart_scene_pet_feed with no app_id gives true, while a null list, a null slot
        // map or a null action gives false.
        if (payload.getSceneList() != null && payload.getSceneList().size() > 0) {
            SceneItem sceneItem = payload.getSceneList().get(0);
            if (sceneItem != null && sceneItem.getSlot() != null) {
                if (TextUtils.isEmpty((CharSequence) sceneItem.getSlot().get("app_id"))) {
                    String action = sceneItem.getAction();
                    return action != null && action.startsWith("smart_scene_pet");
                }
                return true;
            }
        }
        return false;
    }

    public static PayloadSender getInstance() {
        if (instance == null) {
            synchronized (PayloadSender.class) {
                if (instance == null) {
                    instance = new PayloadSender();
                }
            }
        }
        return instance;
    }

    public void notifyDataChanged(BaseCardData data) {
        // Each listener's RemoteException is logged and skipped, so the remaining listeners still
        // get the data.
        for (CardDataNotifier notifier : new ArrayList<>(dataChangeListeners)) {
            try {
                notifier.onDataChangeListener(data);
            } catch (RemoteException e) {
                LogUtils2.e("PayloadDispatcher", "error : " + e.getMessage());
            }
        }
    }

    public void notifyBonusStatusChanged(long time, int type) {
        for (ElapsedListener notifier : new ArrayList<>(bonusStatusListeners)) {
            // Unlike notifyDataChanged, nothing is caught here, so an exception from one listener
            // stops the remaining ones.
            notifier.onTimeUpdate(time, type);
        }
    }

    public void addDataChangeListener(CardDataNotifier listener) {
        if (!dataChangeListeners.contains(listener))
            dataChangeListeners.add(listener);
    }

    public boolean removeDataChangeListener(CardDataNotifier listener) {
        return dataChangeListeners.remove(listener);
    }

    public void addBonusStatusChangeListener(ElapsedListener listener) {
        LogUtils2.i("PayloadDispatcher-BonusFromServer", "AgentServiceManager addBonusStatusChangeListener");
        if (!bonusStatusListeners.contains(listener))
            bonusStatusListeners.add(listener);
    }

    public void removeBonusStatusChangeListener(ElapsedListener listener) {
        LogUtils2.i("PayloadDispatcher-BonusFromServer", "AgentServiceManager removeBonusStatusChangeListener");
        bonusStatusListeners.remove(listener);
    }

}
