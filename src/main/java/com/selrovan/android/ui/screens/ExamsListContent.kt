/*
 * Serves as the content lambda of a lazy list. Invoking it with a LazyListScope adds up to three
 * items in a fixed order: a hero card for an exam dated today, an add-exam guide when the overview
 * list is empty, and a header that counts data.exams.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.ExamsLogic
import com.selrovan.android.domain.model.AppData

class ExamsListContent(
    private val list: List<ExamsLogic.ExamOverview>,
    private val showAdd: MutableState<Boolean>,
    private val data: AppData,
    private val model: AppViewModel,
    private val today: String,
    private val showAddTwo: MutableState<Boolean>
) : (LazyListScope) -> Unit {

    override fun invoke(
        scope: LazyListScope
    ) {
        // Exam scheduled for today, if any
        val nearest = list.firstOrNull { it.exam.date == today }
        run {
            if (nearest != null) {
                scope.item {
                    with(NearestExamItem(nearest)) { Content() }
                }
            }
        }

        run {
            if (list.isEmpty()) {
                scope.item {
                    with(AddExamItem(showAdd)) { Content() }
                }
            }
        }

        run {
            if (data.exams.isNotEmpty()) {
                scope.item {
                    with(AllExamsHeader(data)) { Content() }
                }
            }
        }
    }
}
