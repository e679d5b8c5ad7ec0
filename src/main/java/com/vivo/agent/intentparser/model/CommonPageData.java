package com.vivo.agent.intentparser.model;

import com.google.gson.annotations.SerializedName;
import com.vivo.agent.base.intentparser.model.BaseData;

import java.util.List;

/**
 * The page a "jump" display step opens, with the keys of the page parameters the server sends
 * (as the common-page setting command reads them): type ("activity", ...), jump_type
 * ("component", "deeplink", ...), the component (pkg, cls), uri, action, Intent flag names, typed
 * extras, the app that must be installed for it, and the text shown when it can't be opened.
 */
public class CommonPageData extends BaseData {
    private String type;
    @SerializedName("jump_type")
    private String jumpType;
    @SerializedName("pkg")
    private String componentPkg;
    private String cls;
    private String uri;
    private String action;
    private List<String> flags;
    private List<Extra> extras;
    @SerializedName("compatible_support_pkg")
    private String compatibleSupportPkg;
    @SerializedName("error_text")
    private String errorText;
    @SerializedName("in_browser")
    private boolean inBrowser;

    public String getType() {
        return type;
    }

    public String getJumpType() {
        return jumpType;
    }

    public String getComponentPkg() {
        return componentPkg;
    }

    public String getCls() {
        return cls;
    }

    public String getUri() {
        return uri;
    }

    public String getAction() {
        return action;
    }

    public List<String> getFlags() {
        return flags;
    }

    public List<Extra> getExtras() {
        return extras;
    }

    public String getCompatibleSupportPkg() {
        return compatibleSupportPkg;
    }

    public String getErrorText() {
        return errorText;
    }

    /** Whether the uri opens in the browser rather than in the assistant's web page. */
    public boolean isInBrowser() {
        return inBrowser;
    }

    /** An Intent extra: its key, value and type ("string", "int", "boolean"). */
    public static class Extra {
        private String key;
        private String value;
        private String type;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public String getType() {
            return type;
        }
    }
}
