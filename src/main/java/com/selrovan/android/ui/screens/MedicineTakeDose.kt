package com.selrovan.android.ui.screens

import com.selrovan.android.domain.MedicinesLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.MedicineItem

// 核销按钮：有可用药盒时从第一个 candidate 扣除一次用量，否则数据不变
internal class MedicineTakeDose(
    private val med: MedicineItem,
    private val perTime: Int,
    private val today: String
) : suspend (AppData) -> AppData {
    override suspend fun invoke(appData: AppData): AppData {
        // The stored medicine, not the row's copy: a quick second tap deducts from the first one's result.
        val current = appData.medicines.find { it.id == med.id } ?: return appData
        val candidates = MedicinesLogic.useCandidates(current, perTime, today)
        return if (candidates.isNotEmpty()) {
            val r = MedicinesLogic.consumeFromBox(current, candidates.first().id, perTime)
            appData.copy(medicines = appData.medicines.map { m -> if (m.id == r.med.id) r.med else m })
        } else {
            appData
        }
    }
}
