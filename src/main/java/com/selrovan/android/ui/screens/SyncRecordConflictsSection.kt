/*
 * Shows the overwritten-versions part of the sync record screen: an empty hint when the conflict
 * state is empty, otherwise the conflicts SyncHistory.recent picks with a limit of 20. Each row's
 * restore runs in the given scope, writes the old version back through the view model, then
 * reloads the conflicts and calls syncLifeData.
 */
package com.selrovan.android.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.data.SyncHistory
import com.selrovan.android.ui.components.EmptyHint
import com.selrovan.android.ui.components.TypeScale
import com.selrovan.android.ui.theme.Retro
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 同步记录页里的「被覆盖的记录」一段：两台设备同时改同一条时，
 * 新的一台会把旧一台的版本换掉。这里列出换掉前的旧版，
 * 也给个「改回我那版」的入口。
 */
@Composable
fun ColumnScope.SyncRecordConflictsSection(
    conflicts: MutableState<List<SyncHistory.Conflict>>,
    scope: CoroutineScope,
    model: AppViewModel,
    context: Context,
) {
    if (conflicts.value.isEmpty()) {
        EmptyHint(
            "还没有被覆盖的记录。\n" +
                "两台设备同时改同一条时，这里会列出被你覆盖前的那一版。"
        )
    } else {
        Text(
            "下面每一条都是「本地这份被云端更新的一版换掉了」。" +
                "点「改回我那版」会把它**当成一次新的修改**重新写回并上传（不是撤销云端那次改动）。",
            color = Retro.gray, fontSize = TypeScale.CAPTION,
            fontWeight = FontWeight.W600, lineHeight = 17.sp,
        )
        SyncHistory.recent(conflicts.value, 20).forEach { c ->
            ConflictRow(c) {
                scope.launch {
                    // When conflictAsRestorePayload returns null, the tap does nothing: no
                    // restore, no notice and no sync.
                    val (label, payload) = SyncHistory.conflictAsRestorePayload(c) ?: return@launch
                    val err = model.restoreFromBackup(payload)
                    // A null error means success. Only then is the conflict list reloaded from
                    // storage, the label shown and syncLifeData called.
                    if (err == null) {
                        conflicts.value = SyncHistory.conflicts(context)
                        model.notify(label)
                        model.syncLifeData()
                    } else {
                        // On failure the conflict list stays as it was, and the error text appears
                        // as an error notice.
                        model.notify("还原失败：$err", error = true)
                    }
                }
            }
        }
    }
}
