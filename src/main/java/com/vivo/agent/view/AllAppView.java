package com.vivo.agent.view;

import com.vivo.agent.base.view.BaseView;
import java.util.List;

/**
 * A screen listing the installed apps (null: none).
 */
public interface AllAppView extends BaseView {
    void showApps(List<?> apps);
}
