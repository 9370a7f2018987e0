/*
 * Keeps the notice configuration as JSON, an authorization flag and a capped activity log in one
 * Preferences DataStore. Reads and edits of the configuration and the log go through that single
 * store, and any value that fails to decode falls back to a default or an empty list.
 */
package com.selrovan.android.notice

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

// 家长配置 + 授权态。一个 Preferences DataStore 存 NoticeConfig(JSON) + 授权标志，另存监听日志(JSON)。
internal val Context.noticeDataStore by preferencesDataStore(name = "notice")

object NoticeSettings {
    val KEY_CONFIG = stringPreferencesKey("config")
    val KEY_AUTHORIZED = booleanPreferencesKey("authorized")
    private val KEY_LOG = stringPreferencesKey("log")
    private const val LOG_MAX = 200
    // Stored JSON with fields the current classes lack still decodes.
    val JSON = Json { ignoreUnknownKeys = true }
    private val LOG_SERIALIZER = ListSerializer(NoticeLogEntry.serializer())

    /** 当前配置；没存过或解析失败时用默认配置。 */
    suspend fun current(ctx: Context): NoticeConfig {
        // A missing key becomes an empty string; any decode failure yields NoticeConfig().
        val raw = ctx.noticeDataStore.data.first()[KEY_CONFIG].orEmpty()
        return runCatching { JSON.decodeFromString(NoticeConfig.serializer(), raw) }.getOrNull() ?: NoticeConfig()
    }

    suspend fun update(ctx: Context, patch: (NoticeConfig) -> NoticeConfig) {
        ctx.noticeDataStore.edit(NoticeConfigPatchWriter(patch))
    }

    /** 日志，新的在前。 */
    fun log(ctx: Context): Flow<List<NoticeLogEntry>> = ctx.noticeDataStore.data.map { prefs ->
        runCatching { JSON.decodeFromString(LOG_SERIALIZER, prefs[KEY_LOG].orEmpty()) }.getOrDefault(emptyList())
    }

    suspend fun appendLog(ctx: Context, entry: NoticeLogEntry) {
        // Reading and writing inside one edit keeps concurrent appends from overwriting each
        // other; an unreadable log restarts empty.
        ctx.noticeDataStore.edit { prefs ->
            val old = runCatching { JSON.decodeFromString(LOG_SERIALIZER, prefs[KEY_LOG].orEmpty()) }.getOrDefault(emptyList())
            // With 200 stored entries, prepending makes 201 and take keeps the newest 200.
            prefs[KEY_LOG] = JSON.encodeToString(LOG_SERIALIZER, (listOf(entry) + old).take(LOG_MAX))
        }
    }
}
