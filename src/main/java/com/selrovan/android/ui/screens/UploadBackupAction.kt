/*
 * Uploads the view model's JSON export as a new cloud backup and clears the busy flag on either
 * outcome. It then writes the result into backupMsg, refreshing the remote list only on success.
 */
package com.selrovan.android.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.data.BackupClient
import kotlinx.coroutines.CoroutineScope

/**
 * 「本地上传云端」：把当前本地整个数据集合存为云端一条备份，成功后刷新历史列表。
 */
suspend fun uploadBackupToCloud(
    model: AppViewModel,
    session: Pair<String, String>,
    busy: MutableState<Boolean>,
    backupMsg: MutableState<String>,
    context: Context,
    scope: CoroutineScope,
    remotes: MutableState<List<BackupClient.Remote>?>,
) {
    val (url, token) = session
    // Export and upload share one runCatching, so an export error takes the same onFailure path.
    runCatching {
        val content = model.exportJson()
        BackupClient.upload(url, token, content)
    }.also { busy.value = false }.fold(
        onSuccess = { ts ->
            backupMsg.value = "已备份（${BackupClient.humanTime(ts)}）"
            model.notify("已备份到云端")
            loadRemotes(context, scope, remotes, backupMsg)
        },
        onFailure = { backupMsg.value = "备份失败：${failText(it)}" },
    )
}
