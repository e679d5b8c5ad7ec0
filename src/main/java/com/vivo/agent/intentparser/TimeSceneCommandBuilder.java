package com.vivo.agent.intentparser;

import android.text.TextUtils;

import com.vivo.agent.base.model.bean.CommandStepBean;
import com.vivo.agent.base.model.bean.TimeSceneBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns time-scene tasks into command steps: each task's app intention (the command as said), or
 * its content when it has none.
 */
public class TimeSceneCommandBuilder {

    public static List<CommandStepBean> getCommandStepBea(List<TimeSceneBean> timeSceneBeans) {
        List<CommandStepBean> steps = new ArrayList<>();
        if (timeSceneBeans == null) {
            return steps;
        }
        for (TimeSceneBean bean : timeSceneBeans) {
            String text = TextUtils.isEmpty(bean.getAppIntention()) ? bean.getTaskContent() : bean.getAppIntention();
            if (!TextUtils.isEmpty(text)) {
                steps.add(new CommandStepBean(text));
            }
        }
        return steps;
    }
}
