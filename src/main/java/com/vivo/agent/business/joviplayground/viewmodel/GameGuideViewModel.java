/*
 * Loads the game guide data through RxJava chains that build common request parameters, call the
 * game API and parse the JSON reply. loadStartData and loadRangeData run on the IO scheduler and
 * deliver their results to LiveData on the main thread; failures are only logged. loadEnergyList
 * only caches the raw energy task array in preferences, and loadLocalEnergyList later parses that
 * cache into EnergyData lists. addEnergyTask and loadActionStateMap return streams that have no
 * scheduler and no subscriber, so the caller chooses the threads and handles errors.
 */
package com.vivo.agent.business.joviplayground.viewmodel;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.handler.SchedulerProvider;
import com.vivo.agent.base.prefs.AgentPreferences;
import com.vivo.agent.base.util.CommonParamsUtils;
import com.vivo.agent.business.joviplayground.bean.EnergyData;
import com.vivo.agent.business.joviplayground.bean.GameGuideStartData;
import com.vivo.agent.business.joviplayground.bean.RangeData;
import com.vivo.agent.util.LogUtils2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameGuideViewModel extends BaseGameViewModel {
    /**
     * Set on the main thread after a start request succeeds with code 0.
     */
    public MutableLiveData<GameGuideStartData> startData = new MutableLiveData<>();
    /**
     * energyList and cachedEnergyList both receive the list built by loadLocalEnergyList; the
     * showList argument picks which one.
     */
    public MutableLiveData<List<EnergyData>> energyList = new MutableLiveData<>();
    public MutableLiveData<RangeData> rangeData = new MutableLiveData<>();
    public MutableLiveData<String> errorMessage = new MutableLiveData<>();
    public MutableLiveData<Integer> energyScore = new MutableLiveData<>();
    public MutableLiveData<Integer> energyAddResult = new MutableLiveData<>();
    public MutableLiveData<List<EnergyData>> cachedEnergyList = new MutableLiveData<>();
    public MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    // Posted by the star-range page: the page's next action ("start") and its range and guide
    // states (0: reset).
    public MutableLiveData<String> pageAction = new MutableLiveData<>();
    public MutableLiveData<Integer> rangeState = new MutableLiveData<>();
    public MutableLiveData<Integer> guideState = new MutableLiveData<>();

    /**
     * The subscription is not kept, so the request runs to completion on its own. If the reply
     * code is not 0, parseStartData returns null, which RxJava 2 treats as an error, so only the
     * error log runs and startData keeps its old value.
     */
    public void loadStartData() {
        Single.fromCallable(() -> buildCommonParams())
                .flatMap((map) -> requestStartData(map))
                .map((data) -> parseStartData(data))
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((data) -> postStartData(data), (e) -> logStartError(e));
    }

    private SingleSource<JsonObject> requestStartData(Map map) throws Exception {
        return getGameApi().fetchStartData(map);
    }

    private static void logStartError(Throwable e) throws Exception {
        LogUtils2.error("GameGuideViewModel", "load start data failure: " + e.toString());
    }

    private void postStartData(GameGuideStartData data) throws Exception {
        // setValue needs the main thread, which observeOn in loadStartData provides.
        startData.setValue(data);
    }

    private static GameGuideStartData parseStartData(JsonObject jsonObject) throws Exception {
        LogUtils2.debug("GameGuideViewModel", "start json data: ");

        // data is read before code is checked, so the reply must carry a data object even when it
        // reports a failure; otherwise parsing throws and only the error log runs.
        JsonObject dataObject = jsonObject.get("data").getAsJsonObject();
        GameGuideStartData gameGuideStartData = null;
        if (jsonObject.get("code").getAsInt() == 0) {
            gameGuideStartData = new GameGuideStartData();
            gameGuideStartData.setEnergy(dataObject.get("energyValue").getAsInt());
            gameGuideStartData.setHistroyStar(dataObject.get("historyStar").getAsInt());
            gameGuideStartData.setStar(dataObject.get("starCount").getAsInt());
            // breakGame 1 means a saved game exists; any other value means none.
            if (dataObject.get("breakGame").getAsInt() == 1) {
                gameGuideStartData.setHasRecord(true);
            } else {
                gameGuideStartData.setHasRecord(false);
            }
            // isNewUser is inverted here: 0 marks a new user and any other value marks an existing
            // one.
            if (dataObject.get("isNewUser").getAsInt() == 0) {
                gameGuideStartData.setNewUser(true);
            } else {
                gameGuideStartData.setNewUser(false);
            }
            LogUtils2.debug("GameGuideViewModel", "start data: " + gameGuideStartData.toString());
        }

        // Both lists are stored even when code is not 0.
        String listStarData = dataObject.get("listLevel").getAsJsonArray().toString();
        String listLevelName = dataObject.get("rankTitle").getAsJsonArray().toString();

        // All brackets are stripped to leave comma-separated text, and quotes are removed from the
        // titles as well; for example, listLevel [10,20,30] is stored as "10,20,30" and rankTitle
        // ["a","b"] as "a,b".
        String listStarDataTemp = listStarData.replace("[", "").replace("]", "");
        String listLevelNameTemp = listLevelName.replace("[", "").replace("]", "").replaceAll("\"", "");
        AgentPreferences.putDefaultValue("game_star_level", (Object) listStarDataTemp);
        AgentPreferences.putDefaultValue("game_level_name", (Object) listLevelNameTemp);
        return gameGuideStartData;
    }

    private static Map buildCommonParams() throws Exception {
        return CommonParamsUtils.buildCommonParams(BaseApplication.Companion.getAppContext(),true);
    }


    /**
     * No LiveData is updated here. The reply is only written to preferences under
     * game_energy_data, and loadLocalEnergyList reads that entry afterwards.
     */
    public void loadEnergyList() {
        Single.fromCallable(()->buildEnergyParams())
                .flatMap((map) -> requestEnergyList(map))
                .map((data) -> cacheEnergyResponse(data))
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((integer) -> logEnergySuccess(integer), (e)-> logEnergyError(e));
    }

    private static Map buildEnergyParams() throws Exception {
        return CommonParamsUtils.buildCommonParams(BaseApplication.Companion.getAppContext(), true);
    }

    private SingleSource<JsonObject> requestEnergyList(Map map) throws Exception{
        return getGameApi().fetchEnergyList(map);
    }

    private static void logEnergyError(Throwable e) throws Exception {
        LogUtils2.error("GameGuideViewModel", "get energy data failure: " + e.toString());
    }

    private static void logEnergySuccess(Integer integer) throws Exception {
        LogUtils2.debug("GameGuideViewModel", "get energyData success");
    }

    /**
     * The data array is cached whatever the code is. The code is returned only for the success
     * log, and a reply whose data is not an array throws, so only the error log runs.
     */
    private static Integer cacheEnergyResponse(JsonObject value) throws Exception {
        LogUtils2.debug("GameGuideViewModel", "energys json data: " + value.toString());

        int code = value.get("code").getAsInt();
        JsonArray dataArray = value.get("data").getAsJsonArray();
        if (dataArray == null) {
            throw new IllegalArgumentException("jsonObject data is null");
        }
        AgentPreferences.putDefaultValue("game_energy_data", (Object) dataArray.toString());
        return code;
    }

    private static Map buildAddEnergyParams() throws Exception {
        return CommonParamsUtils.buildCommonParams(BaseApplication.Companion.getAppContext(), true);
    }

    /**
     * Each subscription sends a new request with the given what and data. The stream emits the
     * integer in the reply's data field and fails when the reply code is not 0.
     */
    public Observable<Integer> addEnergyTask(int what, String data) {
        return Observable.fromCallable(() -> buildAddEnergyParams())
                .flatMap((map) -> requestAddEnergy(what, data, map))
                .map((value) -> parseAddEnergy(data, value));
    }

    private ObservableSource<JsonObject> requestAddEnergy(int what, String data, Map map) throws Exception {
        return getGameApi().addEnergy(map, what, data);
    }

    private static Integer parseAddEnergy(String data, JsonObject value) throws Exception {
        LogUtils2.debug("GameGuideViewModel", "add energy task: " + data + " back data: " + value.toString());
        int code = value.get("code").getAsInt();
        if (code != 0) {
            throw new IllegalArgumentException("code is not 0 , value is " + code);
        }
        return value.get("data").getAsInt();
    }

    /**
     * type is passed unchanged to the range request. Results use postValue, which also works off
     * the main thread.
     */
    public void loadRangeData(int type) {
        Single.fromCallable(()->buildRangeParams())
                .flatMap((map) -> requestRangeData(type, map))
                .map((data) -> parseRangeData(data))
                .subscribeOn(SchedulerProvider.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((data) -> postRangeData(data), (e) -> logRangeError(e));
    }

    private static Map buildRangeParams() throws Exception {
        return CommonParamsUtils.buildCommonParams(BaseApplication.Companion.getAppContext(), true);
    }

    private SingleSource<JsonObject> requestRangeData(int type, Map map) throws Exception {
        return getGameApi().fetchRangeData(map, type);
    }

    private static void logRangeError(Throwable e) throws Exception {
        LogUtils2.error("GameGuideViewModel", "load range data failure: " + e.toString());
    }

    private void postRangeData(RangeData data) throws Exception{
        rangeData.postValue(data);
    }

    /**
     * data is read as a single float; a reply with any code other than 0 becomes a stream error
     * instead of a RangeData.
     */
    private static RangeData parseRangeData(JsonObject jsonObject) throws Exception {
        LogUtils2.debug("GameGuideViewModel", "range json data: " + jsonObject.toString());
        int code = jsonObject.get("code").getAsInt();
        if (code != 0) {
            throw new IllegalArgumentException("code is not 0 , value is " + code);
        }
        float range = jsonObject.get("data").getAsFloat();
        RangeData rangeData = new RangeData();
        rangeData.setPerRange(range);
        LogUtils2.debug("GameGuideViewModel", "range data: " + rangeData.toString());
        return rangeData;
    }


    private static Map buildActionParams() throws Exception {
        return CommonParamsUtils.buildCommonParams(BaseApplication.Companion.getAppContext(), true);
    }

    /**
     * The stream emits one map from string keys to integer states. It fails when the reply code is
     * not 0 or when any value is not an integer.
     */
    public Single<Map<String, Integer>> loadActionStateMap() {
        return Single.fromCallable(()->buildActionParams())
                .flatMap((map)-> requestActionStates(map))
                .map((data)-> parseActionStates(data));
    }

    private SingleSource<JsonObject> requestActionStates(Map map) throws Exception {
        return getGameApi().fetchActionStates(map);
    }

    private static Map parseActionStates(JsonObject data) throws Exception {
        LogUtils2.debug("GameGuideViewModel", "action state list" + data.toString());
        int code = data.get("code").getAsInt();
        if (code != 0) {
            throw new IllegalArgumentException("code is not 0 , value is " + code);
        }

        // Each entry of the data object is copied with an integer value; for example,
        // {"a":1,"b":0} becomes {a=1, b=0}.
        JsonObject stateArray = data.get("data").getAsJsonObject();
        Map stateMap = new HashMap<String, Integer>();
        for (Map.Entry<String, JsonElement> stringJsonElementEntry : stateArray.entrySet()) {
            stateMap.put(stringJsonElementEntry.getKey(), stringJsonElementEntry.getValue().getAsInt());
        }
        return stateMap;
    }


    /**
     * Builds the list from the cached JSON written by loadEnergyList, with every item marked not
     * received and not active. It returns null when nothing is cached or the cache fails to parse.
     * Because it uses setValue, it must be called on the main thread.
     */
    public List<EnergyData> loadLocalEnergyList(boolean showList) {
        List<EnergyData> list = new ArrayList<>();
        String dataString = (String) AgentPreferences.getDefaultValue("game_energy_data", "");
        if (!TextUtils.isEmpty(dataString)) {
            try {
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(dataString);
                JsonArray datas = element.getAsJsonArray();
                int size = datas.size();
                for (int i = 0; i < size; i++) {
                    JsonObject data = datas.get(i).getAsJsonObject();
                    EnergyData energyData = new EnergyData();
                    energyData.setIntent(data.get("taskQuery").getAsString());
                    energyData.setEnergy(data.get("energyScore").getAsInt());
                    energyData.setAction(data.get("taskQueryAction").getAsString());
                    energyData.setReceive(false);
                    energyData.setActive(false);
                    list.add(energyData);
                }
                if (!showList) {
                    this.cachedEnergyList.setValue(list);
                } else {
                    energyList.setValue(list);
                }
                LogUtils2.debug("GameGuideViewModel", "init energys data from sp: " + dataString);
                return list;
            } catch (Exception e) {
                LogUtils2.error("GameGuideViewModel", "init energys data: " +e.toString());
            }

        }
        return null;

    }
}
