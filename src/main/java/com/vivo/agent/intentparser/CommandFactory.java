package com.vivo.agent.intentparser;

import android.content.Context;

import com.vivo.agent.util.LogUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the command builder of a domain (the part of an action before the first "."), one object
 * per domain. A domain's builder is the class "&lt;Domain&gt;CommandBuilder" of this package, the
 * domain's words joined in camel case ("setting" is SettingCommandBuilder, "global" is
 * GlobalCommandBuilder, "bus_info" would be BusInfoCommandBuilder), made with its (Context)
 * constructor; builders of other packages join with {@link #register}.
 * clearMessageBuilder() drops the builder of the message domain, which keeps the message being
 * composed between turns; it tells whether there was one.
 */
public class CommandFactory {
    private static final String TAG = "CommandFactory";
    public static final String DOMAIN_MESSAGE = "message";

    private static final Map<String, CommandBuilder> sBuilders = new HashMap<>();
    /** Builders of domains whose class lives outside this package. */
    private static final Map<String, String> sOtherBuilderClasses = new HashMap<>();

    static {
        sOtherBuilderClasses.put("brain_music", "com.vivo.agent.business.littlesleep.LittleSleepCommandBuilder");
        sOtherBuilderClasses.put("video", "com.vivo.agent.intentparser.VideoAllCommandBuilder");
        sOtherBuilderClasses.put("cinema", "com.vivo.agent.intentparser.VideoAllCommandBuilder");
        sOtherBuilderClasses.put("broadcast", "com.vivo.agent.intentparser.MusicCommandBuilder");
        sBuilders.put("jovi_dictation", DictationCommandBuilder.getInstance());
    }

    public static synchronized void register(String domain, CommandBuilder builder) {
        sBuilders.put(domain, builder);
    }

    public static synchronized CommandBuilder getCommandBuilder(Context context, String domain) {
        CommandBuilder builder = sBuilders.get(domain);
        if (builder == null && domain != null && !domain.isEmpty()) {
            String className = sOtherBuilderClasses.containsKey(domain) ? sOtherBuilderClasses.get(domain)
                    : CommandFactory.class.getPackage().getName() + "." + camelCase(domain) + "CommandBuilder";
            try {
                builder = (CommandBuilder) Class.forName(className).getConstructor(Context.class).newInstance(context);
                sBuilders.put(domain, builder);
            } catch (ReflectiveOperationException | ClassCastException e) {
                LogUtils2.w(TAG, "no builder " + className + ": " + e);
            }
        }
        return builder;
    }

    static String camelCase(String domain) {
        StringBuilder sb = new StringBuilder();
        for (String word : domain.split("_")) {
            if (!word.isEmpty()) {
                sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return sb.toString();
    }

    public static synchronized boolean clearMessageBuilder() {
        return sBuilders.remove(DOMAIN_MESSAGE) != null;
    }
}
