package com.vivo.agent.view.card.setlist

import com.vivo.agent.view.card.qatopview.QaHealthFoodTitleView

/**
 * @Package com.vivo.agent.view.card.setlist
 **/
class HealthFoodTitleHolder(qaHealthFoodTitleView : QaHealthFoodTitleView) : BaseSetHolder(qaHealthFoodTitleView)
