package com.vivo.agent.service.mediasession;

/**
 * operate like a single repeat.
 * */
public class RepeatOneQueueNavigator extends LoopQueueNavigator {

}
