package com.vivo.agent.report;

import java.util.HashMap;
import java.util.Map;

/**
 * Slots sent with the next recognition request.
 * {@link CardParams}: the context of a card that waits for the user's answer (the command it
 * belongs to, the app, the confirm and cancel words, the list shown), so the answer is understood
 * as an answer to that card. {@link ReportBuilder}: the request's own report slots.
 */
public class ReportParams {

    public static class CardParams {
        public static final String CARD_TYPE_SELECT = "select";
        public static final String CARD_TYPE_SIMPLE = "simple";
        public static final String CARD_TYPE_LIST = "list";
        public static final String CARD_TYPE_SELECTION = "selection";

        /** A confirm/cancel card of the command intent for the app packageName. */
        public static Map<String, String> buildCard(String intent, String packageName, String appName,
                                                    int executeType, String confirm, String cancel) {
            return build(CARD_TYPE_SELECT, intent, packageName, appName, executeType, confirm, cancel);
        }

        /** A card that only keeps the command's context (its items are added by the caller). */
        public static Map<String, String> buildSimpleCard(String intent, String packageName, String appName,
                                                          int executeType, String confirm, String cancel) {
            return build(CARD_TYPE_SIMPLE, intent, packageName, appName, executeType, confirm, cancel);
        }

        /** A list card (the user names or numbers an item). */
        public static Map<String, String> buildListCard(String intent, String packageName, String appName,
                                                        int executeType, String confirm, String cancel) {
            return build(CARD_TYPE_LIST, intent, packageName, appName, executeType, confirm, cancel);
        }

        /** A list card with its list type. */
        public static Map<String, String> buildCardWithListType(String intent, String packageName, String appName,
                                                                int executeType, String confirm, String cancel,
                                                                int listType) {
            Map<String, String> slot = build(CARD_TYPE_LIST, intent, packageName, appName, executeType, confirm, cancel);
            slot.put("list_type", String.valueOf(listType));
            return slot;
        }

        /** A choice between the confirm and the other word, with its list type and count of choices. */
        public static Map<String, String> buildSelectionCard(String intent, String packageName, String appName,
                                                             int executeType, String confirm, String cancel,
                                                             int listType, int listLen) {
            Map<String, String> slot = build(CARD_TYPE_SELECTION, intent, packageName, appName, executeType, confirm,
                    cancel);
            slot.put("list_type", String.valueOf(listType));
            slot.put("listlen", String.valueOf(listLen));
            return slot;
        }

        private static Map<String, String> build(String cardType, String intent, String packageName, String appName,
                                                 int executeType, String confirm, String cancel) {
            Map<String, String> slot = new HashMap<>();
            slot.put("card_type", cardType);
            slot.put("intent", intent == null ? "" : intent);
            slot.put("package", packageName == null ? "" : packageName);
            slot.put("app_name", appName == null ? "" : appName);
            slot.put("execute_type", String.valueOf(executeType));
            slot.put("confirm", confirm == null ? "" : confirm);
            slot.put("cancel", cancel == null ? "" : cancel);
            return slot;
        }
    }

    public static class ReportBuilder {
        private final Map<String, String> slot = new HashMap<>();

        /** "1" when the request comes from speech. */
        public ReportBuilder setAsr(String asr) {
            slot.put("asr", asr);
            return this;
        }

        public ReportBuilder setType(String type) {
            slot.put("type", type);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(slot);
        }
    }
}
