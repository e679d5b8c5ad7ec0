/*
 * Abstract base holding a record id and optional texts; only the id is public, and the texts are
 * readable just by subclasses.
 */
package com.vivo.agent.base.model

abstract class AnimeModel(
    private val recordId: Long,
    private val title: String?,
    private val summary: String?,
    private val detail: String?
) {
    fun getRecordId() = recordId
    protected fun getTitle() = title
    protected fun getSummary() = summary
    protected fun getDetail() = detail
}
