package com.vivo.agent.business.joviplayground.api;

import com.google.gson.JsonObject;

import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The playground's game server. Every reply is {code, msg, data}.
 */
public interface GameApi {

    @GET("playground/start")
    Single<JsonObject> fetchStartData(@QueryMap Map<String, String> params);

    @GET("playground/energy/list")
    Single<JsonObject> fetchEnergyList(@QueryMap Map<String, String> params);

    @GET("playground/energy/add")
    Observable<JsonObject> addEnergy(@QueryMap Map<String, String> params, @Query("what") int what,
            @Query("data") String data);

    @GET("playground/range")
    Single<JsonObject> fetchRangeData(@QueryMap Map<String, String> params, @Query("type") int type);

    @GET("playground/action/states")
    Single<JsonObject> fetchActionStates(@QueryMap Map<String, String> params);

    @GET("playground/game/start")
    Observable<JsonObject> startGame(@QueryMap Map<String, String> params);

    @GET("playground/game/continue")
    Observable<JsonObject> continueGame(@QueryMap Map<String, String> params);

    @GET("playground/game/step")
    Observable<JsonObject> saveStep(@QueryMap Map<String, String> params);

    @GET("playground/game/turnEnd")
    Observable<JsonObject> confirmTurnEnd(@QueryMap Map<String, String> params,
            @Query("userTurn") boolean userTurn);

    @GET("playground/game/display")
    Observable<JsonObject> requestDisplayData(@QueryMap Map<String, String> params);
}
