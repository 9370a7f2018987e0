/*
 * Content-type function that ignores its overview and returns null, so every item shares one type.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.domain.ExamsLogic

private object ExamItemsNullContentType : (ExamsLogic.ExamOverview) -> Nothing? {
    override fun invoke(item: ExamsLogic.ExamOverview): Nothing? = null
}
