/*
 * Deletes one chosen cloud backup through BackupClient, clears the busy flag, then reloads the
 * remote list with loadRemotes whatever the delete's outcome.
 */
package com.selrovan.android.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.selrovan.android.data.BackupClient
import kotlinx.coroutines.CoroutineScope

/**
 * 「删除云端备份」：删掉选中的某一份云端备份，然后刷新列表。
 */
suspend fun deleteRemoteAction(
    session: Pair<String, String>, remote: BackupClient.Remote,
    busy: MutableState<Boolean>, context: Context, scope: CoroutineScope,
    remotes: MutableState<List<BackupClient.Remote>?>,
    backupMsg: MutableState<String>,
) {
    val (url, token) = session
    /* 删除失败时不提示，照样刷新列表。 */
    runCatching { BackupClient.delete(url, token, remote.ts) }
    // Busy is cleared before reloading, so a thrown delete still unlocks the screen.
    busy.value = false
    loadRemotes(context, scope, remotes, backupMsg)
}
