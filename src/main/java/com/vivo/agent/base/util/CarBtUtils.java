/*
 * Decides whether a Bluetooth device name belongs to a car. isCarDevice first rejects names
 * containing a blacklisted substring. isInCarWhiteList then takes the first two non-empty tokens
 * of the name, lowercased. An all-ASCII main token goes through mapCarBrand, which rejects it,
 * accepts it under another label, or returns it unchanged for lookup in carEngNames. Any other
 * token is stripped of ASCII and two fixed words, then looked up in carBrandList or carEngNames.
 * Both lists start empty and are filled by initCarList, so list-based matches need that call
 * first.
 */
package com.vivo.agent.base.util;

import android.text.TextUtils;

import com.vivo.agent.base.app.BaseApplication;

import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarBtUtils {
    private static String nameCnKey = "name_cn";
    private static String nameEngKey = "name_eng";
    /**
     * Lowercased Chinese brand names, each followed by a comma. Lookups use String.contains, so
     * any substring of the joined text matches, including a fragment of one name.
     */
    public static String carBrandList = "";
    public static HashSet<String> carEngNames = new HashSet<>();
    /**
     * Matched case-sensitively as substrings of the raw device name.
     */
    private static HashSet<String> blackListNames = new HashSet<>();

    static {
        blackListNames.add("HUAWEI");
        blackListNames.add("La Alienware");
    }

    public static boolean isCarDevice(String devName) {
        if (TextUtils.isEmpty(devName)) {
            return false;
        }
        if (isInBlackList(devName)) {
            return false;
        }
        if (isInCarWhiteList(devName)) {
            return true;
        }
        return false;
    }


    public static boolean isInBlackList(String devName) {
        if (devName == null) {
            return false;
        }
        LogUtils.i("CarBtUtils", "isInBlackList devName = " + devName);
        for (String blackListName : blackListNames) {
            if (devName.contains(blackListName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是车载类的设备
     */
    public static boolean isInCarWhiteList(String devName) {
        if (devName == null || TextUtils.isEmpty(devName.trim())) {
            return false;
        }
        //对蓝牙名字进行clean 和解析 取出品牌名称
        String[] nameItems = devName.trim().split("[_\\s\\-]");
        int dex = 0;
        String btMainName = "";
        String btSubName = "";
        for (dex = 0; dex < nameItems.length; dex++) {
            if (TextUtils.isEmpty(nameItems[dex]))
                continue;
            if (TextUtils.isEmpty(btMainName)) {
                btMainName = nameItems[dex].toLowerCase(Locale.getDefault());
            } else {
                if (TextUtils.isEmpty(btSubName)) {
                    btSubName = nameItems[dex].toLowerCase(Locale.getDefault());
                } else {
                    break;
                }
            }
        }
        boolean isCarBtName;
        // Only a main token made entirely of lowercase ASCII letters, digits and punctuation takes
        // this branch. An empty main token, e.g. from a name made only of separators, fails the +
        // match and ends false in the other branch.
        if (btMainName.matches("[a-z0-9\\p{P}]+")) {
            String engMantchMaiName = mapCarBrand(btMainName, btSubName);
            LogUtils.v("CarBtUtils", "The engMantchMaiName is " + engMantchMaiName);
            LogUtils.v("CarBtUtils", "The btMainName is " + btMainName);
            // Empty means rejected; a different label means the name pattern alone is enough; an
            // unchanged name must be a known English brand. VW_BT_1234 maps to vw unchanged and so
            // depends on carEngNames, while VW Radio maps to empty and fails.
            if (TextUtils.isEmpty(engMantchMaiName)) {
                isCarBtName = false;
            } else if (!engMantchMaiName.equals(btMainName)) {
                isCarBtName = true;
            } else {
                isCarBtName = carEngNames.contains(engMantchMaiName);
            }
        } else {
            // Removes ASCII letters, digits and punctuation, plus the words 多媒体 and 导航, leaving
            // only the non-ASCII brand part for lookup.
            String cleanBtName = btMainName.replaceAll("[a-z0-9\\p{P}]", "").replaceAll("多媒体|导航", "");
            if (TextUtils.isEmpty(cleanBtName)) {
                isCarBtName = false;
            } else {
                isCarBtName = carBrandList.contains(cleanBtName);
                if (!isCarBtName) {
                    isCarBtName = carEngNames.contains(cleanBtName);
                }
            }
        }
        LogUtils.i("CarBtUtils", "isInCarBTWhiteList devName = " + devName + ", result = " + isCarBtName);
        return isCarBtName;
    }

    /**
     * 适配需要根据蓝牙名字进行处理的车型
     *
     * @param mainName 蓝牙名字的第一段（已转小写）
     * @param info     蓝牙名字的第二段（已转小写）
     * @return 返回适配处理后的结果
     */
    public static String mapCarBrand(String mainName, String info) {
        // Branches are tried in order and the first match wins. Both arguments must be non-null
        // because their lengths are read up front; isInCarWhiteList passes empty strings, never
        // null. Examples: ga6 with bt returns ga, which differs from the input and so counts as a
        // car. ga with bt returns ga unchanged and defers to carEngNames. geely alone has length
        // 5, fails the length > 5 test and comes back unchanged.
        String mRow = mainName;
        String result;
        int mainNameLength = mainName.length();
        int subNameLerength = info.length();
        if ("mb".equals(mainName) && !"bluetooth".equals(info)) {
            result = "";
        } else if ("gs4".equals(mainName) && !"bt".equals(info)) {
            result = "";
        } else if ("vw".equals(mainName) && !"bt".equals(info)) {
            result = "";
        } else if ("smart".equals(mainName) && !(subNameLerength == 12)) {
            result = "";
        } else if ("gac".equals(mainName) && !"bt".equals(info)) {
            result = "";
        } else if ("mylink".equals(mainName) && !info.contains("no")) {
            result = "";
        } else if (mainName.replaceAll("[0-9]", "").equals("ga")) {
            result = "bt".equals(info) ? "ga" : "";
        } else if (mainName.replaceAll("[0-9]", "").equals("arrizo")) {
            result = TextUtils.isEmpty(info) ? "" : "arrizo";
        } else if (mainName.contains("hcn")) {
            result = mainNameLength == 7 ? "hcn" : "";
        } else if (mainName.contains("icar")) {
            result = mainNameLength == 9 ? "icar" : "";
        } else if (mainName.contains("iov")) {
            result = subNameLerength == 8 ? "iov" : "";
        } else if (mainName.contains("geely")
                && TextUtils.isEmpty(info) && mainNameLength > 5) {
            result = "geely";
        } else if (mainName.contains("swm")
                && TextUtils.isEmpty(info) && mainNameLength > 3) {
            result = "swm";
        } else if (mainName.contains("kia")
                && TextUtils.isEmpty(info) && mainNameLength > 3) {
            result = "kia";
        } else if (mainName.contains("mini")
                && TextUtils.isEmpty(info) && mainNameLength > 4) {
            result = "mini";
        } else if (mainName.contains("tiggo")
                && mainName.replaceAll("[0-9]", "").equals("tiggo")) {
            result = "tiggo";
        } else if ("aston".equals(mainName) && "martin".equals(info)) {
            result = "aston_martin";
        } else if (mainName.contains("carpad") && 10 == mainNameLength) {
            result = "carpad";
        } else if (mainName.contains("cloudrive") && 6 == subNameLerength) {
            result = "cloudrive";
        } else if ((mainName.contains("carbt") && 5 == subNameLerength)
                || (mainName.startsWith("carkit") || mainName
                .startsWith("cardvd"))) {
            result = "car";
        } else if (mainName.contains("cx70") && (mainName.contains("(") || mainName.contains("bluetooth"))) {
            result = "changan";
        } else if (mainName.startsWith("dfsk")) {
            result = "dfsk";
        } else if (mainName.contains("excelle")) {
            result = "buick";
        } else if (mainName.contains("kdlz")) {
            result = "car";
        } else if ("ld".equals(mainName) && info.contains("car")) {
            result = "lida_car";
        } else if (mainName.contains("linkauto")) {
            result = "car";
        } else if ("3c5".equals(mainName)) {
            result = "geely";
        } else if ("xr".equals(mainName) && info.contains("v")) {
            result = "honda";
        } else if ("s2".equals(mainName)) {
            result = "byd";
        } else {
            result = mRow;
        }

        return result;
    }


    /**
     * 加载车载品牌列表
     */
    public static synchronized void initCarList() {
        LogUtils.v("CarBtUtils", "initCarList start");
        // A non-empty list means an earlier load succeeded, so later calls return at once. A load
        // that produced nothing leaves the list empty, and the next call reads the asset again.
        if (!TextUtils.isEmpty(carBrandList)) {
            return;
        }
        String brandJson = IoUtils.readAssetToString(BaseApplication.Companion.getAppContext(), "config/vivo_car_brand_json.txt");
        carBrandList = "";
        StringBuilder brandBuffer = new StringBuilder();
        carEngNames.clear();

        try {
            JSONArray mArray = new JSONArray(brandJson);
            for (int index = 0, total = mArray.length(); index < total; index++) {
                JSONObject carBrandJson = mArray.getJSONObject(index);
                String nameCn = carBrandJson.getString(nameCnKey);
                String nameEng = carBrandJson.getString(nameEngKey);
                if (!TextUtils.isEmpty(nameEng)) {
                    carEngNames.add(nameEng.toLowerCase(Locale.getDefault()));
                }
                // Duplicates are skipped by a substring search on the buffer, so a name already
                // found inside an earlier entry is also skipped, e.g. ab after abc.
                if (!TextUtils.isEmpty(nameCn)
                        && -1 == brandBuffer.indexOf(nameCn.toLowerCase(Locale.getDefault()))) {
                    brandBuffer.append(nameCn.toLowerCase(Locale.getDefault())).append(",");
                }
            }
        } catch (JSONException e) {
            LogUtils.e("CarBtUtils", "", e);
        }
        carBrandList = brandBuffer.toString();
        LogUtils.v("CarBtUtils", "initCarList end");
    }
}
