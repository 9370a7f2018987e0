/*
 * Renders materials inside a column supplied by the caller. An empty list shows a guide whose
 * action sets showAddMaterial to true. Otherwise each item becomes a MaterialRow, with dividers
 * between rows, and tapping a row writes that item into the shared editing state. The today string
 * goes to every row unchanged.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selrovan.android.domain.model.MaterialItem
import com.selrovan.android.ui.components.EmptyGuide
import com.selrovan.android.ui.components.RetroDivider

internal class MaterialListColumn(
    private val materials: List<MaterialItem>,
    private val showAddMaterial: MutableState<Boolean>,
    private val today: String,
    private val editing: MutableState<MaterialItem?>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        if (materials.isEmpty()) {
            // With no keys, remember builds this lambda once and keeps the showAddMaterial
            // reference from the first composition.
            val onAdd: () -> Unit = remember { { showAddMaterial.value = true } }
            EmptyGuide(
                title = "这个位置还没有资料",
                action = "＋ 添加第一份资料",
                onAction = onAdd,
            )
        } else {
            materials.forEachIndexed { index, item ->
                if (index > 0) RetroDivider(Modifier.padding(vertical = 3.dp))
                // Keyed on the item, so a changed item gets a fresh lambda instead of a stale one.
                val onClick: () -> Unit = remember(item) { { editing.value = item } }
                MaterialRow(item = item, today = today, onClick = onClick)
            }
        }
    }
}
