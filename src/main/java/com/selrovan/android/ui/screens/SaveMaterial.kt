package com.selrovan.android.ui.screens

import com.selrovan.android.domain.MaterialsLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.MaterialItem

internal fun saveMaterial(
    data: AppData,
    item: MaterialItem,
    editing: MaterialItem?,
): AppData =
    // Nothing being edited means a new material; otherwise replace the edited one. The caller
    // passes the edited material itself, read before the deferred update runs.
    if (editing == null) {
        data.copy(materials = MaterialsLogic.addMaterial(data.materials, item))
    } else {
        // Matching uses item.id, not editing, so the saved item must keep the edited
        // material's id.
        data.copy(materials = MaterialsLogic.updateMaterial(data.materials, item.id, item))
    }
