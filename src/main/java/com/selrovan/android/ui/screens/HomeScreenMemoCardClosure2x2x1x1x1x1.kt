package com.selrovan.android.ui.screens

import com.selrovan.android.domain.MemosLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.MemoItem

internal class HomeScreenMemoCardClosure2x2x1x1x1x1(
    private val m: MemoItem
) : suspend (AppData) -> AppData {
    override suspend fun invoke(data: AppData): AppData =
        data.copy(memos = MemosLogic.remove(data.memos, m.id))
}
