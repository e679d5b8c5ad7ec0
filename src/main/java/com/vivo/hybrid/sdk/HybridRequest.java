/*
 * Represents one call to the platform: an id, a request key, the client package, a timeout, an
 * optional action and string or string-array parameters, converted to and from JSON for the binder
 * link. Identity rests only on the id, key and package, so a request rebuilt by fromJsonString
 * from the server's reply equals the original and finds its callback. Arrays are flattened into
 * one string with a separator and split back when parsed.
 */
package com.vivo.hybrid.sdk;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import vivo.util.VLog;

public class HybridRequest {

  private int mId;
  private String mRequestKey;
  private String mClientPkg;
  private long mTimeout;
  private String mAction;
  /**
   * Values are either String or String[]; entries are added only by putParam and putParams, which
   * both drop empty keys, and putParam also drops empty values.
   */
  private Map<String, Object> mParams = new HashMap<>();

  /**
   * Counter for ids given out by the public constructor, shared by all requests in the process.
   */
  private static int sIdSeed;

  /**
   * Used when rebuilding from JSON, so the id comes from the message instead of the counter.
   */
  protected HybridRequest(int id, String key, String clientPkg) {
    mId = id;
    mRequestKey = key;
    mClientPkg = clientPkg;
  }

  public HybridRequest(String key) {
    mId = generateId();
    mRequestKey = key;
  }

  int getId() {
    return mId;
  }

  protected String getRequestKey() {
    return mRequestKey;
  }

  void setClientPkg(String pkg) {
    mClientPkg = pkg;
  }

  protected void setTimeout(long timeout) {
    mTimeout = timeout;
  }

  long getTimeout() {
    // A timeout of 0 or less means the default; for example, 0 yields 30000 ms.
    return mTimeout > 0 ? mTimeout : 30000;
  }

  public void setAction(String action) {
    if (!TextUtils.isEmpty(action)) {
      mAction = action;
    }
  }

  public void putParam(String key, String value) {
    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
      mParams.put(key, value);
    }
  }

  public void putParams(String key, String[] values) {
    if (!TextUtils.isEmpty(key) && values != null) {
      mParams.put(key, values);
    }
  }

  protected String toJsonString() {
    JSONObject json = new JSONObject();
    try {
      json.put("Request_mId", mId);
      json.put("Request_mRequestKey", mRequestKey);
      json.put("Request_mClientPkg", mClientPkg);
      json.put("Request_mTimeout", mTimeout);
      if (!TextUtils.isEmpty(mAction)) {
        json.put("Request_mAction", mAction);
      }

      if (mParams != null && mParams.size() > 0) {
        JSONObject params = new JSONObject();
        for (Map.Entry<String, Object> entry : mParams.entrySet()) {
          String key = entry.getKey();
          Object value = entry.getValue();
          if (!TextUtils.isEmpty(key)) {
            // Each element is followed by the separator, so {"a", "b"} becomes "a__@@__b__@@__";
            // the split in fromJsonString drops the trailing empty piece and restores ["a", "b"].
            // A one-element array also keeps the separator, so it comes back as an array.
            if (value instanceof String[]) {
              String[] values = (String[])value;
              StringBuilder builder = new StringBuilder();
              for (int i = 0; i < values.length; i++) {
                builder.append(values[i]);
                builder.append("__@@__");
              }
              params.put(key, builder.toString());
            } else {
              params.put(key, value);
            }
          }
        }
        // Added only when at least one entry had a non-empty key.
        if (params.length() > 0) {
          json.put("Request_mParams", params);
        }
      }
    } catch (JSONException e) {
      // On a JSON error, whatever fields were already put are still returned as the string.
      VLog.e("SDK.HybridRequest", "toJsonString JSONException: ", e);
    }

    return json.toString();
  }

  static HybridRequest fromJsonString(String jsonStr) {
    if (TextUtils.isEmpty(jsonStr)) {
      return null;
    }

    try {
      JSONObject json = new JSONObject(jsonStr);
      // Missing fields read as 0 or empty strings, so an absent key or package makes the request
      // invalid and null is returned, while a missing id reads as 0 and passes.
      int id = json.optInt("Request_mId");
      String requestKey = json.optString("Request_mRequestKey");
      String clientPkg = json.optString("Request_mClientPkg");
      long timeout = json.optLong("Request_mTimeout");
      JSONObject params = json.optJSONObject("Request_mParams");
      String action = json.optString("Request_mAction");

      if (id < 0 || TextUtils.isEmpty(requestKey) || TextUtils.isEmpty(clientPkg)) {
        VLog.e("SDK.HybridRequest", "id, requestKey or clientPkg not satisfying the conditions");
        return null;
      }

      HybridRequest request = new HybridRequest(id, requestKey, clientPkg);
      if (!TextUtils.isEmpty(action)) {
        request.setAction(action);
      }

      // The raw timeout is kept, so 0 still means the default in getTimeout.
      request.setTimeout(timeout);

      if (params != null) {
        Iterator<String> iterator = params.keys();
        while (iterator.hasNext()) {
          String key = iterator.next();
          // optString turns non-string values into text; empty values are skipped, just as
          // putParam would skip them.
          String value = params.optString(key);
          if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            if (value.contains("__@@__")) {
              request.putParams(key, value.split("__@@__"));
            } else {
              request.putParam(key, value);
            }
          }
        }
      }
      return request;
    } catch (JSONException e) {
      VLog.e("SDK.HybridRequest", "fromJsonString exception: ", e);
    }

    return null;
  }

  @Override
  public boolean equals(Object thatObject) {
    if (this == thatObject) {
      return true;
    }

    if (!(thatObject instanceof HybridRequest)) {
      return false;
    }

    HybridRequest that = (HybridRequest)thatObject;
    // Timeout, action and params are ignored, so two requests with the same id, key and package
    // are equal.
    return mId == that.getId() && mRequestKey.equals(that.mRequestKey) && mClientPkg
        .equals(that.mClientPkg);
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals, so map and set lookups agree.
    return Arrays.hashCode(new Object[] {mId, mRequestKey, mClientPkg});
  }

  @Override
  public String toString() {
    return "Request{mId = " + mId + ", mRequestKey = " + mRequestKey + ", mClientPkg = "
        + mClientPkg + ", mTimeout = " + mTimeout + '}';
  }

  /**
   * Synchronized so that concurrent constructors never get the same id; ids count up from 0.
   */
  private static synchronized int generateId() {
    return sIdSeed++;
  }
}
