package com.vivo.upgradelibrary.common.chain;

import com.vivo.upgradelibrary.common.log.UpgradeLogger;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import org.json.JSONObject;

/**
 * The version query of the host app. The server answers a JSON object: stat, level, vercode,
 * vername, size, filename, description, url, sha256, patch, patchSize and patchSha256. The answer
 * is written into the info the query was made with, which the following checks of the chain read.
 */
public final class AppUpdateRequest extends AppRequest {
    @Override
    protected Object parseResponse(String response, AppUpdateInfo info) {
        try {
            JSONObject json = new JSONObject(response);
            AppUpdateInfo result = info == null ? new AppUpdateInfo() : info;
            result.stat = json.optInt("stat", -1);
            result.level = json.optInt("level", -1);
            result.originalLevel = result.level;
            result.vercode = json.optInt("vercode");
            result.vername = json.optString("vername", null);
            result.size = json.optLong("size");
            result.filename = json.optString("filename", null);
            result.description = json.optString("description", null);
            result.url = json.optString("url", null);
            result.sha256 = json.optString("sha256", null);
            result.patch = json.optString("patch", "");
            result.patchSize = json.optLong("patchSize");
            result.patchSha256 = json.optString("patchSha256", null);
            fillPatchProperties(result);
            return result;
        } catch (Exception e) {
            UpgradeLogger.error("AppUpdateRequest", "parse error " + e);
            return null;
        }
    }
}
