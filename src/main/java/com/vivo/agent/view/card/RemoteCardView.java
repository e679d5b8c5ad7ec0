/*
 * Displays a card whose content is a RemoteViews supplied by a plugin, inflated against that
 * plugin's own resources and classes. bindCardData builds an application context from the plugin
 * archive and replaces that context's resources and class loader by reflection. It then applies
 * the RemoteViews and makes the result this card's only child.
 */
package com.vivo.agent.view.card;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RemoteViews;

import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.util.ReflectionUnit;
import com.vivo.agent.executor.actor.ActorFactory;
import com.vivo.agent.executor.actor.ActorPluginManager;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.RemoteCardData;
import com.vivo.agent.util.LogUtils2;

public class RemoteCardView extends BaseCardView
        implements CardBindable {

    public String tag = "RemoteCardView";
    // cardData的实现类为RemoteCardData
    public RemoteCardData cardData;

    public RemoteCardView(Context context) {
        super(context);
    }

    public RemoteCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindCardData(BaseCardData cardData) {
        super.bindCardData(cardData);
        LogUtils2.info(tag, "loadCardData : " + cardData);
        if (cardData instanceof RemoteCardData) {
            // Binding the identical object again is skipped. Because cardData is stored before the
            // plugin context is built, this holds even if no view was added last time.
            if (this.cardData != cardData) {
                LogUtils2.info(tag, "loadCardData start");
                this.cardData = (RemoteCardData) cardData;
                String pluginPkg = this.cardData.getPluginName();
                RemoteViews remoteViews = this.cardData.getRemoteViews();
                // The plugin package name maps to an archive path, which supplies both these
                // Resources and the class loader set below.
                Resources resources = ActorFactory.createResources(AgentApplication.getContext(), ActorPluginManager.getPluginFilePath(pluginPkg));
                if (resources != null && remoteViews != null) {
                    // Debug aid: resolves the layout id through the plugin's resources, where it
                    // is defined, so its name can be logged.
                    LogUtils2.debug(tag, "res : " + resources.getResourceName(remoteViews.getLayoutId()));
                }
                Context context = null;
                try {
                    PackageInfo packageInfo = AgentApplication.getContext().getPackageManager().getPackageArchiveInfo(ActorPluginManager.getPluginFilePath(pluginPkg), PackageManager.GET_ACTIVITIES);
                    if (packageInfo != null) {
                        // A context created without CONTEXT_INCLUDE_CODE does not carry the
                        // plugin's code, which is why a class loader is attached to it explicitly
                        // below.
                        context = AgentApplication.getContext().createApplicationContext(packageInfo.applicationInfo, Context.CONTEXT_RESTRICTED);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtils2.error(tag, "", e);
                }
                if(context != null) {
                    // The resources and class loader must be replaced before apply, since
                    // inflating the RemoteViews resolves the layout and its view classes through
                    // this context.
                    ReflectionUnit.setContextResources(context, resources);
                    ReflectionUnit.setContextClassLoader(context, ActorFactory.createDexClassLoader(ActorPluginManager.getPluginFilePath(pluginPkg)));
                    if(remoteViews != null) {
                        View view = remoteViews.apply(context, this);
                        // Existing children are removed only once a new view is ready, so a
                        // missing plugin context or missing RemoteViews leaves the previous
                        // content in place.
                        removeAllViews();
                        addView(view);
                    }
                }

            }
        }
    }
}
