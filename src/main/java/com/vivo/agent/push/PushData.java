/*
 * Holds the custom content of a push notification, which the receiver fills through Gson from JSON
 * whose keys match the field names type, internetUrl, pageNo and floatCommand. Every value stays a
 * string, including type, which the receiver compares against "1" and "2" to choose between a deep
 * link and a web page.
 */
package com.vivo.agent.push;

public class PushData {

    private String type;
    private String internetUrl;
    private String pageNo;
    private String floatCommand;

    public PushData(String type, String internetUrl, String pageNo, String floatCommand) {
        this.type = type;
        this.internetUrl = internetUrl;
        this.pageNo = pageNo;
        this.floatCommand = floatCommand;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getInternetUrl() {
        return internetUrl;
    }

    public void setInternetUrl(String internetUrl) {
        this.internetUrl = internetUrl;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public String getFloatCommand() {
        return floatCommand;
    }

    public void setFloatCommand(String floatCommand) {
        this.floatCommand = floatCommand;
    }

    /**
     * The receiver logs this right after parsing; a field that is absent from the JSON prints as
     * 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "PushData{" +
                "type='" + type + '\'' +
                ", internetUrl='" + internetUrl + '\'' +
                ", pageNo='" + pageNo + '\'' +
                ", floatCommand='" + floatCommand + '\'' +
                '}';
    }
}
