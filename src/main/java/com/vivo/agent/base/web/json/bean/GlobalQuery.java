package com.vivo.agent.base.web.json.bean;

/**
 * One query the server pushes to offer the user (push/query/get): its text and type.
 */
public class GlobalQuery {
    private String query;
    private String type;

    public String getQuery() {
        return query;
    }

    public String getType() {
        return type;
    }
}
