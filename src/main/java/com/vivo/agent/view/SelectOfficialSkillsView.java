package com.vivo.agent.view;

import com.vivo.agent.base.view.BaseView;
import com.vivo.agent.base.model.bean.SkillSlotBean;

import java.util.List;

/**
 * A screen choosing official skills: their verticals and the skills (null: none).
 */
public interface SelectOfficialSkillsView extends BaseView {
    void showVerticals(List<SkillSlotBean> verticals);

    void showSkills(List<SkillSlotBean> skills);
}
