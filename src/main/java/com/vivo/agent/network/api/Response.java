package com.vivo.agent.network.api;

/**
 * The common reply of the agent server (code 0 on success, a message, the data) with its data
 * typed, as the Retrofit calls of {@link MainApi} read it. The untyped form is
 * com.vivo.agent.base.web.json.bean.Response.
 */
public class Response<T> {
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

    @Override
    public String toString() {
        return "Response{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
