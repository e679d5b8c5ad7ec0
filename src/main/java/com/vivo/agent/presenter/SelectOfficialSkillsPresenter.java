/*
 * Turns skill data grouped by vertical into two lists for a SelectOfficialSkillsView: one entry
 * per vertical name, and all skills flattened in order. The conversion sits in dataCallback, which
 * shows null for both lists when the data is null, empty or fails to load.
 */
package com.vivo.agent.presenter;

import android.util.Pair;

import com.vivo.agent.base.common.BaseAgentComponent;
import com.vivo.agent.base.model.bean.SkillSlotBean;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.base.view.BaseView;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.view.SelectOfficialSkillsView;

import java.util.ArrayList;
import java.util.List;

public class SelectOfficialSkillsPresenter extends BaseAgentComponent  {
    private String tag = "SelectOfficialSkillsPresenter";
    private SelectOfficialSkillsView view;
    private static long lastRequestTime;

    public SelectOfficialSkillsPresenter(BaseView baseView) {
        view = (SelectOfficialSkillsView) baseView;
    }

    /**
     * Expects data as a list of pairs, each holding a vertical name and that vertical's skills.
     */
    private DataManager.LoadCallback dataCallback = new DataManager.LoadCallback() {
        @Override
        public <T> void onDataLoaded(T data) {
            if (data != null) {
                List<Pair<String, List<SkillSlotBean>>> list = (List<Pair<String, List<SkillSlotBean>>>) data;
                if (!CollectionUtils.isEmpty(list)) {
                    List<SkillSlotBean> verticals = new ArrayList<>();
                    List<SkillSlotBean> skillList = new ArrayList<>();
                    // Order is kept, so [(Music, [a, b]), (Video, [c])] gives verticals Music,
                    // Video and skills a, b, c.
                    for (int i = 0, size = list.size(); i < size; i++) {
                        Pair<String, List<SkillSlotBean>> pair = list.get(i);
                        // Each vertical entry is a new SkillSlotBean with only its vertical name
                        // set.
                        SkillSlotBean slotBean = new SkillSlotBean();
                        slotBean.setVerticalName(pair.first);
                        verticals.add(slotBean);
                        skillList.addAll(pair.second);
                    }
                    view.showVerticals(verticals);
                    view.showSkills(skillList);
                } else {
                    view.showVerticals(null);
                    view.showSkills(null);
                }
            } else {
                view.showVerticals(null);
                view.showSkills(null);
            }

        }

        @Override
        public void onDataLoadFail(){
            view.showVerticals(null);
            view.showSkills(null);
        }

    };

}
