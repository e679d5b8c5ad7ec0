package com.vivo.agent.view.card.setlist

import com.vivo.agent.view.card.qatopview.QaHealthFoodMoreRecommendView

/**
 * @Package com.vivo.agent.view.card.setlist
 **/
class HealthFoodMoreRecommendSetHolder(qaHealthFoodView: QaHealthFoodMoreRecommendView) :
    BaseSetHolder(qaHealthFoodView)
