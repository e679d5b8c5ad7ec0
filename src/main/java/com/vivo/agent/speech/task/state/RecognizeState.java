/*
 * Holds volatile flags for one recognition session on top of TimedState's start time. markStarted
 * and markBegin turn speaking on, markComplete turns it off.
 */
package com.vivo.agent.speech.task.state;

public class RecognizeState extends TimedState {

    // 标记服务器是否返回消息
    private volatile boolean serverReturn;
    private volatile boolean begin;
    private volatile boolean speaking;
    private volatile boolean complete;

    @Override
    public void markStarted() {
        super.markStarted();

        speaking = true;
    }

    public void markSpeaking() {
        this.speaking = true;
    }

    public void markBegin() {
        begin = true;
        speaking = true;
    }

    public void markComplete() {
        complete = true;
        speaking = false;
    }

    // 如果已经说了说话结束的指令，speaking = false
    public boolean isSpeaking() {
        return speaking;
    }

    /**
     * Leaves speaking unchanged, so after reset it keeps whatever value markComplete or a start
     * last gave it.
     */
    @Override
    public void reset() {
        super.reset();
        serverReturn = false;
        begin = false;
        complete = false;
    }

    public String toString() {
        return "activite=" + isStarted() + "|begin=" + begin + "|speaking=" + speaking
                + "|complete=" + complete + "|serverReturn=" + serverReturn;
    }

}
