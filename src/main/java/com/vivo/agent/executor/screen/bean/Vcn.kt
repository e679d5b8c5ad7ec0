/*
 * One entry of the config list; VcnUtil matches vcn_id and returns vcn_name.
 */
package com.vivo.agent.executor.screen.bean

data class Vcn(
    val icon_url: String,
    val isRecommend: Boolean,
    val type: Int,
    val vcn_id: String,
    val vcn_name: String
)
