package com.selrovan.android.ui.screens

import com.selrovan.android.domain.TodoLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.TodoItem

// Merges into the todo being edited if there is one, otherwise adds a new todo. The caller passes
// the edited todo itself, read before the deferred update runs.
suspend fun upsertTodo(data: AppData, item: TodoItem, editing: TodoItem?): AppData =
    data.copy(todos = if (editing != null) {
        TodoLogic.updateMerged(data.todos, editing.id, item)
    } else {
        TodoLogic.add(data.todos, item)
    })
