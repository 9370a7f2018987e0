package com.selrovan.android.ui.screens

import androidx.compose.runtime.MutableState

import com.selrovan.android.domain.TodoLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.TodoItem

// Merges into the todo being edited if there is one, otherwise adds a new todo.
suspend fun upsertTodo(data: AppData, item: TodoItem, editing: MutableState<TodoItem?>): AppData =
    data.copy(todos = if (editing.value != null) {
        TodoLogic.updateMerged(data.todos, editing.value!!.id, item)
    } else {
        TodoLogic.add(data.todos, item)
    })
