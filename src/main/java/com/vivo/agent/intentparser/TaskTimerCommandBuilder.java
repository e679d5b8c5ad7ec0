package com.vivo.agent.intentparser;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.base.model.bean.TimeSceneBean;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.model.carddata.TimeSceneCardData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "task_timer" domain (time-scene reminders). "task_timer.remind", which TimeSceneBusiness
 * sends when a condition rings its reminders, names the condition in the slot time_scene_slot
 * (the remind keyword); the reminders of that condition that ring now are shown as the remind
 * card, which the user confirms or cancels, and their contents are spoken.
 */
public class TaskTimerCommandBuilder extends CommandBuilder {
    private static final Map<String, String> CONDITIONS = new HashMap<>();

    static {
        CONDITIONS.put("com.vivo.agent.action.remind_bluetooth_connect", "bluetooth");
        CONDITIONS.put("com.vivo.agent.action.remind_wifi_connect", "wifi");
        CONDITIONS.put("com.vivo.agent.action.remind_home_enter", "arrive_home");
        CONDITIONS.put("com.vivo.agent.action.remind_home_leave", "leave_home");
        CONDITIONS.put("com.vivo.agent.action.remind_arrivecompany_mission", "arrive_company");
        CONDITIONS.put("com.vivo.agent.action.remind_leavecompany_mission", "leave_company");
        CONDITIONS.put("com.vivo.agent.action.remind_timeboot_mission", "time_boot");
        CONDITIONS.put("com.vivo.agent.timescene.action", "time");
    }

    public TaskTimerCommandBuilder(Context context) {
        super(context);
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        if (!"task_timer.remind".equals(command)) {
            EventDispatcher.getInstance().onResponseForFailure("not_support");
            return;
        }
        String condition = CONDITIONS.get(item.getSlot().get("time_scene_slot"));
        if (condition == null) {
            EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
            return;
        }
        DataManager.getInstance().loadRingingTimeScenes(condition, new DataManager.LoadCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> void onDataLoaded(T data) {
                List<TimeSceneBean> beans = (List<TimeSceneBean>) data;
                if (beans.isEmpty()) {
                    EventDispatcher.getInstance().onRespone("success");
                    return;
                }
                StringBuilder text = new StringBuilder();
                for (TimeSceneBean bean : beans) {
                    if (!TextUtils.isEmpty(bean.getTaskContent())) {
                        text.append(text.length() == 0 ? "" : ", ").append(bean.getTaskContent());
                    }
                }
                TimeSceneCardData cardData = new TimeSceneCardData();
                cardData.setCardRemindType("card_remind");
                cardData.setTimeSceneList(beans);
                EventDispatcher.getInstance().requestNlg(text.toString(), true);
                EventDispatcher.getInstance().requestCardView(cardData);
                EventDispatcher.getInstance().onRespone("success");
            }

            @Override
            public void onDataLoadFail() {
                EventDispatcher.getInstance().onResponseForFailure("failure");
            }
        });
    }
}
