package com.selrovan.android.ui.screens

import com.selrovan.android.domain.HomeLogic
import com.selrovan.android.domain.TodoLogic
import com.selrovan.android.domain.model.AppData

internal class ToggleTodayTodoUpdate(
    private val item: HomeLogic.TodayItem
) : suspend (AppData) -> AppData {
    override suspend fun invoke(data: AppData): AppData =
        data.copy(todos = TodoLogic.toggle(data.todos, item.id))
}
