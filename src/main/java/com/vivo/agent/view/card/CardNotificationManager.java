package com.vivo.agent.view.card;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;

import com.vivo.agent.R;
import com.vivo.agent.executor.news.NewsCardServiceManager;
import com.vivo.agent.util.LogUtils2;

/**
 * The notification of a playing media card (the news card): the item's title, tapping it sends the
 * content intent, and buttons play/pause, next and exit, sent as "action.newscard.button" with
 * the button in "button_tag".
 */
public class CardNotificationManager {
    private static final String TAG = "CardNotificationManager";
    private static final String CHANNEL_ID = "com.vivo.agent.media";
    private static final int NOTIFICATION_ID = 10086;

    private static final CardNotificationManager INSTANCE = new CardNotificationManager();

    public static CardNotificationManager getInstance() {
        return INSTANCE;
    }

    public void showNotification(Service service, String title, PendingIntent contentIntent) {
        if (service == null) {
            return;
        }
        boolean playing = NewsCardServiceManager.getInstance().isPlaying();
        Notification notification = new Notification.Builder(service, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_jovivoice_notification_icon)
                .setContentTitle(title)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .addAction(buttonAction(service, "play", playing ? R.string.news_notification_pause : R.string.news_notification_play, 1))
                .addAction(buttonAction(service, "next", R.string.news_notification_next, 2))
                .addAction(buttonAction(service, "exit", R.string.news_notification_exit, 3))
                .build();
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.notify(NOTIFICATION_ID, notification);
        } else {
            LogUtils2.error(TAG, "showNotification: no notification service");
        }
    }

    public void cancelNotification(Service service) {
        NotificationManager manager = service == null ? null : service.getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }

    private Notification.Action buttonAction(Service service, String tag, int label, int requestCode) {
        Intent intent = new Intent("action.newscard.button");
        intent.setPackage(service.getPackageName());
        intent.putExtra("button_tag", tag);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(service, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Action.Builder(null, service.getString(label), pendingIntent).build();
    }
}
