/*
 * Builds an AppData update that marks a sick item recovered: SickLogic.recover splits the list,
 * its entry is appended to the archive and the rest becomes the new list.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.domain.SickLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.SickItem

internal class SickRecover(
    private val item: SickItem,
    private val today: String,
) : suspend (AppData) -> AppData {
    override suspend fun invoke(data: AppData): AppData {
        val r = SickLogic.recover(data.settings.sickList, item.id, today)
        return data.copy(settings = data.settings.copy(
            sickArchive = data.settings.sickArchive + r.entry, sickList = r.rest,
        ))
    }
}
