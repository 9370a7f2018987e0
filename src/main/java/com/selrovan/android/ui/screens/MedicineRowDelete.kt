/*
 * Wraps this row's medicine in a suspend update that takes the app data and returns a copy whose
 * medicine list goes through MedicinesLogic.remove with the medicine's id.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.domain.MedicinesLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.MedicineItem

// 删除按钮：把指定药品从列表移除
internal class MedicineRowDelete(
    private val med: MedicineItem
) : suspend (AppData) -> AppData {
    /**
     * Only the medicines list is replaced, and every other AppData field carries over through
     * copy.
     */
    override suspend fun invoke(appData: AppData): AppData =
        appData.copy(medicines = MedicinesLogic.remove(appData.medicines, med.id))
}
