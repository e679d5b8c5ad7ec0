package com.vivo.agent.view.card.setlist

import com.vivo.agent.view.card.qatopview.QaHealthFoodView

/**
 * @Package com.vivo.agent.view.card.setlist
 **/
class HealthFoodSetHolder(qaHealthFoodView: QaHealthFoodView) : BaseSetHolder(qaHealthFoodView)
