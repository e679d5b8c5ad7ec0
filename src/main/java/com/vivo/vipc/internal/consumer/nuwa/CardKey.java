/*
 * Identifies a live-data card by package name, schema and command. Content is carried but ignored
 * by equals and hashCode, so two keys with the same package, schema and cmd 3 but different JSON
 * are equal and hash alike.
 */
package com.vivo.vipc.internal.consumer.nuwa;

import java.util.Objects;

public class CardKey {
    private String packageName;
    private final String schema;
    private final int cmd;
    private String content;

    public CardKey(String packageName, String schema, int cmd,String content) {
        this.schema = schema;
        this.cmd = cmd;
        this.packageName = packageName;
        this.content = content;
    }

    public String getSchema() {
        return schema;
    }

    public int getCmd() {
        return cmd;
    }

    public String getPackageName(){
        return packageName;
    }

    public String getContent() {return  content;}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || CardKey.class != o.getClass()) return false;
        CardKey cardKey = (CardKey) o;
        return getCmd()==cardKey.getCmd() &&
                getSchema().equals(cardKey.getSchema())&&
                getPackageName().equals(cardKey.getPackageName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getSchema(), getCmd(),getPackageName());
    }
}
