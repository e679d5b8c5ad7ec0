/*
 * Stores and reads string values by key in the common key-value table behind
 * DatabaseProvider.COMMON_KEY_VALUE_URI. readBean maps one cursor row to a CommonKeyValueBean, and
 * findValueByKey queries one key and reads its first row. addOrUpdate looks the key up first, then
 * either inserts a new row or updates the value of the existing rows. Writes go through AbsModel's
 * add and update with the application context.
 */
package com.vivo.agent.model.command

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.vivo.agent.app.AgentApplication
import com.vivo.agent.base.util.IoUtils
import com.vivo.agent.content.database.DatabaseProvider
import com.vivo.agent.content.model.AbsModel
import com.vivo.agent.content.model.bean.CommonKeyValueBean
import com.vivo.agent.util.LogUtils

class CommonKeyValueModel : AbsModel() {
    private val tag: String = "CommonKeyValueModel"

    override fun extractData(context: Context?, cursor: Cursor?): Any {
        return readBean(context, cursor)
    }

    /**
     * Each column is read only if the cursor has it. A missing column or a null cursor leaves that
     * bean field at its default, so an empty bean is returned instead of an error.
     */
    fun readBean(context: Context?, cursor: Cursor?): CommonKeyValueBean {
        val bean = CommonKeyValueBean()
        if (cursor != null) {
            var index = cursor.getColumnIndex("_id")
            if (index >= 0) {
                bean.id = cursor.getInt(index)
            }
        }

        if (cursor != null) {
            var index = cursor.getColumnIndex("data_key")
            if (index >= 0) {
                bean.key = cursor.getString(index)
            }
        }

        if (cursor != null) {
            var index = cursor.getColumnIndex("value")
            if (index >= 0) {
                bean.value = cursor.getString(index)
            }
        }

        return bean
    }

    private fun updateValueByKey(
        key: String,
        value: String
    ) {
        val context = AgentApplication.getContext()
        val values = ContentValues()
        values.put("value", value)
        // Matches rows by data_key and changes only their value column.
        val count = update(
            context,
            DatabaseProvider.COMMON_KEY_VALUE_URI,
            values,
            "data_key = ?",
            arrayOf(key)
        )
        LogUtils.i(tag, "updateValueByKey count:" + count + " key:" + key)
    }

    fun findValueByKey(key: String): CommonKeyValueBean? {
        var keyValueBean: CommonKeyValueBean? = null
        var cursor: Cursor? = null

        try {
            val context = AgentApplication.getContext()
            val contentResolver = context.getContentResolver()
            cursor = contentResolver.query(
                DatabaseProvider.COMMON_KEY_VALUE_URI, null,
                "data_key = ?", arrayOf(key),
                null
            )
            // Only the first matching row is read; no rows, a closed cursor or a null cursor leave
            // the result null.
            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                keyValueBean = readBean(context, cursor)
            }
        } catch (e: Exception) {
            LogUtils.d(tag, "findValueByKey " + e.message, e)
        } finally {
            IoUtils.closeQuietly(cursor)
        }
        return keyValueBean
    }

    fun addValueByKey(key: String, value: String) {
        val context = AgentApplication.getContext()
        val values = ContentValues()
        values.put("data_key", key)
        values.put("value", value)
        val count = add(
            context,
            DatabaseProvider.COMMON_KEY_VALUE_URI,
            arrayOf(values)
        )
        LogUtils.v(
            tag, "addCommonKeyValueBean count: " + count + " key:" + key
        )
    }

    fun addOrUpdate(key: String, value: String) {
        LogUtils.d(tag, "addOrUpdate key:$key")
        val keyValueBean = findValueByKey(key)
        // A null lookup, including one caused by a query failure, leads to an insert.
        if (keyValueBean == null) {
            addValueByKey(key, value)
        } else {
            updateValueByKey(key, value)
        }
    }
}
