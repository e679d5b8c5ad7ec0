/*
 * Shows a translation result card in either a full-screen or a floating layout, with a button that
 * hands the text over to a translator app. initView picks the layout from cardStyle and lets the
 * matching helper inflate its ViewStub. It then takes that helper's source header to set the
 * title, icon and button. loadCardData forwards each card to whichever helper exists and keeps the
 * reply's id, title and message in translateInfo, which the button handler later sends on.
 * initView must run before loadCardData, or no helper is there to receive the data;
 * onDetachedFromWindow releases the helpers.
 */
package com.vivo.agent.view.card;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.audio.TranslateHistoryManager;
import com.vivo.agent.base.util.SpecialStateBaseUtil;
import com.vivo.agent.base.util.ToastUtils;
import com.vivo.agent.intentparser.appselector.AppSelectUtil;
import com.vivo.agent.model.bean.language.ReplyBean;
import com.vivo.agent.model.carddata.BaseCardData;
import com.vivo.agent.model.carddata.TranslateCardData;
import com.vivo.agent.speech.PayloadBuilder;
import com.vivo.agent.speech.PayloadSender;
import com.vivo.agent.floatwindow.manager.FloatWindowManager;
import com.vivo.agent.util.AppLaunchUtil;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils;
import com.vivo.agent.view.card.newbase.ScrollCardView;
import com.vivo.agent.view.translate.FloatTranslateHelper;
import com.vivo.agent.view.translate.FullTransViewManager;
import com.vivo.aisdk.net.payload.VivoPayload;

import java.util.HashMap;
import java.util.Map;

public class TranslateCardView extends ScrollCardView implements CardBindable {
    private final String tag = "TranslateCardView";

    private FloatTranslateHelper floatHelper = null;
    private FullTransViewManager fullHelper = null;

    private CardSourceView sourceView;

    private TextView nameView;
    private ImageView iconView;
    private TextView showMoreText;

    private ClipboardManager clipboardManager;

    private String targetPackage;

    /**
     * Holds the latest reply's three fields under fixed keys. Each load overwrites them, but a
     * load whose reply is null leaves them as they were, so the click handler may send values from
     * an earlier card, or nulls if none was ever stored.
     */
    private Map<String, String> translateInfo = new ArrayMap<>();

    public TranslateCardView(Context context) {
        super(context);
        this.context = context;
    }

    public TranslateCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TranslateCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * 绑定数据
     */
    @Override
    public void loadCardData(BaseCardData data) {
        super.loadCardData(data);
        LogUtils.d(tag, "loadCardData");
        if (data == null) {
            return;
        }

        // Style 1 means full-screen and every other value uses the floating helper; a helper is
        // null until initView creates it, in which case nothing is forwarded.
        if (cardStyle != 1 && floatHelper != null) {
            floatHelper.loadCardData(data);
        } else if (cardStyle == 1 && fullHelper != null) {
            fullHelper.loadCardData(data);
        }

        // The cast assumes every card passed here is a TranslateCardData.
        TranslateCardData translateCardData = (TranslateCardData) data;
        ReplyBean replyBean = translateCardData.getTransBean();

        if (replyBean != null) {
            translateInfo.put("TRANSLATE_FROM_KEY", replyBean.getId());
            translateInfo.put("TRANSLATE_TO_KEY", replyBean.getTitle());
            translateInfo.put("TRANSLATE_CONTENT_KEY", replyBean.getMessage());
        }
    }

    @Override
    public void initView(int style) {
        super.initView(style);

        LogUtils.d(tag, "initView");

        // Taken from the application context; copyToClipboard does nothing while this is null,
        // that is, before initView has run.
        clipboardManager =
                (ClipboardManager) AgentApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

        if (cardStyle == 1) {
            ViewStub viewStub = findViewById(R.id.full_translate_stub);
            fullHelper = new FullTransViewManager(context, this);
            fullHelper.initView(viewStub);

            sourceView = fullHelper.getCardSourceView();
        } else {
            ViewStub viewStub = findViewById(R.id.float_translate_stub);
            floatHelper = new FloatTranslateHelper(context, this);
            floatHelper.initView(viewStub);

            sourceView = floatHelper.getCardSourceView();
        }

        // A helper may return no source header; then bindViews is skipped and the header fields
        // stay null.
        if (sourceView != null) {
            bindViews();
        }
    }

    /**
     * Copies str, shows a confirmation toast and schedules a usage report whose from parameter is
     * 1.
     */
    public void copyToClipboard(String str) {
        if (clipboardManager != null) {
            clipboardManager.setText(str);
            ToastUtils.showToast(AgentApplication.getContext(), AgentApplication.getContext().getString(R.string.translate_text_copy_toast), 2000);

            Map<String, String> params = new HashMap<>();
            params.put("from", "1");
            DataReportUtil.getInstance().scheduleReport("085|001|243|032", params);
        }
    }

    private void bindViews() {
        iconView = sourceView.getImageViewIcon();
        nameView = sourceView.getTextViewName();
        showMoreText = sourceView.getTextShowMore();
        final Context viewContext = AgentApplication.getContext();
        nameView.setText(viewContext.getString(R.string.translate_app_title));

        sourceView.announceTalkback();
        sourceView.setCheckMoreVisibility(true);
        iconView.setImageDrawable(viewContext.getDrawable(R.drawable.translator_icon));
        // The package tested first is chosen when it is installed and also when neither package is
        // installed, so the other package is chosen only when it alone is present.
        if (AppSelectUtil.isAppInstalled(viewContext, "com.vivo.translator")
            || !AppSelectUtil.isAppInstalled(viewContext, "com.vivo.aitranslate")) {
            targetPackage = "com.vivo.translator";
            showMoreText.setText(viewContext.getString(R.string.open_translate_button_translator));
        } else {
            targetPackage = "com.vivo.aitranslate";
            showMoreText.setText(viewContext.getString(R.string.open_translate_button_aitranslate));
        }

        showMoreText.setOnClickListener(this::onTranslateClick);
    }

    /**
     * Stops any translation playback first, then branches on what is installed, checked again at
     * click time instead of reusing targetPackage from bindViews.
     */
    private void onTranslateClick(View view) {
        TranslateHistoryManager.getInstance().stopPlay();
        final Context viewContext = AgentApplication.getContext();
        if (AppSelectUtil.isAppInstalled(viewContext, "com.vivo.aitranslate")
            || AppSelectUtil.isAppInstalled(viewContext, "com.vivo.translator")) {
            // This package gets an app-open payload that carries the stored translateInfo values
            // plus a slot text, dispatched through PayloadSender.
            if (AppSelectUtil.isAppInstalled(viewContext, "com.vivo.translator")) {
                Map<String, Object> appInfo = new HashMap<>();
                Map<String, String> slotMap = new HashMap<>();
                appInfo.put("app", "com.vivo.translator");
                appInfo.put("app_name", viewContext.getString(R.string.trans_name));
                appInfo.put("TRANSLATE_FROM_KEY", translateInfo.get("TRANSLATE_FROM_KEY"));
                appInfo.put("TRANSLATE_TO_KEY", translateInfo.get("TRANSLATE_TO_KEY"));
                appInfo.put("TRANSLATE_CONTENT_KEY", translateInfo.get("TRANSLATE_CONTENT_KEY"));
                appInfo.put("from", "1003");
                slotMap.put("text", viewContext.getString(R.string.setting_unlock_continue));
                PayloadSender.dispatch((VivoPayload) PayloadBuilder.buildAppOpenWithSlot(appInfo, slotMap));

                // The floating window is removed only when checkLockScreen returns false;
                // otherwise it stays up.
                if (!SpecialStateBaseUtil.checkLockScreen(viewContext)) {
                    FloatWindowManager.getInstance().removeFloatWindowAndStatus();
                }
            } else {
                // Only the other package is installed here; if the launch throws, the error is
                // logged and the window is left in place, because removal comes after the launch
                // call.
                try {
                    AppLaunchUtil.openTranslate(1003);
                    FloatWindowManager.getInstance().removeFloatWindowAndStatus();
                } catch (Exception e) {
                    LogUtils.e(tag, "", e);
                }
            }
        } else {
            // With neither app installed, the result card is cleared and the translate-confirm
            // flow runs instead of a launch.
            FloatWindowManager.getInstance().clearResultCard();
            AppLaunchUtil.handleTranslateConfirm("translation.open_translation", true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The floating helper is released only for non-full-screen cards, while the full-screen
        // helper is released whenever it exists.
        if (cardStyle != 1 && floatHelper != null) {
            floatHelper.release();
        }

        if (fullHelper != null) {
            fullHelper.release();
        }
    }
}
