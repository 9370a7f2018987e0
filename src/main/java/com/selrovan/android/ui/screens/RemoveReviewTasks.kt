package com.selrovan.android.ui.screens

import com.selrovan.android.domain.ExamsLogic
import com.selrovan.android.domain.TodoLogic
import com.selrovan.android.domain.model.AppData

fun removeReviewTasks(overview: ExamsLogic.ExamOverview, data: AppData): AppData =
    data.copy(
        todos = overview.exam.reviewGroup?.let { TodoLogic.removeGroup(data.todos, it) } ?: data.todos,
        exams = ExamsLogic.remove(data.exams, overview.exam.id),
    )
