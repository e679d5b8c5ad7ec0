package com.vivo.agent.model.carddata;

/**
 * One picture of an image answer.
 */
public class DuerImageStructure {
    private String src;

    public DuerImageStructure(String src) {
        this.src = src;
    }

    public String getSrc() {
        return src;
    }
}
