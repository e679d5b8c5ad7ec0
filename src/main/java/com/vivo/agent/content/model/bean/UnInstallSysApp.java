package com.vivo.agent.content.model.bean;

/**
 * A preinstalled system app that the user uninstalled and that can be installed again from its
 * system copy: package, path of that copy, and the words shown while installing.
 */
public class UnInstallSysApp {
    private String packageName;
    private String actorPath;
    private String guideWord;

    public UnInstallSysApp(String packageName, String actorPath, String guideWord) {
        this.packageName = packageName;
        this.actorPath = actorPath;
        this.guideWord = guideWord;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActorPath() {
        return actorPath;
    }

    public String getGuideWord() {
        return guideWord;
    }

    @Override
    public String toString() {
        return "UnInstallSysApp{packageName=" + packageName + ", actorPath=" + actorPath
                + ", guideWord=" + guideWord + "}";
    }
}
