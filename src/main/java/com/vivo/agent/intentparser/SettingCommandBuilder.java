package com.vivo.agent.intentparser;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.base.intentparser.LocalSceneItem;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.executor.handler.AbsSettingHandler;
import com.vivo.agent.executor.handler.AdjustFontsSettingHandler;
import com.vivo.agent.executor.handler.AdjustVolumeSettingHandler;
import com.vivo.agent.executor.handler.AicarRelateSettingHandler;
import com.vivo.agent.executor.handler.AlignIconSettingHandler;
import com.vivo.agent.executor.handler.AppDisplayRatioSettingHandler;
import com.vivo.agent.executor.handler.AutoBrightnessSettingHandler;
import com.vivo.agent.executor.handler.BrightnessSettingHandler;
import com.vivo.agent.executor.handler.CarUnlockingSettingHandler;
import com.vivo.agent.executor.handler.ChangeFontsSettingHandler;
import com.vivo.agent.executor.handler.CleanAshSettingHandler;
import com.vivo.agent.executor.handler.CommonPageSettingHandler;
import com.vivo.agent.executor.handler.CommonSwitchSettingHandler;
import com.vivo.agent.executor.handler.ContactsSettingHandler;
import com.vivo.agent.executor.handler.ControlPanelSettingHandler;
import com.vivo.agent.executor.handler.DataConnectPermissionSettingHandler;
import com.vivo.agent.executor.handler.DateFormatSettingHandler;
import com.vivo.agent.executor.handler.DefaultCardSettingHandler;
import com.vivo.agent.executor.handler.DisplayBrightnessSettingHandler;
import com.vivo.agent.executor.handler.DoNotDisturbSettingHandler;
import com.vivo.agent.executor.handler.DolbyAtmosSettingHandler;
import com.vivo.agent.executor.handler.DolbyVisionSettingHandler;
import com.vivo.agent.executor.handler.DriveModeSettingHandler;
import com.vivo.agent.executor.handler.EasySendSettingHandler;
import com.vivo.agent.executor.handler.EsportsModeSettingHandler;
import com.vivo.agent.executor.handler.FifthGSettingHandler;
import com.vivo.agent.executor.handler.FingerprintsFacePasswordsSettingHandler;
import com.vivo.agent.executor.handler.GamemodeSettingHandler;
import com.vivo.agent.executor.handler.GamespaceSettingHandler;
import com.vivo.agent.executor.handler.GestureSettingHandler;
import com.vivo.agent.executor.handler.GlobalSearchSettingHandler;
import com.vivo.agent.executor.handler.GlobalTranslationSettingHandler;
import com.vivo.agent.executor.handler.GloryModeSettingHandler;
import com.vivo.agent.executor.handler.HifiSettingHandler;
import com.vivo.agent.executor.handler.IRoamingSettingHandler;
import com.vivo.agent.executor.handler.IntelligentDictationSettingHandler;
import com.vivo.agent.executor.handler.JoviAppellationDiySettingHandler;
import com.vivo.agent.executor.handler.JoviPageSwitchSettingHandler;
import com.vivo.agent.executor.handler.JoviSettingHandler;
import com.vivo.agent.executor.handler.JoviVoiceAwakeSettingHandler;
import com.vivo.agent.executor.handler.JoviVoicePlaySettingHandler;
import com.vivo.agent.executor.handler.JoviVoiceRoleSettingHandler;
import com.vivo.agent.executor.handler.LanguageSettingHandler;
import com.vivo.agent.executor.handler.ModifyJoviVoiceAwakeSettingHandler;
import com.vivo.agent.executor.handler.NotificationBarSettingHandler;
import com.vivo.agent.executor.handler.OnOffControlSettingHandler;
import com.vivo.agent.executor.handler.OpenPageSettingHandler;
import com.vivo.agent.executor.handler.QueryDeviceInfoSettingHandler;
import com.vivo.agent.executor.handler.ReplySettingHandler;
import com.vivo.agent.executor.handler.RoamingSettingHandler;
import com.vivo.agent.executor.handler.ScreenLockTimeSettingHandler;
import com.vivo.agent.executor.handler.SearchJoviGradeSettingHandler;
import com.vivo.agent.executor.handler.SpeedUpSettingHandler;
import com.vivo.agent.executor.handler.StatusBarSettingHandler;
import com.vivo.agent.executor.handler.TimingPowerSettingHandler;
import com.vivo.agent.executor.handler.UtteranceSettingHandler;
import com.vivo.agent.executor.handler.VivoPocketSettingHandler;
import com.vivo.agent.executor.handler.VolumeInquireSettingHandler;
import com.vivo.agent.executor.handler.WallpapersSettingHandler;
import com.vivo.agent.util.LogUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * The "setting" domain: hands a recognised setting command to its {@link AbsSettingHandler}.
 * The command's intent names the handler: "setting.<name>", where name is the handler's class
 * name without "SettingHandler", in lower case with "_" between the words (BrightnessSettingHandler
 * takes "setting.brightness", OnOffControlSettingHandler "setting.on_off_control",
 * CommonPageSettingHandler "setting.common_page"). The handler gets the command as the actor SDK's
 * IntentCommand JSON: the intent, the nlg text and the slots plus the session id as payload
 * (and the same slots as a map, for the handlers that work in handleCommandWithPayload).
 * One handler object is kept per name (handlers keep state between a question and its answer).
 */
public class SettingCommandBuilder extends CommandBuilder {
    private static final String TAG = "SettingCommandBuilder";

    private static final Class<?>[] HANDLERS = {
            AdjustFontsSettingHandler.class,
            AdjustVolumeSettingHandler.class,
            AicarRelateSettingHandler.class,
            AlignIconSettingHandler.class,
            AppDisplayRatioSettingHandler.class,
            AutoBrightnessSettingHandler.class,
            BrightnessSettingHandler.class,
            CarUnlockingSettingHandler.class,
            ChangeFontsSettingHandler.class,
            CleanAshSettingHandler.class,
            CommonPageSettingHandler.class,
            CommonSwitchSettingHandler.class,
            ContactsSettingHandler.class,
            ControlPanelSettingHandler.class,
            DataConnectPermissionSettingHandler.class,
            DateFormatSettingHandler.class,
            DefaultCardSettingHandler.class,
            DisplayBrightnessSettingHandler.class,
            DoNotDisturbSettingHandler.class,
            DolbyAtmosSettingHandler.class,
            DolbyVisionSettingHandler.class,
            DriveModeSettingHandler.class,
            EasySendSettingHandler.class,
            EsportsModeSettingHandler.class,
            FifthGSettingHandler.class,
            FingerprintsFacePasswordsSettingHandler.class,
            GamemodeSettingHandler.class,
            GamespaceSettingHandler.class,
            GestureSettingHandler.class,
            GlobalSearchSettingHandler.class,
            GlobalTranslationSettingHandler.class,
            GloryModeSettingHandler.class,
            HifiSettingHandler.class,
            IRoamingSettingHandler.class,
            IntelligentDictationSettingHandler.class,
            JoviAppellationDiySettingHandler.class,
            JoviPageSwitchSettingHandler.class,
            JoviSettingHandler.class,
            JoviVoiceAwakeSettingHandler.class,
            JoviVoicePlaySettingHandler.class,
            JoviVoiceRoleSettingHandler.class,
            LanguageSettingHandler.class,
            ModifyJoviVoiceAwakeSettingHandler.class,
            NotificationBarSettingHandler.class,
            OnOffControlSettingHandler.class,
            OpenPageSettingHandler.class,
            QueryDeviceInfoSettingHandler.class,
            ReplySettingHandler.class,
            RoamingSettingHandler.class,
            ScreenLockTimeSettingHandler.class,
            SearchJoviGradeSettingHandler.class,
            SpeedUpSettingHandler.class,
            StatusBarSettingHandler.class,
            TimingPowerSettingHandler.class,
            UtteranceSettingHandler.class,
            VivoPocketSettingHandler.class,
            VolumeInquireSettingHandler.class,
            WallpapersSettingHandler.class
    };

    private final Map<String, AbsSettingHandler> mHandlers = new HashMap<>();

    public SettingCommandBuilder(Context context) {
        super(context);
    }

    static String handlerName(Class<?> handlerClass) {
        String base = handlerClass.getSimpleName().replace("SettingHandler", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < base.length(); i++) {
            char c = base.charAt(i);
            if (Character.isUpperCase(c) && i > 0) {
                sb.append('_');
            }
            sb.append(Character.toLowerCase(c));
        }
        return sb.toString();
    }

    private synchronized AbsSettingHandler getHandler(String name) {
        AbsSettingHandler handler = mHandlers.get(name);
        if (handler != null) {
            return handler;
        }
        for (Class<?> cls : HANDLERS) {
            if (handlerName(cls).equals(name)) {
                try {
                    handler = (AbsSettingHandler) cls.getConstructor(Context.class).newInstance(mContext);
                    mHandlers.put(name, handler);
                } catch (ReflectiveOperationException e) {
                    LogUtils2.e(TAG, "create handler " + name + ": " + e);
                }
                break;
            }
        }
        return handler;
    }

    @Override
    protected void generateCommand(LocalSceneItem item, String command) {
        String name = command == null ? "" : command.substring(command.indexOf('.') + 1);
        AbsSettingHandler handler = getHandler(name);
        if (handler == null) {
            LogUtils2.w(TAG, "no setting handler for " + command);
            EventDispatcher.getInstance().onResponseForFailure("nlu_data_error");
            return;
        }
        Map<String, String> payload = new HashMap<>(item.getSlot());
        if (!TextUtils.isEmpty(item.getSessionId())) {
            payload.put("sessionId", item.getSessionId());
        }
        String nlg = item.getNlg().get("text");
        if (TextUtils.isEmpty(nlg)) {
            nlg = item.getNlg().get("tts");
        }
        IntentCommand intentCommand = new IntentCommand(0, 0, nlg, command, payload, "com.android.settings", "", true);
        String json = new Gson().toJson(intentCommand);
        // A handler works in one of the two: most in handleCommand, a few (ControlPanel,
        // IntelligentDictation, the voice wake-up and voice play switches) only in
        // handleCommandWithPayload; the other one is empty.
        handler.handleCommand(json);
        handler.handleCommandWithPayload(json, payload);
    }
}
