/*
 * Restores app data from a chosen cloud snapshot: it uploads an export of the current data as a
 * safety backup, then fetches the snapshot by its ts, imports it and refreshes conflicts.
 */
package com.selrovan.android.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.data.BackupClient
import com.selrovan.android.data.SyncHistory

/**
 * 从选中的云端快照恢复：
 * 先把当前数据存一份备份（安全网），再拉取这份快照导入。
 */
internal suspend fun restoreSnapshot(
    session: Pair<String, String>,
    model: AppViewModel,
    target: BackupClient.Remote,
    busy: MutableState<Boolean>,
    backupMsg: MutableState<String>,
    ctx: Context,
    conflicts: MutableState<List<SyncHistory.Conflict>>,
) {
    // 恢复前先存当前数据
    val safety = runCatching {
        // A failed safety upload does not stop the restore; it only drops the note about the
        // safety backup from the success message.
        val json = model.exportJson()
        BackupClient.upload(session.first, session.second, json)
    }
    val result = runCatching { BackupClient.fetch(session.first, session.second, target.ts) }
    // Cleared before the result is handled, so busy ends whether the fetch succeeded or failed.
    busy.value = false
    result.fold(
        onSuccess = { snap ->
            model.importJson(snap.json)
            backupMsg.value =
                "已从 ${BackupClient.humanTime(snap.ts)} 的快照恢复" +
                    (if (safety.isSuccess) "（恢复前已自动存一份当时的备份）" else "")
            model.notify("已从云端快照恢复")
            refreshConflicts(ctx, conflicts)
        },
        onFailure = { backupMsg.value = "恢复失败：" + failText(it) },
    )
}
