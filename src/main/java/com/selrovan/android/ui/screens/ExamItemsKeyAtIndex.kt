/*
 * Maps a list index to a key by applying key to the overview at that index.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.domain.ExamsLogic

private class ExamItemsKeyAtIndex(
    private val key: (ExamsLogic.ExamOverview) -> Any,
    private val items: List<ExamsLogic.ExamOverview>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
