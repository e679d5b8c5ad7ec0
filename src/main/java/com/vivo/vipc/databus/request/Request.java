package com.vivo.vipc.databus.request;

import android.os.Parcelable;

import com.vivo.vipc.databus.util.DataBusUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A request to a producer app's VipcProvider (authority "<producer>.vipc"): the schema (business)
 * and sign (command) it is about, its headers and body, and its action (1 ask once, 2 only listen
 * for changes). Packages in items are asked even when no provider is found for them.
 */
public class Request {
    public static final int ACTION_CALL = 1;
    public static final int ACTION_LISTEN = 2;

    private final String pkgName;
    private final String schema;
    private final String sign;
    private final int action;
    private final ArrayList<String> items = new ArrayList<>();
    private final Map<String, String> headers = new HashMap<>();
    private byte[] data;

    public Request(String pkgName, String schema, String sign, int action) {
        DataBusUtils.checkNotEmpty(pkgName, "pkgName is empty");
        this.pkgName = pkgName;
        this.schema = schema;
        this.sign = sign;
        this.action = action;
        headers.put(Param.KEY_FROM_PKG, DataBusUtils.getPackageName());
        headers.put(Param.KEY_VERSION, "1");
    }

    public Request header(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public Request body(String text) {
        data = StringBody.of(text).getBytes();
        return this;
    }

    public Request body(Parcelable parcel) {
        data = ParcelBody.of(parcel).getBytes();
        return this;
    }

    public Request allow(String pkg) {
        items.add(pkg);
        return this;
    }

    /** The call of this request, to be subscribed to. */
    public AsyncRequest newCall() {
        return new AsyncRequest(new AsyncCallImp(this));
    }

    Param toParam() {
        return Param.obtain(new HashMap<>(headers), data);
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getSchema() {
        return schema;
    }

    public String getSign() {
        return sign;
    }

    public int getAction() {
        return action;
    }

    public ArrayList<String> getItems() {
        return items;
    }
}
