package com.selrovan.android.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.runBlocking

/** 同步账号持久化。独立 preferences 文件。 */
internal val Context.syncStore: DataStore<Preferences> by preferencesDataStore("selrovan_sync")

/**
 * Persists the sync account (base URL, username, token), the `since` cursor, the last sync
 * time and the conflict history in the sync DataStore.
 */
object SyncAccountStore {

    private val KEY_BASE = stringPreferencesKey("base_url")
    private val KEY_USER = stringPreferencesKey("username")
    private val KEY_TOKEN = stringPreferencesKey("token")
    internal val KEY_SINCE = longPreferencesKey("since")
    private val KEY_LAST_AT = longPreferencesKey("last_sync_at")

    /** Default server base: empty, i.e. no server set. */
    const val DEFAULT_BASE = ""

    fun baseUrl(context: Context): String = read(context, KEY_BASE) ?: DEFAULT_BASE
    fun setBaseUrl(context: Context, v: String) = write(context, KEY_BASE, v.trim())

    fun username(context: Context): String = read(context, KEY_USER) ?: ""
    fun setUsername(context: Context, v: String) = write(context, KEY_USER, v.trim())

    fun token(context: Context): String = read(context, KEY_TOKEN) ?: ""
    fun setToken(context: Context, v: String) = write(context, KEY_TOKEN, v.trim())

    fun since(context: Context): Long = readLong(context, KEY_SINCE)
    fun setSince(context: Context, v: Long) = runCatching {
        runBlocking(block = SyncSinceWriter(context, v))
    }

    fun lastSyncAt(context: Context): Long = readLong(context, KEY_LAST_AT)
    fun setLastSyncAt(context: Context, v: Long) = runCatching {
        runBlocking { context.syncStore.edit { it[KEY_LAST_AT] = v } }
    }

    fun loggedIn(context: Context): Boolean = token(context).isNotBlank()

    // The conflict history is stored as a newline-joined string of tab-separated rows; tabs and
    // line breaks in the local body are replaced by spaces so every row stays on one line.
    private val KEY_HISTORY = stringPreferencesKey("conflict_history")

    fun history(context: Context): List<SyncHistory.Conflict> {
        val raw = read(context, KEY_HISTORY) ?: ""
        return raw.lineSequence().filter { it.isNotBlank() }.mapNotNull { decodeLine(it) }.toList()
    }

    fun setHistory(context: Context, list: List<SyncHistory.Conflict>) {
        val raw = list.joinToString("\n") { encodeLine(it) }
        write(context, KEY_HISTORY, raw)
    }

    /** Merges fresh conflicts into the persisted history; does nothing when there are none. */
    fun pushConflicts(context: Context, fresh: List<SyncHistory.Conflict>) {
        if (fresh.isEmpty()) return
        setHistory(context, SyncHistory.merge(history(context), fresh))
    }

    /** Clears the persisted conflict history. */
    fun clearHistory(context: Context) = write(context, KEY_HISTORY, "")

    private fun encodeLine(c: SyncHistory.Conflict): String =
        listOf(c.kind, c.id, c.localAt.toString(), c.remoteAt.toString(), c.at.toString(), c.localBody.replace('\n', ' ').replace('\r', ' ').replace('\t', ' '))
            .joinToString("\t")

    private fun decodeLine(line: String): SyncHistory.Conflict? {
        val p = line.split('\t')
        if (p.size < 6) return null
        return SyncHistory.Conflict(
            p[0], p[1],
            p[2].toLongOrNull() ?: return null,
            p[3].toLongOrNull() ?: return null,
            p.subList(5, p.size).joinToString("\t"),
            p[4].toLongOrNull() ?: return null,
        )
    }

    /** Signs out: removes the token, the username and the `since` cursor. */
    fun logout(context: Context) {
        runCatching {
            runBlocking {
                context.syncStore.edit {
                    it.remove(KEY_TOKEN)
                    it.remove(KEY_USER)
                    it.remove(KEY_SINCE)
                }
            }
        }
    }

    private fun read(context: Context, key: Preferences.Key<String>): String? = runCatching {
        runBlocking { context.syncStore.data.firstOrNull()?.get(key) }
    }.getOrNull()

    private fun readLong(context: Context, key: Preferences.Key<Long>): Long = runCatching {
        runBlocking { context.syncStore.data.firstOrNull()?.get(key) }
    }.getOrNull() ?: 0L

    private fun write(context: Context, key: Preferences.Key<String>, v: String) {
        runCatching {
            runBlocking(block = SyncStringWriter(context, key, v))
        }
    }
}
