/*
 * Returns an AppData copy whose materials are MaterialsLogic.removeMaterial's result for the given
 * item.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.domain.MaterialsLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.MaterialItem

/**
 * Only item.id is passed on, so removal goes by id alone.
 */
internal fun removeMaterial(data: AppData, item: MaterialItem): AppData =
    data.copy(materials = MaterialsLogic.removeMaterial(data.materials, item.id))
