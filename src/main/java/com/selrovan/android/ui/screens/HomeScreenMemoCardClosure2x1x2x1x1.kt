package com.selrovan.android.ui.screens

import com.selrovan.android.domain.MemosLogic
import com.selrovan.android.domain.model.AppData

internal class HomeScreenMemoCardClosure2x1x2x1x1(
    private val c: String
) : suspend (AppData) -> AppData {
    override suspend fun invoke(data: AppData): AppData =
        data.copy(memos = MemosLogic.add(data.memos, c))
}
