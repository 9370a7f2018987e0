/*
 * A suspend AppData transform that empties the trash and copies every other field unchanged.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.domain.model.AppData

internal class TrashClearAll : suspend (AppData) -> AppData {
    override suspend fun invoke(data: AppData): AppData = data.copy(trash = emptyList())
}
