/*
 * Builds cards on the card engine's view resolver and applet manager, both obtained through
 * getInstance and configured in the constructor. Every creation path ends in createAndBindCard.
 * That method resolves a card for an id and layout, registers it with the applet manager, tags the
 * view, swaps it into the parent and applies the JSON content. Removal and update look a card up
 * in the applet manager first and fall back to the resolver, and they act on both so the two
 * registries stay in step. destroy releases all cards and drops both references.
 */
package com.vivo.vipc.internal.consumer.nuwa;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.agent.R;
import com.vivo.nuwaengine.resolve.AppletManager;
import com.vivo.nuwaengine.resolve.AppletViewResolver;
import com.vivo.nuwaengine.resolve.ResolvedCard;
import com.vivo.nuwaengine.resolve.ResolverOptions;
import com.vivo.vipc.common.database.entity.NotificationTableEntity;
import com.vivo.vipc.common.database.entity.RegisterTableEntity;
import com.vivo.vipc.consumer.api.NuwaView;
import com.vivo.vipc.internal.consumer.CardFactory;
import com.vivo.vipc.internal.support.VipcLog;
import com.vivo.vipc.livedata.LiveData;

public class NuwaCardFactory implements CardFactory {
    private static final String TAG = "NuwaApi";

    /**
     * View tag key under which the bound notification entity, or null, is stored on each card
     * view.
     */
    public static int tagKey = R.id.ALT;

    private Context context;
    private AppletViewResolver viewResolver;
    private AppletManager appletManager;

    public NuwaCardFactory(Context context) {
        this.context = context;
        appletManager = AppletManager.getInstance();
        viewResolver = AppletViewResolver.getInstance();
        // The options go to the resolver instance returned by getInstance. They set the applet
        // storage path, click interception and the content-change listener used for every card it
        // resolves.
        ResolverOptions options = new ResolverOptions.Builder(context)
                .setAppletStoragePath("/data/bbkcore")
                .setInterceptClickEvent(true)
                .setOnCardContentChangeListener(new CardContentChangeListener(context))
                .build();
        viewResolver.setResolveOptions(options);
    }

    private View createAndBindCard(Context context, ViewGroup parentLayout, long id, String layoutPath,
                                   String jsonContent, Object obj) {
        // When no card resolves, the id is released so no partial resolver state stays behind, and
        // null is returned.
        ResolvedCard resolvedCard = viewResolver.getResolvedCard(id, layoutPath, context, parentLayout);
        if (resolvedCard == null) {
            viewResolver.releaseResolvedCard(id);
            VipcLog.debug(TAG, "createAndBindCard: error null card");
            return null;
        }
        // Registering here lets removeCard and updateCardContent find the card without falling
        // back to the resolver.
        appletManager.setResolvedCard(id, resolvedCard);
        View view = resolvedCard.getResolvedView();
        if (view != null) {
            // obj is the notification entity when coming from createCard and null for the path and
            // live-data routes.
            view.setTag(tagKey, obj);
            if (parentLayout != null) {
                // The parent holds only this card: any existing children are removed before the
                // new view is added.
                if (parentLayout.getChildCount() != 0) {
                    VipcLog.debug(TAG, "createAndBindCard: remove all child views");
                    parentLayout.removeAllViews();
                }
                VipcLog.debug(TAG, "createAndBindCard: add child view");
                parentLayout.addView(view);
            }
            VipcLog.debug(TAG, "createAndBindCard: card view generated");
            // Content is applied only after the view is attached. If the view is null, no content
            // is applied and null is returned, but the applet manager entry stays.
            resolvedCard.getAppletUpdateHelper().applyUpdateForCard(jsonContent);
        }
        return view;
    }

    @Override
    public View createCard(Context context, ViewGroup parentLayout, RegisterTableEntity registerTableEntity, NotificationTableEntity notificationTableEntity) {
        if (context == null) {
            VipcLog.debug(TAG, "createAndBindCard: context is null");
            return null;
        }

        if (registerTableEntity == null) {
            VipcLog.debug(TAG, "createAndBindCard: registerTableEntity is null");
            return null;
        }

        if (notificationTableEntity == null) {
            VipcLog.debug(TAG, "createAndBindCard: notificationTableEntity is null");
            return null;
        }

        VipcLog.debug(TAG, "createAndBindCard: registerTableEntity: registerTableEntity=" + registerTableEntity);
        VipcLog.debug(TAG, "createAndBindCard: registerTableEntity: notificationTableEntity=" + notificationTableEntity);
        // The notification row id keys the card, the layout path comes from the register entity,
        // and the JSON content and view tag come from the notification.
        return createAndBindCard(context, parentLayout, notificationTableEntity.mId, registerTableEntity.mNuwaLayoutPath
                , notificationTableEntity.mNuwaJsonContent, notificationTableEntity);
    }

    @Override
    public View createCardFromPath(Context context, ViewGroup parentLayout, String layoutResource, String jsonContent) {
        if (context == null) {
            VipcLog.debug(TAG, "createAndBindCard: context is null");
            return null;
        }
        if (TextUtils.isEmpty(layoutResource)) {
            VipcLog.debug(TAG, "createAndBindCard: path is null");
            return null;
        }
        // Every path-based card uses the same id Long.MIN_VALUE, which no notification row or
        // live data cmd has, so removeCard(Long.MIN_VALUE) or a later path-based card affects
        // the same entry.
        return createAndBindCard(context, parentLayout, Long.MIN_VALUE, layoutResource, jsonContent, null);
    }

    @Override
    public NuwaView createCardFromLiveData(Context context, ViewGroup parentLayout, LiveData liveData) {
        if (context == null) {
            VipcLog.debug(TAG, "createAndBindCard: context is null");
            return null;
        }
        if (liveData == null) {
            VipcLog.debug(TAG, "createAndBindCard: liveData is null");
            return null;
        }
        // A null content throws NullPointerException and a non-String throws RuntimeException. A
        // null context or live data only returns null.
        Object content = liveData.getDataAsString();

        if (content != null) {
            if (content instanceof String) {
                View view = createAndBindCard(context, parentLayout, liveData.getId(), liveData.getNuwaLayoutPath(),
                        (String) content, null);
                // The key is built even when the view is null, so the returned NuwaView may hold a
                // null view. The parent is tagged with the key only when both the view and the
                // parent exist.
                CardKey key = new CardKey(liveData.getPackageName(), liveData.getSchema(), liveData.getCmd(), (String) content);
                if (view != null && parentLayout != null)
                    parentLayout.setTag(key);

                return new NuwaView(view, key);
            } else {
                throw new RuntimeException("error content of LiveData,must be json string.");
            }
        } else {
            throw new NullPointerException("createAndBindCard livedata = null!!!");
        }
    }

    @Override
    public void releaseAllCards() {
        VipcLog.debug(TAG, "releaseAllCards");
        viewResolver.releaseAllCards();
        appletManager.releaseAllCards();
    }

    @Override
    public void removeCard(long id) {
        VipcLog.debug(TAG, "removeCard: enter id=" + id);

        // The applet manager is checked first; the resolver is only asked when it has no entry for
        // the id.
        ResolvedCard resolvedCard = appletManager.getResolvedCard(id);
        if (resolvedCard == null) {
            VipcLog.debug(TAG, "removeCard: fallback to fetch resolvedCard");
            resolvedCard = viewResolver.getResolvedCard(id);
        }

        if (resolvedCard == null) {
            VipcLog.debug(TAG, "removeCard: resolvedCard is null");
            return;
        }

        View view = resolvedCard.getResolvedView();
        if (view != null) {
            // The entity tag is cleared before release so the view no longer carries the
            // notification data.
            view.setTag(tagKey, null);
        }

        // Both registries are released; releasing only one would leave the other still returning
        // this card to later lookups.
        viewResolver.releaseResolvedCard(id);

        appletManager.releaseResolvedCard(id);

    }

    @Override
    public void updateCardContent(NotificationTableEntity notificationTableEntity) {
        VipcLog.debug(TAG, "updateCardContent: enter " + notificationTableEntity);

        if (notificationTableEntity == null) {
            VipcLog.debug(TAG, "updateCardContent: notificationTableEntity is null");
            return;
        }

        // Same two-step lookup as removeCard. If neither registry knows the id, the update is
        // dropped silently.
        ResolvedCard resolvedCard = appletManager.getResolvedCard(notificationTableEntity.mId);
        if (resolvedCard == null) {
            VipcLog.debug(TAG, "updateCardContent: fallback to fetch resolvedCard");
            resolvedCard = viewResolver.getResolvedCard(notificationTableEntity.mId);
        }

        if (resolvedCard == null) {
            VipcLog.debug(TAG, "updateCardContent: resolvedCard is null, just return");
            return;
        }

        View view = resolvedCard.getResolvedView();
        if (view != null) {
            // The tag is refreshed to the new entity before the new JSON is applied, so the tag
            // matches the content just applied.
            view.setTag(tagKey, notificationTableEntity);
        }

        resolvedCard.getAppletUpdateHelper().applyUpdateForCard(notificationTableEntity.mNuwaJsonContent);

    }

    @Override
    public void destroy() {
        // The null checks let destroy be called more than once without repeating the release.
        if (viewResolver != null) {
            viewResolver.releaseAllCards();
            viewResolver = null;
        }

        if (null != appletManager) {
            appletManager.releaseAllCards();
            appletManager = null;
        }
    }

    @Override
    public void releaseOtherCardsExcept(long id) {
        VipcLog.debug(TAG, "releaseOtherCardsExcept: enter id=" + id);
        // Applies to both registries so they keep the same set of cards.
        viewResolver.releaseOtherCardsExcept(id);
        appletManager.releaseOtherCardsExcept(id);
    }
}
