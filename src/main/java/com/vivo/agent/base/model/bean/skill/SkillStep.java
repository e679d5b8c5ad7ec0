package com.vivo.agent.base.model.bean.skill;

/**
 * One step of a learned skill as the user sees it: its type (0 click, 2 input, 3 open app,
 * 4 touch, 6 key), the app, the app version it was learned on (-1: any), the text that describes
 * it, the text it types, and pos, the index of the recorded action it stands for.
 */
public class SkillStep {
    public int type;
    public String packageName;
    public int versionCode;
    public String content;
    public String inputText;
    public int pos;

    public SkillStep(int type, String packageName, int versionCode, String content, String inputText, int pos) {
        this.type = type;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.content = content;
        this.inputText = inputText;
        this.pos = pos;
    }
}
