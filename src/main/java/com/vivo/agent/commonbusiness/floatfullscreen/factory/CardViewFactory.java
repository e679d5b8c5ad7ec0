package com.vivo.agent.commonbusiness.floatfullscreen.factory;

/**
 * The same factory under the name the car-mode and flip-phone windows import.
 */
public class CardViewFactory extends com.vivo.agent.commonbusiness.floatfullscreen.card.CardViewFactory {
}
