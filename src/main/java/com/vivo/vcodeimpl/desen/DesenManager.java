package com.vivo.vcodeimpl.desen;

import android.text.TextUtils;

import com.vivo.vcode.bean.SingleEvent;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.config.ModuleConfig;
import com.vivo.vcodeimpl.config.ModuleConfigManager;
import com.vivo.vcodeimpl.desen.mask.MaskStrategy;
import com.vivo.vcodeimpl.desen.rule.BankCardRule;
import com.vivo.vcodeimpl.desen.rule.DesenRule;
import com.vivo.vcodeimpl.desen.rule.EmailRule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Masks sensitive values in an event's params before it is stored or sent. The event's config
 * names, per param, the kind of data it may hold ("creditCard", "email"); the matching rules mark
 * it and the masks replace what they find. Events marked as not needing it are left as they are.
 */
public final class DesenManager {
    private static final String TAG = RuleUtil.genTag(DesenManager.class);

    private DesenManager() {
    }

    private static class Holder {
        private static final DesenManager INSTANCE = new DesenManager();
    }

    public static DesenManager getInstance() {
        return Holder.INSTANCE;
    }

    private static DesenRule ruleFor(String type) {
        switch (type) {
            case "creditCard":
                return new BankCardRule(new MaskStrategy(type));
            case "email":
                return new EmailRule(new MaskStrategy(type));
            default:
                return null;
        }
    }

    public void deSensitization(SingleEvent event) {
        if (event == null || !event.isNeedDesen()) {
            return;
        }
        Map<String, String> params = event.getParams();
        if (params == null || params.isEmpty()) {
            return;
        }
        ModuleConfig.EventConfig ec = ModuleConfigManager.getInstance().getEventConfig(event.getModuleId(), event.getEventId());
        if (ec == null || ec.getParams() == null) {
            return;
        }
        Map<String, String> masked = new HashMap<>(params);
        boolean changed = false;
        for (ModuleConfig.Param param : ec.getParams()) {
            if (param == null || TextUtils.isEmpty(param.getDesensitizeType())) {
                continue;
            }
            String value = masked.get(param.getName());
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            List<DesenRule> rules = new ArrayList<>();
            for (String type : param.getDesensitizeType().split(",")) {
                DesenRule rule = ruleFor(type.trim());
                if (rule != null) {
                    rules.add(rule);
                }
            }
            Collections.sort(rules, (a, b) -> Integer.compare(b.getPriority(), a.getPriority()));
            SensitiveText text = new SensitiveText(value);
            for (DesenRule rule : rules) {
                rule.desensitize(text);
            }
            String result = text.getResult();
            if (!result.equals(value)) {
                masked.put(param.getName(), result);
                changed = true;
            }
        }
        if (changed) {
            LogUtil.d(TAG, "params masked " + event.getEventId());
            event.setParams(masked);
        }
    }
}
