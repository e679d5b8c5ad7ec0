/*
 * Maps a BaseView to a new presenter by testing, in a fixed order, which view interface it
 * implements, and returns null when none matches. Each presenter receives the same view object and
 * casts it to its own view type.
 */
package com.vivo.agent.presenter;

import com.vivo.agent.base.common.BaseAgentComponent;
import com.vivo.agent.base.view.BaseView;
import com.vivo.agent.view.AccountView;
import com.vivo.agent.view.AllAppView;
import com.vivo.agent.view.AllQuickCommandListView;
import com.vivo.agent.view.AllQuickCommandView;
import com.vivo.agent.view.HomeView;
import com.vivo.agent.view.QuickCommandDetailView;
import com.vivo.agent.view.QuickCommandEditView;
import com.vivo.agent.view.SelectCommandDetailView;
import com.vivo.agent.view.SelectCommandListView;
import com.vivo.agent.view.SelectCommandView;
import com.vivo.agent.view.SelectOfficialSkillsView;
import com.vivo.agent.view.TeachingCommandView;
import com.vivo.agent.view.UserInfoView;
import com.vivo.agent.view.card.BaseCardViewContainer;

public class PresenterFactory {

    /**
     * Every call builds a new presenter; nothing is cached or shared between calls for the same
     * view.
     */
    public static BaseAgentComponent create(BaseView view) {
        // Stays null for an unmatched view, so callers must handle a null presenter.
        BaseAgentComponent presenter = null;
        // The first matching branch wins, so a view implementing several of these types gets the
        // presenter for the earliest; a view that is both HomeView and AllAppView gets a
        // HomePresenter.
        if (view instanceof AccountView) {
            presenter = new AccountPresenter(view);
        } else if (view instanceof HomeView) {
            presenter = new HomePresenter(view);
        } else if (view instanceof UserInfoView) {
            presenter = new UserInfoPresenter(view);
        } else if (view instanceof TeachingCommandView) {
            presenter = new TeachingCommandPresenter(view);
        } else if (view instanceof SelectCommandListView) {
            presenter = new SelectCommandListPresenter(view);
        } else if (view instanceof SelectOfficialSkillsView) {
            presenter = new SelectOfficialSkillsPresenter(view);
        } else if (view instanceof AllQuickCommandView) {
            presenter = new AllQuickCommandPresenter(view);
        } else if (view instanceof QuickCommandDetailView) {
            presenter = new QuickCommandDetailPresenter(view);
        } else if (view instanceof QuickCommandEditView) {
            presenter = new QuickCommandEditPresenter(view);
        } else if (view instanceof SelectCommandDetailView) {
            presenter = new SelectCommandDetailPresenter(view);
        } else if (view instanceof SelectCommandView) {
            presenter = new SelectCommandPresenter(view);
        } else if (view instanceof BaseCardViewContainer) {
            // CardPresenter's constructor casts this view to CardBindable, so a
            // BaseCardViewContainer must also be CardBindable.
            presenter = new CardPresenter(view);
        } else if (view instanceof AllQuickCommandListView) {
            presenter = new AllQuickCommandListPresenter(view);
        } else if (view instanceof AllAppView) {
            presenter = new AllAppPresenter(view);
        }
        return presenter;
    }
}
