/*
 * Builds an AppData update that records one dose of a sick item for today and takes each listed
 * medicine's per-time amount from stock.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.domain.MedicinesLogic
import com.selrovan.android.domain.SickLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.SickItem

internal class SickCheckIn(
    private val today: String,
    private val item: SickItem,
) : suspend (AppData) -> AppData {
    override suspend fun invoke(data: AppData): AppData {
        val sickList = data.settings.sickList
        var medicines = data.medicines
        // The item is looked up again by id in the data given to invoke; if it is not there, data
        // is returned unchanged.
        val sick = sickList.find { it.id == item.id } ?: return data
        if (SickLogic.doseCountOn(sick, today) >= sick.schedule.size) return data  // all doses done
        // consume per-time medicines through candidates
        for (sm in sick.medicines) {
            // A medicine that is missing from stock or has no candidate box is skipped, and the
            // dose is still logged.
            val m = medicines.find { it.id == sm.id } ?: continue
            val cand = MedicinesLogic.useCandidates(m, sm.perTime, today).firstOrNull() ?: continue
            medicines = medicines.map {
                if (it.id == m.id) MedicinesLogic.consumeFromBox(m, cand.id, sm.perTime).med else it
            }
        }
        val newList = sickList.map { if (it.id == sick.id) SickLogic.logDose(it, today) else it }
        return data.copy(settings = data.settings.copy(sickList = newList), medicines = medicines)
    }
}
