package com.vivo.agent.newexecution.model

/**
 * The view a step acts on, found by viewId, text or desc (and className when given).
 * simulateType: "CLICK", "CLICK_ITEM" (the entry "number" of the found views), "SELECT" (asks
 * which one when several are found), "INPUT"/"INPUT_SEARCH" (types the payload slot inputSlot),
 * "READ" (its text). checkSlot: a payload slot that must be set; errText: said when it fails.
 */
data class AccessibilityNode(
    val viewId: String?,
    val text: String?,
    val desc: String?,
    val className: String?,
    var simulateType: String?,
    val inputSlot: String?,
    var checkSlot: String?,
    val errText: String?
)
