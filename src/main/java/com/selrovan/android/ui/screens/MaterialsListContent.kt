package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.model.AppData

/**
 * Lazy list content of the materials screen, bound to the values it captures.
 *
 * The states are star-projected, so this class can pass them on but cannot assign their values
 * itself.
 */
class MaterialsListContent(
    val folderNodes: List<*>,
    val path: String,
    val materials: List<*>,
    val showAddFolder: MutableState<*>,
    val showAddMaterial: MutableState<*>,
    val currentFolder: MutableState<*>,
    val data: AppData,
    val vm: AppViewModel,
    val today: String,
    val editing: MutableState<*>,
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        // Arguments must follow materialsListContent's parameter order with the scope last;
        // swapping the two texts or any two states would still compile.
        materialsListContent(folderNodes, path, materials, showAddFolder, showAddMaterial, currentFolder, data, vm, today, editing, scope)
    }
}
