/*
 * Draws one medicine row through MedicineRow, passing the view model, the item and today's date
 * string, and routes the row's edit action into a state shared with the caller.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.model.MedicineItem

// medicine item content：一行药品，"编辑" 打开编辑弹层。
internal class MedicineRowItem(
    private val vm: AppViewModel,
    private val m: MedicineItem,
    private val today: String,
    private val editingState: MutableState<MedicineItem?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Tapping edit stores this row's item m in editingState, and whatever reads that state
        // sees which medicine to edit.
        MedicineRow(vm, m, today, onEdit = { editingState.value = m })
    }
}
