/*
 * Maps a list index to a content type by applying contentType to the overview at that index.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.domain.ExamsLogic

private class ExamItemsContentTypeAtIndex(
    private val contentType: (ExamsLogic.ExamOverview) -> Any?,
    private val items: List<ExamsLogic.ExamOverview>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
