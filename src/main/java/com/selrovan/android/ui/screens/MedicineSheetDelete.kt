/*
 * Builds an update step that takes the app data and returns a copy without the medicine whose id
 * matches this row's medicine.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.domain.MedicinesLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.MedicineItem

internal class MedicineSheetDelete(
    private val m: MedicineItem,
) : suspend (AppData) -> AppData {
    override suspend fun invoke(data: AppData): AppData =
        data.copy(medicines = MedicinesLogic.remove(data.medicines, m.id))
}
