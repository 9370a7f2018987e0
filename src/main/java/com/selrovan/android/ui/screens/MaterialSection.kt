/*
 * Wraps the material list in a section card whose title shows the material count, and passes the
 * list, showAddMaterial, today and editing unchanged to MaterialListColumn.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.selrovan.android.domain.model.MaterialItem
import com.selrovan.android.ui.components.SectionCard

internal class MaterialSection(
    private val materials: List<MaterialItem>,
    private val showAddMaterial: MutableState<Boolean>,
    private val today: String,
    private val editing: MutableState<MaterialItem?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            SectionCard(
                title = "资料（${materials.size}）",
                content = { MaterialListColumn(materials, showAddMaterial, today, editing).invoke(this) },
            )
        }
    }
}
