/*
 * Stores one cursor value in the sync DataStore, running as the block passed to runBlocking.
 */
package com.selrovan.android.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope

/** 把同步游标写入 [syncStore]。 */
internal class SyncSinceWriter(
    private val context: Context,
    private val v: Long,
) : suspend (CoroutineScope) -> Preferences {
    /**
     * Ignores the scope and returns the preferences snapshot that edit produced after the write.
     */
    override suspend fun invoke(scope: CoroutineScope): Preferences =
        context.syncStore.edit { it[SyncAccountStore.KEY_SINCE] = v }
}
