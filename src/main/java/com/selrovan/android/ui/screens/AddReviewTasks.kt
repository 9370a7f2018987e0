package com.selrovan.android.ui.screens

import com.selrovan.android.domain.ExamsLogic
import com.selrovan.android.domain.TodoLogic
import com.selrovan.android.domain.makeId
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.TodoItem
import java.time.Instant

fun addReviewTasks(
    overview: ExamsLogic.ExamOverview,
    today: String,
    data: AppData
): AppData {
    // An exam with no reviewLead of its own uses a lead of 7.
    val lead   = overview.exam.reviewLead ?: 7
    val dates  = ExamsLogic.reviewDateListFrom(overview.exam, today, lead)
    // All generated review todos share one group id so they can be removed together
    val groupId = makeId("g", Instant.now())
    val newTodos = dates.map { d ->
        TodoLogic.validate(TodoItem(title = "复习 ${overview.exam.subject}", date = d,
            subject = overview.exam.subject, group = groupId))
    }
    // Regenerating replaces the exam's earlier review todos.
    val kept = overview.exam.reviewGroup?.let { TodoLogic.removeGroup(data.todos, it) } ?: data.todos
    return data.copy(
        todos = kept + newTodos,
        exams = ExamsLogic.update(data.exams, overview.exam.id,
            overview.exam.copy(reviewGroup = groupId, reviewGenerated = true)),
    )
}
