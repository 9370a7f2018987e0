/*
 * Builds an AppData update that passes the item and today to SickLogic.addSick and leaves every
 * other field unchanged.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.domain.SickLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.SickItem

internal class SickAdd(
    private val item: SickItem,
    private val today: String,
) : suspend (AppData) -> AppData {
    override suspend fun invoke(data: AppData): AppData =
        data.copy(settings = data.settings.copy(sickList = SickLogic.addSick(data.settings.sickList, item, today)))
}
