/*
 * Converts between the media-browser items a client sends and the session's queue items and
 * metadata. The service turns each incoming list into queue items with toQueueItems and builds the
 * session metadata for the chosen item with buildMetadata. isUnknownSleepType checks an item's
 * sleep type against three localized strings loaded once from resources.
 */
package com.vivo.agent.service.mediasession;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.CollectionUtils;
import com.vivo.agent.util.LogUtils2;

import java.util.ArrayList;
import java.util.List;

public class MediaSessionUtil {

    private static final String TAG = "MediaSessionUtil";

    /**
     * These are compared by exact text with the key_sleep_type extra, so a match needs the same
     * localized string.
     */
    private static final String babyType = AgentApplication.getContext().
            getString(R.string.little_sleep_type_baby);
    private static final String musicType = AgentApplication.getContext().
            getString(R.string.little_sleep_type_music);
    private static final String starType = AgentApplication.getContext().
            getString(R.string.little_sleep_type_star);

    /**
     * Returns null only for a null item. An item without a description yields empty metadata, and
     * an item without extras leaves out the four custom keys.
     */
    public static MediaMetadataCompat buildMetadata(MediaSessionCompat.QueueItem item) {
        if (item == null) {
            LogUtils2.debug(TAG, "queue item is null");
            return null;
        }
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        MediaDescriptionCompat descriptionCompat = item.getDescription();
        if (descriptionCompat != null) {
            builder.putString(
                    MediaMetadataCompat.METADATA_KEY_MEDIA_ID, descriptionCompat.getMediaId());
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE
                    , (String) descriptionCompat.getTitle());
            builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE
                    , (String) descriptionCompat.getSubtitle());
            Bundle extras = descriptionCompat.getExtras();
            if(extras != null){
                // The icon URLs, star name and sleep type are copied under the same keys, so
                // metadata consumers such as the session bridge can read them.
                builder.putString("key_icon_url",extras.getString("key_icon_url"));
                builder.putString("key_icon_url_big",extras.getString("key_icon_url_big"));
                builder.putString("key_sleep_star_name",extras.getString("key_sleep_star_name"));
                builder.putString("key_sleep_type",extras.getString("key_sleep_type"));
            }
        }
        return builder.build();
    }

    /**
     * Null or empty input gives a new empty list. Each item's queue id is its description's
     * hashCode, which the service uses as the key of its id map for onSkipToQueueItem.
     */
    public static List<MediaSessionCompat.QueueItem> toQueueItems(List<MediaBrowserCompat.MediaItem> item) {
        if(CollectionUtils.isEmpty(item)){
            return new ArrayList<>();
        }
        List<MediaSessionCompat.QueueItem> items = new ArrayList<>(item.size());
        for (MediaBrowserCompat.MediaItem i : item) {
            MediaDescriptionCompat description = i.getDescription();
            items.add(new MediaSessionCompat.QueueItem(description, description.hashCode()));
        }
        return items;
    }

    /**
     * Returns false for a null item but true when the description or its extras are missing.
     * Otherwise it is true only if the sleep type matches none of the three known types.
     */
    public static boolean isUnknownSleepType(MediaSessionCompat.QueueItem item){
        if (item == null) {
            LogUtils2.debug(TAG, "queue item is null");
            return false;
        }
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        MediaDescriptionCompat descriptionCompat = item.getDescription();
        if (descriptionCompat != null) {
            Bundle extra = descriptionCompat.getExtras();
            if(extra != null){
                String type = extra.getString("key_sleep_type");
                return !(TextUtils.equals(type,babyType) ||
                        TextUtils.equals(type,musicType) || TextUtils.equals(type,starType));
            }
        }
        return true;
    }
}
