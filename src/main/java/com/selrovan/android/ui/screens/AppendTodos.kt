package com.selrovan.android.ui.screens

import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.TodoItem

fun appendTodos(data: AppData, list: List<TodoItem>): AppData = data.copy(todos = data.todos + list)
