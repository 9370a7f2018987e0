/*
 * Sets one string key in the sync DataStore, run as a runBlocking block so callers need not
 * suspend.
 */
package com.selrovan.android.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope

/** 把字符串值写入 [syncStore] 的指定键。 */
internal class SyncStringWriter(
    private val context: Context,
    private val key: Preferences.Key<String>,
    private val v: String,
) : suspend (CoroutineScope) -> Preferences {
    /**
     * Overwrites any existing value for key; an empty v is stored as it is, not removed.
     */
    override suspend fun invoke(scope: CoroutineScope): Preferences =
        context.syncStore.edit { it[key] = v }
}
