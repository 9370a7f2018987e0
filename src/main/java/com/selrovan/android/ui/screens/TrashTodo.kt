package com.selrovan.android.ui.screens

import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.TodoItem

/**
 * Moves the given todo into the trash.
 *
 * @return updated application data with the todo moved into the trash.
 */
internal fun trashTodo(
    data: AppData,
    item: TodoItem
): AppData = moveTodoToTrash(data, item.id)
