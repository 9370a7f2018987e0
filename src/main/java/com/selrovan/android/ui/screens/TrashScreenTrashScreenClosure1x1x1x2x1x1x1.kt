package com.selrovan.android.ui.screens

import com.selrovan.android.domain.model.AppData

internal class TrashScreenTrashScreenClosure1x1x1x2x1x1x1 : suspend (AppData) -> AppData {
    override suspend fun invoke(data: AppData): AppData = data.copy(trash = emptyList())
}
