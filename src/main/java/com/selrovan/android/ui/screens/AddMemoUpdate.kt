/*
 * A suspend AppData transform: returns a copy whose memos are MemosLogic.add applied to the old
 * list and the stored content.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.domain.MemosLogic
import com.selrovan.android.domain.model.AppData

internal class AddMemoUpdate(
    private val content: String
) : suspend (AppData) -> AppData {
    override suspend fun invoke(data: AppData): AppData =
        data.copy(memos = MemosLogic.add(data.memos, content))
}
