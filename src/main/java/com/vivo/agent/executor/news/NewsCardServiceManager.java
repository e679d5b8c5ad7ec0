/*
 * Process-wide singleton that owns the connection to NewsCardService and forwards card data,
 * commands and listeners to it. The parse methods turn a JSON display string into a NewsCardData.
 * The show path binds the service on first use and pushes that data. Binding is asynchronous, so
 * pushCardData reaches the service only once it is connected, and onServiceConnected then applies
 * the stored callbacks and card. Pause, resume and stop go straight to the shared media player.
 * exitNewsCard stops playback, unbinds and resets the flags, so the next show binds again.
 */
package com.vivo.agent.executor.news;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.event.PayloadCreateEvent;
import com.vivo.agent.report.SmartVoiceManager;
import com.vivo.agent.model.carddata.NewsCardData;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.util.LogUtils2;
import com.vivo.agent.view.card.CardNotificationManager;
import com.vivo.agent.view.card.callback.BooleanCallback;
import com.vivo.agent.web.json.NewsJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsCardServiceManager {
    /**
     * Set by showNewsCard and cleared by exitNewsCard. It means a bind was requested; newsService
     * is set only after the connection completes.
     */
    private boolean bound = false;
    /**
     * Set by pushCardData even while the service is not yet connected.
     */
    private boolean displayed = false;
    private NewsCardService newsService;
    /**
     * The master listener list is kept here so it survives service reconnects; the service holds
     * its own copy.
     */
    private List<BooleanCallback> callbacks = new ArrayList<>();
    private static NewsCardServiceManager INSTANCE = new NewsCardServiceManager();
    
    private NewsCardData cardData;

    public static NewsCardServiceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns early only once connected. While a bind is still pending, a second call requests
     * binding again.
     */
    public void bindService(Context context) {
        if (newsService != null) {
            return;
        }
        LogUtils2.debug("NewsCardServiceManager", "bindNewsCardService");
        Intent serviceIntent = new Intent();
        serviceIntent.setClass(context, NewsCardService.class);
        ActivityLauncher.bindServiceSafely(context, serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    
    public void unbindService(Context context) {
        LogUtils2.debug("NewsCardServiceManager", "unbindNewsCardService");
        // Cleared before unbinding, so forwarded commands stop reaching the service immediately.
        newsService = null;
        ActivityLauncher.unbindServiceSafely(context, serviceConnection);
    }

    /**
     * A duplicate listener is ignored. The whole list is pushed if connected. Otherwise
     * onServiceConnected delivers it.
     */
    public void addCallback(BooleanCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        if (newsService != null) {
            newsService.setCallbacks(callbacks);
        }
    }

    public void removeCallback(BooleanCallback callback) {
        callbacks.remove(callback);
        if (newsService != null) {
            newsService.setCallbacks(callbacks);
        }
    }

    /**
     * Gson target for the display JSON. The field name must match the "content" key for the item
     * array to be filled.
     */
    private static class Content{
        private List<NewsJson> content;

        public void setContent(List<NewsJson> podcast) {
            this.content = podcast;
        }

        public List<NewsJson> getContent() {
            return content;
        }
    }
    
    /**
     * An empty display string, or JSON that parses to null, yields a card built with a null item
     * list. Malformed JSON makes Gson throw. This path only updates an already connected service.
     * It neither binds nor shows the card view.
     */
    public void parseNewsCard(String display, String miniTitle, String type, String categoryId, String categoryName, int currentPage, int count) {
        LogUtils2.debug("NewsCardServiceManager", "parseNextGroupNews display:" + display);
        Gson gson = new GsonBuilder().create();
        List<NewsJson> podcast = null;
        if(!TextUtils.isEmpty(display)) {
            Content content = gson.fromJson(display, new TypeToken<Content>(){}.getType());
            if(content != null) {
                podcast = content.getContent();
            }
        }
        cardData = new NewsCardData(categoryName, miniTitle, type, categoryId, currentPage, count, podcast);
        pushCardData();
    }

    public void parseNewsCardAndShow(String display, String miniTitle, String type, String categoryId, String categoryName, int currentPage, int count) {
        LogUtils2.debug("NewsCardServiceManager", "parseNextGroupNews display:" + display);
        Gson gson = new GsonBuilder().create();
        List<NewsJson> podcast = null;
        if(!TextUtils.isEmpty(display)) {
            Content content = gson.fromJson(display, new TypeToken<Content>(){}.getType());
            if(content != null) {
                podcast = content.getContent();
            }
        }
        cardData = new NewsCardData(categoryName, miniTitle, type, categoryId, currentPage, count, podcast);
        showNewsCard();
    }
    /**
     * With no items, only the not-found text is shown. Otherwise the first call binds the service.
     * The pushCardData right after binding normally finds no service yet, and the card reaches it
     * later through onServiceConnected. Both branches report "success".
     */
    private void showNewsCard() {
        if (!CollectionUtils.isEmpty(cardData.getNews())) {
            if (!bound) {
                bindService(AgentApplication.getContext());
                pushCardData();
                bound = true;
                LogUtils2.debug("NewsCardServiceManager", "bindNewsCardService");
            } else {
                pushCardData();
            }
            EventDispatcher.getInstance().requestCardView(cardData);
            EventDispatcher.getInstance().onRespone("success");
        } else {
            String mContent = AgentApplication.getContext().getString(R.string.news_not_found);
            EventDispatcher.getInstance().requestDisplay(mContent);
            EventDispatcher.getInstance().onRespone("success");
        }
    }

    public void pushCardData() {
        if (newsService != null) {
            newsService.setCardData(cardData);
        }
        displayed = true;
    }

    public void readItem(int position) {
        if (newsService != null) {
            newsService.readItem(position);
        }
    }

    /**
     * data is the 1-based item number used by the read-item command.
     */
    public void handleCommand(int command, int data, NewsCardData cardData) {
        if (newsService != null) {
            newsService.handleCommand(command, data, cardData);
        }
    }

    /**
     * Playback controls go to the media player directly, not through the service, so they work
     * even before the service connects.
     */
    public void pausePlay() {
        CardMediaPlayerUtil.getInstance().pauseByType(1);
    }

    public void resumePlay() {
        CardMediaPlayerUtil.getInstance().resumeByType(1);
    }

    public void stopPlay() {
        CardMediaPlayerUtil.getInstance().stopByType(1);
    }

    /**
     * When notify is true, the recommend query is cleared and the exited text is displayed.
     * Resetting bound and displayed makes the next showNewsCard bind again.
     */
    public void exitNewsCard(boolean notify) {
        CardNotificationManager.getInstance().cancelNotification(newsService);
        stopPlay();
        unbindService(AgentApplication.getContext());
        if(notify){
            EventDispatcher.getInstance().setmRecommendQuery(null);
            EventDispatcher.getInstance().requestContentDisplay(AgentApplication.getContext().getString(R.string.news_exited));
        }
        bound = false;
        displayed = false;
    }

    public void viewDetail() {
        if (newsService != null) {
            newsService.viewDetail();
        }
    }

    public boolean isPlaying() {
        return CardMediaPlayerUtil.getInstance().isNewsPlaying();
    }

    public boolean isSpeechActive(){
        return CardMediaPlayerUtil.getInstance().isTtsMode();
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public NewsCardData getCardData() {
        return cardData;
    }

    /**
     * Example: the receiver's delayed call ("nothing", "", "0") produces params
     * {operation=nothing, flip_remind=1} and passes "0" on as the event state. With state "1",
     * flip_remind is left out.
     */
    public void sendControlPayload(String operation, String userUtterance, String state) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("operation", operation);
        if ("0".equals(state)) {
            paramsMap.put("flip_remind", "1");
        }

        Map<String, Object> slotsMap = PayloadBuilder.buildAsrTextSlot(userUtterance, "");
        SmartVoiceManager.getInstance().handleEventIgnorable(new PayloadCreateEvent("news.news_control", paramsMap, slotsMap, null, null, state), false);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Callbacks are applied before the card data, because setCardData starts playback and
            // the position events it triggers need the listeners in place. A null cardData is
            // ignored by setCardData.
            LogUtils2.debug("NewsCardServiceManager","MediaPlayerServiceManger onServiceConnected! + callback = " + callbacks.size());
            if (service != null) {
                newsService = ((NewsCardService.NewsBinder) service).getService();
                newsService.setCallbacks(callbacks);
                newsService.setCardData(cardData);
            }
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils2.debug("NewsCardServiceManager","NewsCardService onServiceDisconnected!");
            // After clearing the reference, bindService passes its null check and binds again at
            // once.
            newsService = null;
            bindService(AgentApplication.getContext());
        }
    };
}
