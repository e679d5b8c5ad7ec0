package com.vivo.agent.model.carddata;

/**
 * The service a full-screen page comes from: its name, icon and the link behind the icon.
 */
public class ModulesData {
    private String name;
    private String icon;
    private String iconText;
    private String iconLink;

    public ModulesData(String name, String icon, String iconText, String iconLink) {
        this.name = name;
        this.icon = icon;
        this.iconText = iconText;
        this.iconLink = iconLink;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconText() {
        return iconText;
    }

    public String getIconLink() {
        return iconLink;
    }
}
