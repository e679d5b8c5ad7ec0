/*
 * Changes the system locale from the "language" payload. Four fixed language names map to locale
 * tags, and the chosen tag is applied through setLocale. Feature gate 98 and an empty language
 * each stop early with a tip. Every path ends by replying success, including an unknown name and a
 * failed locale change.
 */
package com.vivo.agent.executor.handler;

import android.content.Context;
import android.os.LocaleList;
import android.text.TextUtils;

import com.android.internal.app.LocalePicker;
import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.app.AgentApplication;
import com.vivo.agent.base.app.CustomManager;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.util.LogUtils2;

import java.util.Locale;
import java.util.Map;

public class LanguageSettingHandler extends AbsSettingHandler{
    public LanguageSettingHandler(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(String json) {
        IntentCommand command = new Gson().fromJson(json, IntentCommand.class);
        Map<String, String> payload = command.getPayload();
        final String nlg = command.getNlg();
        // A missing key is treated the same as an empty value, so both lead to the tip below.
        String language = payload.containsKey("language") ? payload.get("language") : "";
        // The feature check runs before the empty-language check, so a disallowed feature always
        // shows the config tip.
        if(!(CustomManager.getInstance().isFeatureAllowed(98))) {
            EventDispatcher.getInstance().requestDisplay(AgentApplication.getContext().getString(R.string.custom_config_locale_disable_tip));
            EventDispatcher.getInstance().onRespone("success");
            return;
        } else if(TextUtils.isEmpty(language)) {
            EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_lunguage_tips));
            EventDispatcher.getInstance().onRespone("success");
            return;
        }
        LogUtils2.info("AbsSettingHandler", "language: " + language);
        Locale mLocale =  null;
        switch(language) {
            case "English":
                // The underscore is replaced because forLanguageTag parses hyphenated tags, so
                // "en_US" becomes "en-US".
                mLocale = Locale.forLanguageTag("en_US".replace('_', '-'));
                break;
            case "Chinese_Simplified":
                mLocale =  Locale.forLanguageTag("zh_CN".replace('_', '-'));
                //simpled chinese
                break;
            case "Traditional_Chinese_Taiwan":
                mLocale =  Locale.forLanguageTag("zh_TW".replace('_', '-'));
                break;
            case "Traditional_Chinese_HongKong_SAR":
                mLocale =  Locale.forLanguageTag("zh_HK".replace('_', '-'));
                break;
            // An unknown name shows the error tip and leaves mLocale null, so no locale is applied
            // below.
            default:
                EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_lunguage_error_tips));
                break;
        }
        if(mLocale != null) {
            // The NLG is displayed only if setLocale succeeds; an exception is logged and the
            // reply is still success.
            try {
                setLocale(mLocale);
                EventDispatcher.getInstance().requestDisplay(nlg);
            } catch (Exception e) {
                LogUtils2.info("AbsSettingHandler", "HandleCommand: " + e);
            }
        }
        EventDispatcher.getInstance().onRespone("success");
    }
    /**
     * Wraps the locale in a one-entry LocaleList, sets it as the process default, then passes it
     * to the internal LocalePicker.updateLocales.
     */
    public static void setLocale(Locale locale) {
        LocaleList localeList = new LocaleList(locale);
        LocaleList.setDefault(localeList);
        LocalePicker.updateLocales(localeList);
    }


    /**
     * This is a no-op; language changes arrive only through handleCommand.
     */
    @Override
    public void handleCommandWithPayload(String json, Map<String, String> payload) {

    }
}
