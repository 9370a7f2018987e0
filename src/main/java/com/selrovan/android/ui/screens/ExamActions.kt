package com.selrovan.android.ui.screens

import com.selrovan.android.domain.ExamsLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.ExamItem

/** The exam page's changes to the data, each one step of vm.update. */
internal object ExamActions {
    // An edit keeps the exam's id and review fields; an unknown id adds a new exam.
    fun saveExam(d: AppData, existingId: String?, subject: String, date: String, reviewLead: Int): AppData {
        val old = d.exams.firstOrNull { it.id == existingId }
        val exam = (old ?: ExamItem()).copy(subject = subject, date = date, reviewLead = reviewLead)
        return d.copy(exams = if (old == null) ExamsLogic.add(d.exams, exam) else ExamsLogic.update(d.exams, old.id, exam))
    }

    fun generateReviewTasks(d: AppData, ov: ExamsLogic.ExamOverview, today: String): AppData = addReviewTasks(ov, today, d)

    fun deleteExam(d: AppData, ov: ExamsLogic.ExamOverview): AppData = removeReviewTasks(ov, d)
}
