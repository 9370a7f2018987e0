/*
 * Loads the cloud backup list for a session into remotes; any thrown failure is reported through
 * backupMsg instead.
 */
package com.selrovan.android.ui.screens

import androidx.compose.runtime.MutableState

import com.selrovan.android.data.BackupClient

/** 把云端备份列表刷到 remotes。 */
private suspend fun loadRemotes(
    session: Pair<String, String>,
    remotes: MutableState<List<BackupClient.Remote>>,
    backupMsg: MutableState<String>,
) {
    runCatching { BackupClient.list(session.first, session.second) }
        .onSuccess { remotes.value = it }
        .onFailure {
            // Clearing the list keeps an earlier result from staying on screen after a failed
            // load.
            remotes.value = emptyList()
            backupMsg.value = "读不到云端备份：" + failText(it)
        }
}
