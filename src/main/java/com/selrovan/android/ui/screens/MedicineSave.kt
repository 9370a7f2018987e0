/*
 * A suspending AppData-to-AppData transform that rebuilds only the medicines list and keeps every
 * other field through copy.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.domain.MedicinesLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.MedicineItem

// 保存药品：current 为空时新增，否则按 current 的 id 更新。
internal class MedicineSave(
    private val current: MedicineItem?,
    private val item: MedicineItem,
) : suspend (AppData) -> AppData {
    /**
     * The branch is chosen from current. When current is null, item is added through
     * MedicinesLogic.add. Otherwise MedicinesLogic.update is called with current.id and item.
     */
    override suspend fun invoke(data: AppData): AppData =
        data.copy(
            medicines = if (current == null) MedicinesLogic.add(data.medicines, item)
            else MedicinesLogic.update(data.medicines, current.id, item)
        )
}
