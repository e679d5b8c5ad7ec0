/*
 * Handles a command that chooses which of two inserted SIM cards is the default for mobile data,
 * voice calls or SMS. handleCommand parses the JSON command and reads the card type, up to two
 * carrier names and a SIM choice from its payload. It then checks the inserted SIM list and either
 * writes the default directly through setDefaultCard and the per-type setters, or opens a system
 * SIM screen through applyDefaultCard. Carriers are mapped by getCarrierDisplayName to localized
 * strings and compared with each SIM's type string. The outcome is reported through
 * EventDispatcher as a tip plus a success or failure response.
 */
package com.vivo.agent.executor.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.FtTelephony;
import android.telephony.FtTelephonyAdapter;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vivo.actor.sdk.command.IntentCommand;
import com.vivo.agent.R;
import com.vivo.agent.base.device.ActivityFlagUtil;
import com.vivo.agent.base.device.ActivityLauncher;
import com.vivo.agent.event.EventDispatcher;
import com.vivo.agent.floatwindow.disappear.MinFloatDisappearEngine;
import com.vivo.agent.intentparser.message.SIMInfoCache;
import com.vivo.agent.util.DataReportUtil;
import com.vivo.agent.util.LogUtils2;

import java.util.List;
import java.util.Map;

/**
 * Concrete AbsSettingHandler whose work is all in handleCommand; appContext comes from the base
 * class and is used for strings, Settings.Global access and activity launches.
 */
public class DefaultCardSettingHandler extends AbsSettingHandler{
    /**
     * Holds the FtTelephony instance that setDataSubId fetches again on every call; nothing else
     * in this class reads it.
     */
    private FtTelephony ftTelephony = null;
    /**
     * Operator entry type, read once at class load from a system property with "FULL_SC" as the
     * default and upper-cased so the matches below ignore case. Together with the two flags below,
     * which are also fixed at class load, it decides whether handleCommand refuses requests that
     * name a carrier.
     */
    private static final String opEntryType = SystemProperties.get("ro.vivo.op.entry", "FULL_SC").toUpperCase();
    //是否有 CMCC 运营商
    private static boolean isCmccCustomized = opEntryType != null && ("CMCC".equals(opEntryType) || opEntryType.contains("CMCC_RW") || opEntryType.contains("FULL_CMCC_RWA"));
    // 是否有 运营商
    private static boolean isYdCarrier = SystemProperties.get("ro.product.customize.bbk", "").equals("CN-YD-B") ||
            SystemProperties.get("persist.sys.ril.ddslock", "").equals("1") ||
            SystemProperties.get("ro.product.customize.bbk", "").equals("CN-YD-A");

    /**
     * Only hands the context to the base class; there is no other per-instance setup.
     */
    public DefaultCardSettingHandler(Context context) {
        super(context);
    }

    /**
     * Gates on the SIM count first: a non-null list of fewer than two shows an error tip, a null
     * list shows the no-card tip, and more than two shows a third tip, all without changing any
     * setting. Only exactly two SIMs reach the selection logic. If the payload is missing, every
     * payload field stays empty, which routes to the card-type-only branch.
     */
    @Override
    public void handleCommand(String value) {
        LogUtils2.i("AbsSettingHandler", "HandleCommand: DefaultCardSetHandler" + value);
        Gson gson = new Gson();
        try {
            // A JsonSyntaxException thrown here is the only exception this method catches; it
            // leads to the fail tip and a failure response.
            IntentCommand intentCommand = gson.fromJson(value, IntentCommand.class);
            // The command's own text is the fallback message. Branches that do not replace it show
            // it at the end, e.g. when only one SIM matches the named carrier.
            String nlg = intentCommand.getNlg();
            Map<String, String> payload = intentCommand.getPayload();
            String intent = intentCommand.getIntent();
            String sessionId = "";
            String carrier = "";
            String carrier2 = "";
            String carrier_card = "";
            String mSimOpt = "";
            if (payload != null) {
                sessionId = payload.get("sessionId");
                carrier_card = payload.get("card_type");
                // Unknown or missing carrier codes become "", which the checks below treat the
                // same as "no carrier given".
                carrier = getCarrierDisplayName(payload.get("carrier"));
                carrier2 = getCarrierDisplayName(payload.get("carrier2"));
                mSimOpt = payload.get("sim");
            }
             // Fetched once; the two-card logic indexes element 0 as card 1 and element 1 as card
             // 2, both for the "1"/"2"/"3" options and for matching carrier to the first SIM and
             // carrier2 to the second.
             List<SIMInfoCache.SIMInfo> mSimOptions = SIMInfoCache.getInstance(appContext).getInsertedSIMList();
            LogUtils2.i("AbsSettingHandler", "mSimOptions: " + mSimOptions);
            //少于两张卡时提示无法设置
            if (mSimOptions != null && mSimOptions.size() < 2) {

                // Covers an empty list as well as a single card.
                nlg = appContext.getString(R.string.setting_default_card_error_tips);
                EventDispatcher.getInstance().requestDisplay(nlg);
                EventDispatcher.getInstance().onRespone("success");
                return;
            } else if (mSimOptions != null && mSimOptions.size() == 2) {
                // These type strings are compared with the localized carrier names from
                // getCarrierDisplayName.
                String youSim = mSimOptions.get(0).getmSimType();
                String youSim2 = mSimOptions.get(1).getmSimType();
                // 未指定 sim 时按卡类型或运营商处理
                if (TextUtils.isEmpty(mSimOpt)) {
                    // With no SIM choice and no carrier, the card type alone decides, and the
                    // handler switches to whichever SIM is not the current default. A card type
                    // other than the three handled here falls through and shows the command's own
                    // text.
                    if (TextUtils.isEmpty(carrier)) {
                        if (!TextUtils.isEmpty(carrier_card) && "data_card".equals(carrier_card)) {
                            // Example: SIM ids 3 and 4 with current data id 3. At i=0 the id
                            // equals 3 and is skipped; at i=1 id 4 differs, so data moves to 4. If
                            // the current value is -1, no branch fires, the loop ends and the
                            // final display shows the command's text. The current value is reread
                            // on every iteration.
                            int mSimSize = mSimOptions.size();
                            for (int i = 0; i < mSimSize; i++) {
                                int subId = getDataSimId();
                                final int simId = mSimOptions.get(i).getmSimId();
                                if (simId != subId && subId != -1) {
                                    setDataSubId(simId);
                                    String displayName = mSimOptions.get(i).getmDisplayName();
                                    nlg = appContext.getString(R.string.setting_sim_datacard_tips, displayName);
                                    EventDispatcher.getInstance().requestLocalNlg(nlg, true, true);
                                    // Hides the minimized floating window before the success
                                    // response, as the other direct-set paths here do.
                                    MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                                    EventDispatcher.getInstance().onRespone("success");
                                    return;
                                }
                            }
                        } else if (!TextUtils.isEmpty(carrier_card) && "phone_card".equals(carrier_card)) {
                            // Same approach as data, but it compares the slot with the voice-call
                            // setting. A -1 setting stops at the first SIM with the all-default
                            // error tip instead of falling through.
                            int mSimSize = mSimOptions.size();
                            for (int i = 0; i < mSimSize; i++) {
                                int subId = getVoiceCallSimId();
                                int slot = mSimOptions.get(i).getmSlot();
                                if (slot != subId && subId != -1) {
                                    setVoiceCallSubId(slot);
                                    String displayName = mSimOptions.get(i).getmDisplayName();
                                    nlg = appContext.getString(R.string.setting_sim_callcard_tips, displayName);
                                    EventDispatcher.getInstance().requestLocalNlg(nlg, true, true);
                                    MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                                    EventDispatcher.getInstance().onRespone("success");
                                    return;
                                } else if (subId == -1) {
                                    nlg = appContext.getString(R.string.setting_call_alldefault_error_tips);
                                    EventDispatcher.getInstance().requestDisplay(nlg);
                                    EventDispatcher.getInstance().onRespone("success");
                                    return;
                                }
                            }
                        } else if (!TextUtils.isEmpty(carrier_card) && "msg_card".equals(carrier_card)) {
                            // SMS version of the voice-call loop: it compares slot numbers with
                            // the SMS setting and shows its own all-default error tip when that
                            // setting is -1.
                            int mSimSize = mSimOptions.size();
                            for (int i = 0; i < mSimSize; i++) {
                                int subId = getSmsSimId();
                                int slot = mSimOptions.get(i).getmSlot();
                                if (slot != subId && subId != -1) {
                                    setSmsSubId(slot);
                                    String displayName = mSimOptions.get(i).getmDisplayName();
                                    nlg = appContext.getString(R.string.setting_sim_simcard_tips, displayName);
                                    EventDispatcher.getInstance().requestLocalNlg(nlg, true, true);
                                    MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
                                    EventDispatcher.getInstance().onRespone("success");
                                    return;
                                } else if (subId == -1) {
                                    nlg = appContext.getString(R.string.setting_sim_alldefault_error_tips);
                                    EventDispatcher.getInstance().requestDisplay(nlg);
                                    EventDispatcher.getInstance().onRespone("success");
                                    return;
                                }
                            }
                        }
                    } else {
                        //CMCC 定制机型时提示不支持
                        if (isCmccCustomized || isYdCarrier) {
                            // On builds where either operator flag is set, any request that names
                            // a carrier is refused with this tip, whichever carrier it is.
                            String tip = appContext.getString(R.string.setting_sim_only_support_cmcc);
                            EventDispatcher.getInstance().requestDisplay(tip);
                            EventDispatcher.getInstance().onRespone("success");
                            return;
                        } else {
                            // Both SIMs match the carrier, so no single card can be picked; the
                            // settings screen opens instead. The tip uses the first SIM's display
                            // name with every run of digits removed by replaceAll, so "ABC2"
                            // becomes "ABC".
                            if (carrier.equals(youSim) && carrier.equals(youSim2)) {
                                applyDefaultCard(carrier_card, sessionId, intent);
                                nlg = appContext.getString(R.string.setting_sim_twocard_tips, mSimOptions.get(0).getmDisplayName().replaceAll("\\d+", "") + appContext.getString(R.string.setting_sim_card_tips));
                            } else if (carrier.equals(youSim) && !carrier.equals(youSim2)) {
                                // Exactly one SIM matches, so its id is written directly;
                                // getCardSubId picks the SIM id or the slot by card type. The
                                // message stays the command's own text.
                                setDefaultCard(carrier_card, getCardSubId(mSimOptions.get(0), carrier_card));
                            } else if (!carrier.equals(youSim) && carrier.equals(youSim2)) {
                                setDefaultCard(carrier_card, getCardSubId(mSimOptions.get(1), carrier_card));
                            } else {
                                    // Neither SIM matches the named carrier, so the user is sent
                                    // to the settings screen with the change tip.
                                    applyDefaultCard(carrier_card, sessionId, intent);
                                    nlg = appContext.getString(R.string.setting_sim_change_tips);
                            }
                        }
                    }
                    //指定了 sim 时的逻辑
                } else {
                    // An explicit SIM choice from the payload: "exchangeable", "1", "2" or "3";
                    // any other value opens the settings screen.
                    switch (mSimOpt) {
                        case "exchangeable":
                             // Both carriers must be present and must match the two SIMs in either
                             // order; then the default is written as -1, the same value the phone
                             // and SMS loops above treat as the all-default state. Only phone and
                             // SMS get a specific tip; data_card keeps the command's text.
                             if (!TextUtils.isEmpty(carrier2) && !TextUtils.isEmpty(carrier)
                                    && ((carrier.equals(youSim) && carrier2.equals(youSim2)) || (carrier.equals(youSim2) && carrier2.equals(youSim)))) {
                                setDefaultCard(carrier_card, -1);
                                if (!TextUtils.isEmpty(carrier_card) && "phone_card".equals(carrier_card)) {
                                    nlg = appContext.getString(R.string.setting_sim_head_tips, mSimOptions.get(0).getmDisplayName())
                                            + appContext.getString(R.string.setting_call_alldefault_tips, mSimOptions.get(1).getmDisplayName());
                                } else if (!TextUtils.isEmpty(carrier_card) && "msg_card".equals(carrier_card)) {
                                    nlg = appContext.getString(R.string.setting_sim_head_tips, mSimOptions.get(0).getmDisplayName())
                                            + appContext.getString(R.string.setting_sim_alldefault_tips, mSimOptions.get(1).getmDisplayName());
                                }
                            } else {
                                applyDefaultCard(carrier_card, sessionId, intent);
                                nlg = appContext.getString(R.string.setting_sim_change_tips);
                            }
                            break;
                        case "1":
                            // Card 1 is set directly when no carrier is given or the carrier
                            // matches the first SIM; the tip names that SIM through
                            // getCardDisplayTip.
                            if (TextUtils.isEmpty(carrier)) {
                                int subId = getCardSubId(mSimOptions.get(0), carrier_card);
                                nlg = getCardDisplayTip(mSimOptions.get(0), carrier_card, nlg);
                                setDefaultCard(carrier_card, subId);
                            } else if (!TextUtils.isEmpty(carrier) && carrier.equals(youSim)) {
                                int subId = getCardSubId(mSimOptions.get(0), carrier_card);
                                nlg = getCardDisplayTip(mSimOptions.get(0), carrier_card, nlg);
                                setDefaultCard(carrier_card, subId);
                            } else {
                                // The carrier names the other SIM's operator, so the choice is
                                // left to the user in settings.
                                applyDefaultCard(carrier_card, sessionId, intent);
                                nlg = appContext.getString(R.string.setting_sim_change_tips);
                            }
                            break;
                        case "2":
                            // Mirror of case "1" for the second SIM, matched against youSim2.
                            if (TextUtils.isEmpty(carrier)) {
                                int subId = getCardSubId(mSimOptions.get(1), carrier_card);
                                nlg = getCardDisplayTip(mSimOptions.get(1), carrier_card, nlg);
                                setDefaultCard(carrier_card, subId);
                            } else if (!TextUtils.isEmpty(carrier) && carrier.equals(youSim2)) {
                                int subId = getCardSubId(mSimOptions.get(1), carrier_card);
                                nlg = getCardDisplayTip(mSimOptions.get(1), carrier_card, nlg);
                                setDefaultCard(carrier_card, subId);
                            } else {
                                applyDefaultCard(carrier_card, sessionId, intent);
                                nlg = appContext.getString(R.string.setting_sim_change_tips);
                            }
                            break;
                        case "3":
                            // Writes -1 unless a supplied carrier fails to match its position,
                            // with carrier checked against the first SIM and carrier2 against the
                            // second. Traces: carrier matches SIM 1 with carrier2 empty gives -1;
                            // carrier empty with carrier2 matching SIM 2 gives -1; both empty
                            // gives -1; both matching gives -1. Anything else, e.g. carrier given
                            // but equal only to youSim2, opens settings.
                            if (TextUtils.isEmpty(carrier2) || !carrier2.equals(youSim2) || TextUtils.isEmpty(carrier) || !carrier.equals(youSim)) {
                                if (!TextUtils.isEmpty(carrier2) || !TextUtils.isEmpty(carrier)) {
                                    if (TextUtils.isEmpty(carrier2) && !TextUtils.isEmpty(carrier) && carrier.equals(youSim)) {
                                        setDefaultCard(carrier_card, -1);
                                        if (!TextUtils.isEmpty(carrier_card) && "phone_card".equals(carrier_card)) {
                                            nlg = appContext.getString(R.string.setting_sim_head_tips, mSimOptions.get(0).getmDisplayName())
                                                    + appContext.getString(R.string.setting_call_alldefault_tips, mSimOptions.get(1).getmDisplayName());
                                        } else if (!TextUtils.isEmpty(carrier_card) && "msg_card".equals(carrier_card)) {
                                            nlg = appContext.getString(R.string.setting_sim_head_tips, mSimOptions.get(0).getmDisplayName())
                                                    + appContext.getString(R.string.setting_sim_alldefault_tips, mSimOptions.get(1).getmDisplayName());
                                        }
                                    } else if (TextUtils.isEmpty(carrier) && !TextUtils.isEmpty(carrier2) && carrier2.equals(youSim2)) {
                                        setDefaultCard(carrier_card, -1);
                                        if (!TextUtils.isEmpty(carrier_card) && "phone_card".equals(carrier_card)) {
                                            nlg = appContext.getString(R.string.setting_sim_head_tips, mSimOptions.get(0).getmDisplayName())
                                                    + appContext.getString(R.string.setting_call_alldefault_tips, mSimOptions.get(1).getmDisplayName());
                                        } else if (!TextUtils.isEmpty(carrier_card) && "msg_card".equals(carrier_card)) {
                                            nlg = appContext.getString(R.string.setting_sim_head_tips, mSimOptions.get(0).getmDisplayName())
                                                    + appContext.getString(R.string.setting_sim_alldefault_tips, mSimOptions.get(1).getmDisplayName());
                                        }
                                    } else {
                                        applyDefaultCard(carrier_card, sessionId, intent);
                                        nlg = appContext.getString(R.string.setting_sim_change_tips);
                                    }
                                } else {
                                    // Neither carrier given: the request is taken as a plain "both
                                    // cards" request.
                                    setDefaultCard(carrier_card, -1);
                                    if (!TextUtils.isEmpty(carrier_card) && "phone_card".equals(carrier_card)) {
                                        nlg = appContext.getString(R.string.setting_sim_head_tips, mSimOptions.get(0).getmDisplayName())
                                                + appContext.getString(R.string.setting_call_alldefault_tips, mSimOptions.get(1).getmDisplayName());
                                    } else if (!TextUtils.isEmpty(carrier_card) && "msg_card".equals(carrier_card)) {
                                        nlg = appContext.getString(R.string.setting_sim_head_tips, mSimOptions.get(0).getmDisplayName())
                                                + appContext.getString(R.string.setting_sim_alldefault_tips, mSimOptions.get(1).getmDisplayName());
                                    }
                                }
                            } else {
                                // Both carriers given and each matches its own slot.
                                setDefaultCard(carrier_card, -1);
                                if (!TextUtils.isEmpty(carrier_card) && "phone_card".equals(carrier_card)) {
                                    nlg = appContext.getString(R.string.setting_sim_head_tips, mSimOptions.get(0).getmDisplayName())
                                            + appContext.getString(R.string.setting_call_alldefault_tips, mSimOptions.get(1).getmDisplayName());
                                } else if (!TextUtils.isEmpty(carrier_card) && "msg_card".equals(carrier_card)) {
                                    nlg = appContext.getString(R.string.setting_sim_head_tips, mSimOptions.get(0).getmDisplayName())
                                            + appContext.getString(R.string.setting_sim_alldefault_tips, mSimOptions.get(1).getmDisplayName());
                                }
                            }
                            break;
                        default:
                            // Unrecognized SIM choice: settings screen plus change tip.
                            applyDefaultCard(carrier_card, sessionId, intent);
                            nlg = appContext.getString(R.string.setting_sim_change_tips);
                            break;
                    }
                }
            } else {
                //无卡时
                if (mSimOptions == null) {
                    // A null list is taken as no inserted card and reported with its own tip.
                    nlg = appContext.getString(R.string.setting_default_card_error_tips_three);
                    EventDispatcher.getInstance().requestDisplay(nlg);
                    EventDispatcher.getInstance().onRespone("success");
                    return;
                } else {
                    //多于两张卡时提示
                    nlg = appContext.getString(R.string.setting_default_card_error_tips_two);
                    // Reached only when the list has more than two entries, because the null and
                    // fewer-than-two cases are handled before.
                    EventDispatcher.getInstance().requestDisplay(nlg);
                    EventDispatcher.getInstance().onRespone("success");
                    return;
                }
            }
            // Reached only from two-card branches that did not return early; it shows whatever nlg
            // holds last, which may still be the command's own text.
            EventDispatcher.getInstance().requestDisplay(nlg);
            EventDispatcher.getInstance().onRespone("success");
        } catch (JsonSyntaxException e) {
            // The raw command text is not shown to the user; only the generic fail tip is,
            // followed by a failure response.
            LogUtils2.e("AbsSettingHandler", "", e);
            EventDispatcher.getInstance().requestDisplay(appContext.getString(R.string.setting_fail_tips));
            EventDispatcher.getInstance().onResponseForFailure("failure");
            return;
        }
    }

    @Override
    public void handleCommandWithPayload(String value, Map<String, String> map) {

    }

    /**
     * Maps the payload's carrier code to a localized string resource. A null or unrecognized code
     * returns "", which handleCommand treats as no carrier.
     */
    private String getCarrierDisplayName(String carrier) {
        switch (carrier == null ? "" : carrier) {
            case "china_mobile":
                return appContext.getString(R.string.setting_sim_china_mobile);
            case "china_unicom":
                return appContext.getString(R.string.setting_sim_china_unicom);
            case "china_telecom":
                return appContext.getString(R.string.setting_sim_china_telecom);
            default:
                return "";
        }
    }

    /**
     * Returns the id form each setting uses: the SIM id for data_card, matching the data loop's
     * comparison, and the slot for phone_card and msg_card. A null SIM or an empty or unknown card
     * type gives 0.
     */
    private int getCardSubId(SIMInfoCache.SIMInfo simInfo, String carrier2_card) {
        if (simInfo == null || TextUtils.isEmpty(carrier2_card)) {
            return 0;
        }
        switch (carrier2_card) {
            case "data_card":
                return simInfo.getmSimId();
            case "phone_card":
                return simInfo.getmSlot();
            case "msg_card":
                return simInfo.getmSlot();
            default:
                return 0;
        }
    }

    /**
     * Builds the tip naming the SIM for the given card type. A null SIM, or an empty or unknown
     * type, returns the passed-in nlg unchanged so the caller keeps its current message.
     */
    private String getCardDisplayTip(SIMInfoCache.SIMInfo simInfo, String carrier2_card, String nlg) {

        if (simInfo == null || TextUtils.isEmpty(carrier2_card)) {
            return nlg;
        }
        switch (carrier2_card) {
            case "data_card":
                nlg = appContext.getString(R.string.setting_sim_datacard_tips, simInfo.getmDisplayName());
                break;
            case "phone_card":
                nlg = appContext.getString(R.string.setting_sim_callcard_tips, simInfo.getmDisplayName());
                break;
            case "msg_card":
                nlg = appContext.getString(R.string.setting_sim_simcard_tips, simInfo.getmDisplayName());
                break;
            default:
                return nlg;
        }
        return nlg;
    }

    /**
     * Routes the id to the setter for the card type. A null or unknown type falls back to the data
     * setter, so setDefaultCard(null, 5) calls setDataSubId(5).
     */
    private void setDefaultCard(String mCardType, int mCardSubId) {
        LogUtils2.i("AbsSettingHandler", "subid: " + mCardSubId + "; cardtype: " + mCardType);
        switch (mCardType == null ? "" : mCardType) {
            case "data_card":
                setDataSubId(mCardSubId);
                break;
            case "phone_card":
                setVoiceCallSubId(mCardSubId);
                break;
            case "msg_card":
                setSmsSubId(mCardSubId);
                break;
            default:
                setDataSubId(mCardSubId);
                break;
        }
    }

    //设置数据卡id
    private boolean setDataSubId(int subId) {
        // Data is the one default written through FtTelephony rather than a Settings.Global key.
        // Any exception is logged and gives false.
        try {
            ftTelephony = FtTelephonyAdapter.getFtTelephony(appContext.getApplicationContext());
            ftTelephony.setDataSub(subId);
            return true;
        } catch (Exception e) {
            LogUtils2.e("AbsSettingHandler", "", e);
            return false;
        }
    }

    //获取数据卡id
    private int getDataSimId() {
        // Reads the data default from Settings.Global "multi_sim_data_call"; a missing key or a
        // failed read gives -1, which the data loop treats as an unknown current value.
        int simid = -1;
        try {
            simid = Settings.Global.getInt(appContext.getContentResolver(), "multi_sim_data_call", -1);
        } catch (Exception e) {
            LogUtils2.e("AbsSettingHandler", "", e);
        }
        return simid;
    }

    //设置短信卡id
    private boolean setSmsSubId(int subId) {
        try {
            // Writes the same key that getSmsSimId reads, so the next read sees this value. A
            // failure is logged and gives false.
            Settings.Global.putInt(appContext.getContentResolver(), "vivo_multi_sim_sms", subId);
            return true;
        } catch (Exception e) {
            LogUtils2.e("AbsSettingHandler", "", e);
            return false;
        }
    }

    //获取短信卡id
    private int getSmsSimId() {
        // -1 when the key is missing or the read throws; the SMS loop then shows the all-default
        // error tip.
        int simid = -1;
        try {
            simid = Settings.Global.getInt(appContext.getContentResolver(), "vivo_multi_sim_sms", -1);
        } catch (Exception e) {
            LogUtils2.e("AbsSettingHandler", "", e);
        }
        return simid;
    }

    //设置电话卡id
    private boolean setVoiceCallSubId(int subId) {
        try {
            // Shares its key with getVoiceCallSimId; a failure is logged and gives false.
            Settings.Global.putInt(appContext.getContentResolver(), "vivo_multi_sim_voice_call", subId);
            return true;
        } catch (Exception e) {
            LogUtils2.e("AbsSettingHandler", "", e);
            return false;
        }
    }

    //获取电话卡id
    private int getVoiceCallSimId() {
        // -1 when the key is missing or the read throws; the voice-call loop then shows the
        // all-default error tip.
        int simid = -1;
        try {
            simid = Settings.Global.getInt(appContext.getContentResolver(), "vivo_multi_sim_voice_call", -1);
        } catch (Exception e) {
            LogUtils2.e("AbsSettingHandler", "", e);
        }
        return simid;
    }

    /**
     * Phone and SMS share the default-SIM screen, and data opens the mobile network screen. A null
     * or other card type opens nothing, though callers still set the change tip.
     */
    private void applyDefaultCard(String carrier2_card, String sessionId, String intent) {
        switch (carrier2_card == null ? "" : carrier2_card) {
            case "phone_card":
            case "msg_card":
                openDefaultSimSettings(sessionId, intent);
                break;
            case "data_card":
                openMobileNetworkSettings(sessionId, intent);
                break;
        }
    }

    private void openDefaultSimSettings(String sessionId, String intent) {
        // Launches the phone app's default-SIM screen in a new, cleared task. After the attempt it
        // hides the floating window and reports the pull event with the launch result.
        showSwitchCardPlaceholder();
        boolean isSuccess;
        Intent intentsettings = new Intent();
        intentsettings.setComponent(new ComponentName("com.android.phone",
                "com.android.phone.DefaultSimSettings"));
        intentsettings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentsettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentsettings.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intentsettings.addFlags(0x20000000);
        // The launch result only feeds the report; the user-facing tip is chosen by the caller.
        isSuccess = ActivityLauncher.startActivitySafely(appContext, intentsettings) ;
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
        DataReportUtil.getInstance().reportPullEvent("com.android.settings", "app",
                sessionId, "2", intent, isSuccess);
    }

    private void openMobileNetworkSettings(String sessionId, String intent) {
        Intent intentsettings = new Intent();
        // Notifies the agent before anything else, and adds the new-task flag only when
        // ActivityFlagUtil requires it. The SIM list is read again here: if it is null, the
        // no-card tip and a failure response are sent without launching, and control returns to
        // the caller, which goes on with its own tip.
        EventDispatcher.getInstance().notifyAgent(0);
        if (ActivityFlagUtil.needNewTask()) {
            intentsettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        List<SIMInfoCache.SIMInfo> mSimOptions1 = SIMInfoCache.getInstance(appContext).getInsertedSIMList();
         if (mSimOptions1 == null) {
            String nlg = appContext.getString(R.string.setting_default_card_error_tips_three);
            EventDispatcher.getInstance().requestDisplay(nlg);
            EventDispatcher.getInstance().onResponseForFailure("failure");
            return;
        }
        intentsettings.setComponent(new ComponentName("com.android.phone",
                "com.android.phone.MobileNetworkSettings"));
        boolean isSuccess;
        isSuccess = ActivityLauncher.startActivitySafely(appContext, intentsettings) ;
        // Same cleanup and reporting as the default-SIM screen, with the launch result passed to
        // the report.
        MinFloatDisappearEngine.getInstance().disappearMinFloatWindow(0, false);
        DataReportUtil.getInstance().reportPullEvent("com.android.settings", "app",
                sessionId, "2", intent, isSuccess);
    }
}
