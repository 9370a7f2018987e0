/*
 * Shows a ghost-style clear button for the sync record list only while the shared conflicts state
 * has entries; a tap clears the stored history through SyncAccountStore, calls refreshConflicts on
 * the same state, then posts a notice through the view model.
 */
package com.selrovan.android.ui.screens

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.data.SyncAccountStore
import com.selrovan.android.data.SyncHistory
import com.selrovan.android.ui.components.RetroButton

internal class SyncRecordClearButton(
    private val ctx: Context,
    private val vm: AppViewModel,
    private val conflicts: MutableState<List<SyncHistory.Conflict>>,
) {
    @Composable
    fun invoke() {
        // If the list is empty after a click, the next recomposition drops the button, so it is
        // never shown with nothing to clear.
        if (conflicts.value.isNotEmpty()) {
            RetroButton(
                text = "清空",
                onClick = {
                    SyncAccountStore.clearHistory(ctx)
                    refreshConflicts(ctx, conflicts)
                    vm.notify("已清空同步记录")
                },
                ghost = true,
            )
        }
    }
}
