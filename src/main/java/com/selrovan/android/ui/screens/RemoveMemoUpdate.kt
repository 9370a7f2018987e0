/*
 * Builds an update step that returns a copy of the app data without the memo whose id matches the
 * given memo.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.domain.MemosLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.MemoItem

internal class RemoveMemoUpdate(
    private val memo: MemoItem
) : suspend (AppData) -> AppData {
    override suspend fun invoke(data: AppData): AppData =
        data.copy(memos = MemosLogic.remove(data.memos, memo.id))
}
