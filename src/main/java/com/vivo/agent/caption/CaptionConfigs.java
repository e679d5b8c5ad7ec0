/*
 * Caption settings object built from two stores. User choices such as font size, alpha, languages
 * and per-orientation window position and size come from the caption_pref SharedPreferences
 * through load. The config version, VoIP switch and package lists come from a JSON file in
 * app-private storage, which loadConfig seeds and refreshes from a bundled asset of the same name.
 * Callers are expected to call load first and pass its result to mergeWithFileConfig, because the
 * merge compares the stored version with the asset's. The static save methods each write one
 * preference key, using the key names load reads back.
 */
package com.vivo.agent.caption;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.IoUtils;
import com.vivo.agent.util.LogUtils2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaptionConfigs {
    private static final String TAG = "CaptionConfigs";
    /**
     * Config version; -1 means none is recorded in preferences, and a config parsed from absent
     * JSON leaves it at 0.
     */
    public int version;
    public ArrayList<String> voipList;
    public ArrayList<String> meetList;
    public ArrayList<String> gameLiveList;
    public boolean supportVoip;
    public int sourceLanguage;
    public int captionLanguage;
    public int fontSize;
    public int alpha;
    public boolean firstShow;
    public boolean firstSave;
    /**
     * Window bounds default to -1, which load also yields when a pair is absent or cannot be
     * parsed, so -1 marks an unsaved value.
     */
    public int portX = -1;
    public int portY = -1;
    public int portWidth = -1;
    public int portHeight = -1;

    public int landX = -1;
    public int landY = -1;
    public int landWidth = -1;
    public int landHeight = -1;


    private CaptionConfigs(){

    }
    
    /**
     * Parses the file config. A null object leaves every field at its Java default, so version is
     * 0 and all three lists stay null. When the voip block exists, VoIP is on if start is 1 or
     * missing, and each array is copied element by element. A missing array leaves its list null.
     */
    private CaptionConfigs(JSONObject json){
        if (null==json){
            return;
        }

        version = json.optInt("ver", -1);
        captionLanguage = json.optInt("caption_lang", 2);

        JSONObject voip = json.optJSONObject("voip");
        if (null!=voip){
            supportVoip = 1 == voip.optInt("start", 1);

            JSONArray voipJsonArray = voip.optJSONArray("gameList");
            if (null!=voipJsonArray){
                voipList = new ArrayList<>(voipJsonArray.length());
                for(int i=0; i< voipJsonArray.length(); i++) {
                    String pkg = voipJsonArray.optString(i);
                    voipList.add(pkg);
                }
            }

            JSONArray meetJsonArray = voip.optJSONArray("meetList");
            if (null!=meetJsonArray){
                meetList = new ArrayList<>(meetJsonArray.length());
                for(int i=0;i<meetJsonArray.length();i++) {
                    String pkg = meetJsonArray.optString(i);
                    meetList.add(pkg);
                }
            }

            JSONArray gameLiveJsonArray =  voip.optJSONArray("gameLive");
            if ( null != gameLiveJsonArray){
                gameLiveList = new ArrayList<>(gameLiveJsonArray.length());
                for (int i = 0; i< gameLiveJsonArray.length(); i++){
                    String pkg = gameLiveJsonArray.optString(i);
                    gameLiveList.add(pkg);
                }
            }

        }
    }

    /**
     * Empties the lists in place and skips any that are null, so the list references themselves
     * are kept.
     */
    public void clearLists(){
        if(null != voipList){
            voipList.clear();
        }
        if(null != meetList){
            meetList.clear();
        }

        if (null != gameLiveList){
            gameLiveList.clear();
        }
    }

    @Override
    public String toString() {
        return "CaptionConfigs{" +
                "ver=" + version +
                ", sourceLanguage: " + sourceLanguage +
                ", captionLanguage: " + captionLanguage +
                ", fontSize=" + fontSize +
                ", first=" + firstShow +
                ", supportVOIP=" + supportVoip +
                ", voipList=" + voipList +
                ", meetList=" + meetList +
                ", gameLiveList=" + gameLiveList +
                '}';
    }

    /**
     * Reads every stored user preference with its default. The list fields are not touched here
     * and stay null until mergeWithFileConfig fills them.
     */
    public static CaptionConfigs load(Context context) {
        SharedPreferences sp = context.getSharedPreferences("caption_pref", Context.MODE_PRIVATE);
        CaptionConfigs captionConfigs = new CaptionConfigs();

        captionConfigs.version = sp.getInt("ver", -1);

        captionConfigs.fontSize = sp.getInt("size", 1);

        captionConfigs.firstShow = sp.getBoolean("first_show", true);

        captionConfigs.firstSave = sp.getBoolean("first_save", true);

        captionConfigs.captionLanguage = sp.getInt("caption_lang", 2);

        captionConfigs.sourceLanguage = sp.getInt("source_lang", 2);

        captionConfigs.alpha = sp.getInt("alpha", 80);

        // Position and size are each stored as one string per orientation, written by savePosition
        // and saveSize in the form x@y.
        String portXY = sp.getString("port_xy", "");
        int[] xy_p = parseIntPair(portXY);
        captionConfigs.portX = xy_p[0];
        captionConfigs.portY = xy_p[1];
        
        String portWH = sp.getString("port_wh", "");
        int[] wh_p = parseIntPair(portWH);
        captionConfigs.portWidth = wh_p[0];
        captionConfigs.portHeight = wh_p[1];

        String landXY = sp.getString("land_xy", "");
        int[] xy_l = parseIntPair(landXY);
        captionConfigs.landX = xy_l[0];
        captionConfigs.landY = xy_l[1];

        String landWH = sp.getString("land_wh", "");
        int[] wh_l = parseIntPair(landWH);
        captionConfigs.landWidth = wh_l[0];
        captionConfigs.landHeight = wh_l[1];

        return captionConfigs;
    }

    /**
     * Copies file-derived values onto currentConfig and returns that same object. The caption
     * language from preferences wins unless it is -1. loadConfig yields null only when it throws,
     * and that case gives empty lists. A parsed config whose JSON was absent or lacked the voip
     * block can still hand over null lists.
     */
    public static CaptionConfigs mergeWithFileConfig(Context context, CaptionConfigs currentConfig){
        CaptionConfigs fileConfig = loadConfig(context,currentConfig.version);
        if (null!=fileConfig){
            //use current realtime data
            currentConfig.version = fileConfig.version;
            currentConfig.captionLanguage =  currentConfig.captionLanguage == -1 ? fileConfig.captionLanguage :currentConfig.captionLanguage ;
            currentConfig.supportVoip = fileConfig.supportVoip;
            currentConfig.voipList = fileConfig.voipList;
            currentConfig.meetList = fileConfig.meetList;
            currentConfig.gameLiveList = fileConfig.gameLiveList;
        }else{
            //use default
            currentConfig.voipList = new ArrayList<>();
            currentConfig.meetList = new ArrayList<>();
            currentConfig.gameLiveList = new ArrayList<>();
        }
        return currentConfig;
    }

    /**
     * Splits on @ and needs exactly two integer parts: 120@340 gives {120, 340}. An empty string,
     * 12@ (split drops the trailing empty part, leaving one element) or a@3 all give {-1, -1}.
     */
    private static int[] parseIntPair(String pair){
        int[] result = new int[]{-1,-1};//x,y

        if(!TextUtils.isEmpty(pair)){
            String[] xy = pair.split("@");
            if(2 == xy.length){
                try{
                    // The array is replaced only after both numbers parse, so a failure on the
                    // second number keeps both defaults.
                    result = new int[]{Integer.parseInt(xy[0]), Integer.parseInt(xy[1])};
                }catch(NumberFormatException e){

                }

            }
        }

        return result;
    }

    public static void saveFontSize(int fontSize){
        AgentPreferences.putValue("caption_pref", "size", fontSize);
    }

    public static void saveCaptionLanguage(int language){
        AgentPreferences.putValue("caption_pref", "caption_lang", language);
    }

    public static final void saveSourceLanguage(int languageName){
        AgentPreferences.putValue("caption_pref", "source_lang", languageName);
    }

    public static void saveAlpha(int alpha){
        AgentPreferences.putValue("caption_pref", "alpha", alpha);
    }

    /**
     * Any orientation other than landscape, including undefined, is saved under the portrait key.
     */
    public static void savePosition(int orientation, int x, int y){
        String key;
        if(Configuration.ORIENTATION_LANDSCAPE == orientation){
            key = "land_xy";
        }else{
            key = "port_xy";
        }

        // The x@y format must match what parseIntPair expects; negative values still parse back,
        // for example -5@10.
        AgentPreferences.putValue("caption_pref", key, x+"@"+y);
    }

    public static void saveSize(int orientation, int width, int height){
        String key;
        if(Configuration.ORIENTATION_LANDSCAPE == orientation){
            key = "land_wh";
        }else{
            key = "port_wh";
        }

        AgentPreferences.putValue("caption_pref", key, width+"@"+height);
    }


    /**
     * 标记不是首次显示
     */
    public static void markFirstShowDone(Context context, int fontSize){
        AgentPreferences.putValue("caption_pref", "first_show", false);
    }

    /**
     * Clears the first-save flag, so later load calls report firstSave as false.
     */
    public static void markFirstSaveDone(){
        AgentPreferences.putValue("caption_pref", "first_save", false);
    }


    /**
     * Chooses which JSON to parse. With no recorded version (ver <= 0), the asset is copied to the
     * private file, the file is read and its ver is recorded. Otherwise the asset is read. If its
     * ver is greater than the recorded one (say 5 against 3), the file is overwritten, the asset
     * JSON already in memory is parsed and 5 is recorded. If not, the private file is parsed and
     * the version is left as is. Any exception yields null.
     */
    private static CaptionConfigs loadConfig(Context context, int ver) {

        boolean isFromFile = false;
        boolean needSaveVer = true;
        JSONObject json = null;
        CaptionConfigs result = null;

        try {
            if (ver <= 0) {
                // 复制assets下文件到文件中
                copyAssetToFile(context);
                isFromFile = true;
            } else {
                json = readAssetJson(context);
                LogUtils2.info(TAG, "assets json = " + json);
                if (null != json && json.optInt("ver", -1) > ver) {
                    // assets中的version更新，复制assets文件并使用assets中的配置
                    copyAssetToFile(context);
                    isFromFile = false;
                    needSaveVer = true;
                } else {
                    // if assets is empty or not newer, readFile
                    isFromFile = true;
                    needSaveVer = false;
                }
            }

            LogUtils2.info(TAG, "readFile = " + isFromFile + ", recordVer=" + needSaveVer);

            if (isFromFile) {
                json = readFileJson(context);
            }

            // The version is recorded only when JSON was obtained, so a missing or broken file
            // leaves the stored version unchanged and the next call copies or reads again.
            if (needSaveVer && null != json) {
                // 记录下配置的版本
                AgentPreferences.putValue("caption_pref", "ver", json.optInt("ver", -1));
            }

            // parse config
            result = new CaptionConfigs(json);
        } catch (Exception e) {
            LogUtils2.error(TAG, "getConfigFromFile error ", e);
        }
        return result;
    }

    /**
     * Lines are joined without separators. An IO failure keeps whatever was read, and empty or
     * invalid text returns null.
     */
    private static JSONObject readAssetJson(Context context) {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        JSONObject json = null;
        try {
            br = new BufferedReader(
                    new InputStreamReader(context.getAssets().open("caption_configs.json")));
            String line = null;
            while (null != (line = br.readLine())) {
                sb.append(line);
            }
        } catch (IOException e) {
            LogUtils2.error(TAG, "parseAppList error " + e);
        } finally {
            IoUtils.closeQuietly(br);
        }

        String jsonCont = sb.toString();
        if (!TextUtils.isEmpty(jsonCont)) {
            try {
                json = new JSONObject(jsonCont);
            } catch (JSONException e) {
                LogUtils2.error(TAG, "parse json err ", e);
            }
        }

        return json;

    }

    /**
     * Uses the same reading rules as readAssetJson but on the private file, so a file that does
     * not exist yet yields null.
     */
    private static JSONObject readFileJson(Context context) {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        JSONObject json = null;

        try {
            br = new BufferedReader(
                    new InputStreamReader(context.openFileInput("caption_configs.json")));
            String line = null;
            while (null != (line = br.readLine())) {
                sb.append(line);
            }
        } catch (IOException e) {
            LogUtils2.error(TAG, "parseAppList error " + e);
        } finally {
            IoUtils.closeQuietly(br);
        }
        String jsonCont = sb.toString();
        if (!TextUtils.isEmpty(jsonCont)) {
            try {
                json = new JSONObject(jsonCont);
            } catch (JSONException e) {
                LogUtils2.error(TAG, "parse json err ", e);
            }
        }
        return json;
    }

    /**
     * Overwrites the private file with the asset bytes; on failure the error is logged and the
     * file may be left partly written.
     */
    private static void copyAssetToFile(Context context) {
        LogUtils2.error(TAG, ">>>copyAssetsFile<<<");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open("caption_configs.json");
            out = context.openFileOutput("caption_configs.json", Context.MODE_PRIVATE);
            byte[] buffer = new byte[4 * 1024 * 1024];
            int length = buffer.length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (Exception e) {
            LogUtils2.error(TAG, "copy file error ", e);
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }


    /**
     * 写入文件
     *
     * @param context
     * @param cntent
     */
    public static void writeFile(Context context, String cntent) {
        // Replaces the whole private config file with the given text, encoded in the platform
        // default charset. loadConfig keeps reading it until no version is recorded or the asset
        // carries a higher ver than the recorded one.
        LogUtils2.error(TAG, ">>>writePropToFile<<<");
        OutputStream out = null;
        try {
            out = context.openFileOutput("caption_configs.json", Context.MODE_PRIVATE);
            out.write(cntent.getBytes());
            out.flush();
        } catch (Exception e) {
            LogUtils2.error(TAG, "copy file error ", e);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

}
