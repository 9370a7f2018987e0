package com.selrovan.android.ui.screens

import com.selrovan.android.domain.TodoLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.TodoItem

suspend fun assignTodo(data: AppData, item: TodoItem): AppData =
    data.copy(todos = TodoLogic.addAssignmentTodo(data.todos, item))
