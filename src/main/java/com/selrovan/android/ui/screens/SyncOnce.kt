/*
 * Runs one sync round and writes its outcome into screen state held by the caller.
 */
package com.selrovan.android.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.data.BackupClient
import com.selrovan.android.data.SyncAccountStore
import com.selrovan.android.data.SyncHistory
import com.selrovan.android.data.SyncRunner

import kotlinx.coroutines.CoroutineScope

/**
 * Every argument except context, vm and scope is a state holder that this function overwrites, and
 * vm supplies only the repository handed to SyncRunner.
 */
internal suspend fun syncOnce(
    context: Context,
    vm: AppViewModel,
    busy: MutableState<Boolean>,
    lastAt: MutableState<Long>,
    conflicts: MutableState<List<SyncHistory.Conflict>>,
    status: MutableState<String>,
    scope: CoroutineScope,
    remotes: MutableState<List<BackupClient.Remote>?>,
    backupMsg: MutableState<String>,
) {
    // also clears busy right after the runner returns, before fold picks a branch, so the busy
    // flag drops on both success and failure; failure only replaces the status text.
    SyncRunner.syncOnce(context, vm.repository()).also { busy.value = false }.fold(
        onSuccess = {
            lastAt.value = SyncAccountStore.lastSyncAt(context)
            refreshConflicts(context, conflicts)
            // Report how many records this round added, updated and deleted.
            status.value = "已同步：新增 ${it.stats.added} · 更新 ${it.stats.updated} · 删除 ${it.stats.deleted}"
            // Reload the backup list after a successful sync.
            loadRemotes(context, scope, remotes, backupMsg)
        },
        onFailure = { status.value = "同步失败：${failText(it)}" },
    )
}
