package com.vivo.agent.business.joviplayground.repository;

import com.vivo.agent.base.web.WebClientManager;
import com.vivo.agent.business.joviplayground.api.GameApi;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the game server's api. The host is the system property "playground.host" when set,
 * else the playground server.
 */
public class GameRepository {
    static final String DEFAULT_HOST = "https://h5.example/";

    private GameApi gameApi;

    /** The game server, which also serves the board page. */
    public static String host() {
        return System.getProperty("playground.host", DEFAULT_HOST);
    }

    public synchronized GameApi getGameApi() {
        if (gameApi == null) {
            gameApi = new Retrofit.Builder()
                    .baseUrl(host())
                    .client(WebClientManager.getInstance().getOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(GameApi.class);
        }
        return gameApi;
    }
}
