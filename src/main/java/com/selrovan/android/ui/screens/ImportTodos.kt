package com.selrovan.android.ui.screens

import com.selrovan.android.domain.TodoLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.TodoItem

// Appends imported todos, skipping those with a blank title; each gets an id of its own.
suspend fun importTodos(data: AppData, items: List<TodoItem>): AppData =
    data.copy(
        todos = data.todos + items.filter { it.title.isNotBlank() }.map { TodoLogic.validate(it) },
    )
