package com.vivo.agent.business.joviplayground.repository;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vivo.agent.base.app.BaseApplication;
import com.vivo.agent.base.util.CommonParamsUtils;
import com.vivo.agent.base.web.json.bean.Response;
import com.vivo.agent.business.joviplayground.bean.DisplayData;
import com.vivo.agent.business.joviplayground.bean.GameProgressData;

import java.util.Map;

import io.reactivex.Observable;

/**
 * The game's turn requests. Each reply becomes a Response whose data is typed for its caller:
 * GameProgressData, DisplayData, or the turn-end int.
 */
public class InteractionRepository {
    private final GameRepository gameRepository = new GameRepository();
    private final Gson gson = new Gson();

    private Map<String, String> params() {
        return CommonParamsUtils.buildCommonParams(BaseApplication.Companion.getAppContext(), true);
    }

    public Observable<Response> startGame() {
        return gameRepository.getGameApi().startGame(params())
                .map(json -> toResponse(json, GameProgressData.class));
    }

    public Observable<Response> continueGame() {
        return gameRepository.getGameApi().continueGame(params())
                .map(json -> toResponse(json, GameProgressData.class));
    }

    public Observable<Response> saveStep(Map<String, String> stepParams) {
        Map<String, String> map = params();
        map.putAll(stepParams);
        return gameRepository.getGameApi().saveStep(map)
                .map(json -> toResponse(json, null));
    }

    public Observable<Response> confirmTurnEnd(boolean userTurn) {
        return gameRepository.getGameApi().confirmTurnEnd(params(), userTurn)
                .map(json -> toResponse(json, Integer.class));
    }

    public Observable<Response> requestDisplayData(String interactiveGame, String result, String player,
            String punishedPlayer) {
        Map<String, String> map = params();
        putIfSet(map, "interactiveGame", interactiveGame);
        putIfSet(map, "result", result);
        putIfSet(map, "player", player);
        putIfSet(map, "punishedPlayer", punishedPlayer);
        return gameRepository.getGameApi().requestDisplayData(map)
                .map(json -> toResponse(json, DisplayData.class));
    }

    private static void putIfSet(Map<String, String> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    private Response toResponse(JsonObject json, Class<?> dataType) {
        Response response = new Response();
        response.setCode(json.has("code") ? json.get("code").getAsInt() : -1);
        response.setMsg(json.has("msg") && !json.get("msg").isJsonNull() ? json.get("msg").getAsString() : null);
        JsonElement data = json.get("data");
        if (dataType != null && data != null && !data.isJsonNull()) {
            response.setData(gson.fromJson(data, dataType));
        }
        return response;
    }
}
