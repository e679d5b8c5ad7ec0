package com.vivo.agent.network;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.handler.TaskExecutor;
import com.vivo.agent.base.model.bean.AccountBean;
import com.vivo.agent.base.model.bean.AppInfo;
import com.vivo.agent.base.util.CommonParamsUtils;
import com.vivo.agent.base.util.IoUtils;
import com.vivo.agent.base.util.LogUtils;
import com.vivo.agent.base.web.WebClientManager;
import com.vivo.agent.base.web.json.bean.AccountJsonBean;
import com.vivo.agent.base.web.json.bean.AppinfoJsonBean;
import com.vivo.agent.base.web.json.bean.DownloadAppInfoJsonBean;
import com.vivo.agent.base.web.json.bean.PluginUpdateJsonBean;
import com.vivo.agent.content.DataManager;
import com.vivo.agent.web.UpdateDataEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;
import org.json.JSONArray;

import io.reactivex.Single;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Static entry points for the app's server calls (icons, account, appellation, downloads).
 */
public class IconApi {

    private static final String TAG = "IconApi";

    /**
     * The process-wide OkHttp client, for callers that build their own Retrofit.
     */
    public static OkHttpClient getOKHttpClient() {
        return WebClientManager.getInstance().getOkHttpClient();
    }

    /**
     * The app store's download info of one package (its state and the signed auto-download
     * parameter), from autodownload/encryptparam with the common request parameters.
     */
    public static Single<DownloadAppInfoJsonBean> getDownloadAppInfo(String packageName) {
        return Single.fromCallable(() -> {
            Map<String, String> params = CommonParamsUtils.buildCommonParams(BaseApplication.Companion.getAppContext(), true);
            params.put("packageName", packageName);
            return params;
        }).flatMap(params -> ApiClient.getInstance().getApiService().getEncryptParam(params));
    }

    private static Map<String, String> commonParams(boolean withToken) {
        return CommonParamsUtils.buildCommonParams(BaseApplication.Companion.getAppContext(), withToken);
    }

    /**
     * The signed-in user's account from user/basicinfo/get; the callback gets the AccountBean,
     * or onDataLoadFail on any failure.
     */
    public static void getAccountInfo(DataManager.LoadCallback callback) {
        Single.fromCallable(() -> commonParams(true))
                .flatMap(params -> ApiClient.getInstance().getApiService().getUserBasicInfo(params))
                .subscribeOn(Schedulers.io())
                .subscribe(bean -> {
                    AccountBean account = null;
                    if (bean != null && bean.getCode() == 0 && bean.getData() != null) {
                        account = new Gson().fromJson(bean.getData(), AccountBean.class);
                    }
                    if (callback == null) {
                        return;
                    }
                    if (account != null) {
                        callback.onDataLoaded(account);
                    } else {
                        callback.onDataLoadFail();
                    }
                }, e -> {
                    LogUtils.e(TAG, "getAccountInfo failed: " + e);
                    if (callback != null) {
                        callback.onDataLoadFail();
                    }
                });
    }

    /**
     * Marks the user's personal commands for the next online data update (key
     * "personal_command"), without stamping the update of all data.
     */
    public static void syncPersonalCommands() {
        UpdateDataEngine.getInstance().updateOnlineData(true, "personal_command", false);
    }

    /**
     * Refreshes all of the user's own online data (key "all") unless it was refreshed before;
     * the callback, when given, hears that the refresh is done.
     */
    public static void getAllMyselfDataIfNeed(DataManager.LoadCallback callback, Map<String, String> params) {
        UpdateDataEngine.getInstance().updateOnlineData(false, "all", true);
        if (callback != null) {
            callback.onDataLoaded(null);
        }
    }

    /**
     * Uploads the avatar image file (user/avatar/update); the callback gets the updated
     * AccountBean (null when the reply has none), or onDataUpdateFail(-1) when the call fails.
     */
    public static void uploadAvatarByFilePath(String filePath, DataManager.UpdateCallback callback) {
        Single.fromCallable(() -> commonParams(true))
                .flatMap(params -> {
                    File file = new File(filePath);
                    okhttp3.MultipartBody.Part part = okhttp3.MultipartBody.Part.createFormData("file", file.getName(),
                            okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/*"), file));
                    okhttp3.RequestBody description = okhttp3.RequestBody.create(okhttp3.MediaType.parse("text/plain"), "avatar");
                    return ApiClient.getInstance().getApiService().uploadAvatar(params, description, part);
                })
                .subscribeOn(Schedulers.io())
                .subscribe(bean -> {
                    AccountBean account = null;
                    if (bean != null && bean.getCode() == 0 && bean.getData() != null) {
                        account = new Gson().fromJson(bean.getData(), AccountBean.class);
                    }
                    if (callback != null) {
                        callback.onDataUpdated(account);
                    }
                }, e -> {
                    LogUtils.e(TAG, "uploadAvatarByFilePath failed: " + e);
                    if (callback != null) {
                        callback.onDataUpdateFail(-1);
                    }
                });
    }

    /**
     * Saves account fields (e.g. "nickname") with user/basicinfo/update; the callback gets the
     * updated AccountBean, onDataUpdateFail with the server's code when it refuses, or -1 when the
     * call fails.
     */
    public static void editAccountInfor(Map<String, String> fields, DataManager.UpdateCallback callback) {
        Single.fromCallable(() -> {
            Map<String, String> params = commonParams(true);
            params.putAll(fields);
            return params;
        }).flatMap(params -> ApiClient.getInstance().getApiService().updateUserBasicInfo(params))
                .subscribeOn(Schedulers.io())
                .subscribe(bean -> {
                    if (callback == null) {
                        return;
                    }
                    if (bean != null && bean.getCode() == 0) {
                        callback.onDataUpdated(bean.getData() == null ? null : new Gson().fromJson(bean.getData(), AccountBean.class));
                    } else {
                        callback.onDataUpdateFail(bean == null ? -1 : bean.getCode());
                    }
                }, e -> {
                    LogUtils.e(TAG, "editAccountInfor failed: " + e);
                    if (callback != null) {
                        callback.onDataUpdateFail(-1);
                    }
                });
    }

    /** The appellation stored for the logged-in account; see AgentNetworkApi.getAppellation. */
    public static void getAppellation(DataManager.LoadCallback callback) {
        AgentNetworkApi.getAppellation(callback);
    }

    /**
     * Saves the appellation (what the assistant calls the user) with user/setting/update; the
     * callback gets the AppellationJsonBean reply, or onDataUpdateFail(-1) when the call fails.
     */
    public static void updateAppellation(String appellation, DataManager.UpdateCallback callback) {
        Single.fromCallable(() -> {
            Map<String, String> params = commonParams(true);
            params.put("appellation", appellation);
            return params;
        }).flatMap(params -> ApiClient.getInstance().getApiService().updateUserSetting(params))
                .subscribeOn(Schedulers.io())
                .subscribe(bean -> {
                    if (callback != null) {
                        callback.onDataUpdated(bean);
                    }
                }, e -> {
                    LogUtils.e(TAG, "updateAppellation failed: " + e);
                    if (callback != null) {
                        callback.onDataUpdateFail(-1);
                    }
                });
    }

    /**
     * Name and icon of apps by package (extra/appinfo/get), as a List of AppInfo; blocks, so call
     * it off the main thread. Null when the call fails.
     */
    public static List<AppInfo> getOnlineIconSync(String packageName, String type, String lang, Map<String, String> params) {
        try {
            Map<String, String> request = params == null ? commonParams(false) : params;
            request.put("packageName", packageName);
            request.put("type", type);
            request.put("lang", lang);
            AppinfoJsonBean bean = ApiClient.getInstance().getApiService().getAppInfoDetail(request).blockingGet();
            return bean != null && bean.getCode() == 0 ? parseAppInfos(bean.getData()) : null;
        } catch (Exception e) {
            LogUtils.e(TAG, "getOnlineIconSync failed: " + e);
            return null;
        }
    }

    /**
     * getOnlineIconSync on a worker thread; the callback gets the List of AppInfo on the main
     * thread, where its callers show the icon and name.
     */
    public static void getOnlineIcon(String packageName, String type, String lang, DataManager.LoadCallback callback) {
        Schedulers.io().scheduleDirect(() -> {
            List<AppInfo> list = getOnlineIconSync(packageName, type, lang, null);
            if (callback == null) {
                return;
            }
            TaskExecutor.getInstance().scheduleOnMain(() -> {
                if (list != null) {
                    callback.onDataLoaded(list);
                } else {
                    callback.onDataLoadFail();
                }
            });
        });
    }

    /** The data of an app-info reply: one app object or an array of them. */
    static List<AppInfo> parseAppInfos(JsonElement data) {
        List<AppInfo> list = new ArrayList<>();
        if (data == null || data.isJsonNull()) {
            return list;
        }
        JsonArray array = new JsonArray();
        if (data.isJsonArray()) {
            array = data.getAsJsonArray();
        } else if (data.isJsonObject()) {
            array.add(data);
        }
        for (JsonElement element : array) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject item = element.getAsJsonObject();
            AppInfo info = new AppInfo();
            info.setPkgName(string(item, "packageName", "pkgName"));
            info.setAppName(string(item, "appName", "name"));
            info.setAppIcon(string(item, "appIcon", "icon"));
            list.add(info);
        }
        return list;
    }

    private static String string(JsonObject item, String key, String otherKey) {
        JsonElement value = item.has(key) ? item.get(key) : item.get(otherKey);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /**
     * Asks plugin/get which of the installed actor plugins (the JSON list of name and version)
     * have newer versions; the callback gets the List of PluginUpdateJsonBean.PluginItem.
     */
    public static void checkNewPlugins(JSONArray plugins, DataManager.LoadCallback callback) {
        Single.fromCallable(() -> commonParams(false))
                .flatMap(params -> ApiClient.getInstance().getApiService().getPlugin(params, plugins.toString()))
                .subscribeOn(Schedulers.io())
                .subscribe(bean -> {
                    List<PluginUpdateJsonBean.PluginItem> items =
                            bean != null && bean.getCode() == 0 ? bean.getData() : null;
                    if (callback == null) {
                        return;
                    }
                    if (items != null) {
                        callback.onDataLoaded(items);
                    } else {
                        callback.onDataLoadFail();
                    }
                }, e -> {
                    LogUtils.e(TAG, "checkNewPlugins failed: " + e);
                    if (callback != null) {
                        callback.onDataLoadFail();
                    }
                });
    }

    /**
     * Downloads url into dir, under the encoded url as file name. The callback gets the file path,
     * or onDataLoadFail.
     */
    public static void downloadFile(String url, String name, File dir, DataManager.LoadCallback callback) {
        download(url, new File(dir, Uri.encode(url)), null, callback);
    }

    /**
     * Downloads url into dir as name + suffix. When md5 is given, a file whose MD5 differs is
     * deleted and the download fails.
     */
    public static void downloadFile(String url, String md5, String name, String suffix, File dir,
            DataManager.LoadCallback callback) {
        download(url, new File(dir, name + suffix), md5, callback);
    }

    private static void download(String url, File target, String md5, DataManager.LoadCallback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "download bad url " + url);
            if (callback != null) {
                callback.onDataLoadFail();
            }
            return;
        }
        getOKHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e(TAG, "download failed " + url);
                if (callback != null) {
                    callback.onDataLoadFail();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean ok = false;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        File tmp = new File(target.getPath() + ".tmp");
                        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                            byte[] buffer = new byte[8192];
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                            }
                        }
                        if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(IoUtils.getFileMd5(tmp))) {
                            LogUtils.e(TAG, "download md5 mismatch " + url);
                            tmp.delete();
                        } else {
                            ok = tmp.renameTo(target);
                        }
                    }
                } catch (IOException e) {
                    LogUtils.e(TAG, "download write failed " + target);
                }
                if (callback != null) {
                    if (ok) {
                        callback.onDataLoaded(target.getPath());
                    } else {
                        callback.onDataLoadFail();
                    }
                }
            }
        });
    }

}
