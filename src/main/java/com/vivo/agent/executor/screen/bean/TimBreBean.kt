/*
 * Holds what VcnUtil parses from its JSON config: a code, a message and the Vcn entries.
 */
package com.vivo.agent.executor.screen.bean

data class TimBreBean(
    val code: Int,
    val msg: String,
    val vcn_list: ArrayList<Vcn>
)
