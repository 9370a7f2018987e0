package com.selrovan.android.ui.screens

import com.selrovan.android.domain.HomeLogic
import com.selrovan.android.domain.TodoLogic
import com.selrovan.android.domain.model.AppData

internal class HomeScreenTodayAgendaCardClosure2x1x1x1x1x1(
    private val item: HomeLogic.TodayItem
) : suspend (AppData) -> AppData {
    override suspend fun invoke(data: AppData): AppData =
        data.copy(todos = TodoLogic.toggle(data.todos, item.id))
}
