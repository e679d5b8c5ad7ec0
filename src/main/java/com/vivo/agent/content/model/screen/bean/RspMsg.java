package com.vivo.agent.content.model.screen.bean;

/**
 * A screen-reading server reply: code 0 on success, a message, and the reply's data.
 */
public class RspMsg<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
