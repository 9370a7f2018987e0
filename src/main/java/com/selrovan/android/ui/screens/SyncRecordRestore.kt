/*
 * Runs one restore attempt and keeps both the stored history and the on-screen conflict list in
 * step with the result.
 */
package com.selrovan.android.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.data.SyncAccountStore
import com.selrovan.android.data.SyncHistory
import com.selrovan.android.data.SyncMerge

/** 把这条记录所在大类的本地数据改回记录里的那一版，成功后从记录列表中移除。 */
internal suspend fun restoreConflict(
    vm: AppViewModel,
    conflict: SyncHistory.Conflict,
    ctx: Context,
    conflicts: MutableState<List<SyncHistory.Conflict>>,
) {
    // Any exception from SyncMerge.restore becomes false, so a throwing restore takes the same
    // failure branch as one that returns false.
    val ok = runCatching { SyncMerge.restore(vm.repository(), conflict) }.getOrDefault(false)
    if (ok) {
        vm.notify("已改回「${conflict.kindLabel}」里那一版，下次同步会上传")
        // Removal is by identity (!==), so only this exact object is dropped even if another
        // record equals it; the shortened list is saved before refreshConflicts is called.
        val next = conflicts.value.filter { it !== conflict }
        SyncAccountStore.setHistory(ctx, next)
        refreshConflicts(ctx, conflicts)
    } else {
        vm.notify("这条记录解不出来（可能是旧版本的数据），没能还原")
    }
}
