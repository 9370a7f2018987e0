package com.selrovan.android.ui.screens

import com.selrovan.android.domain.TodoLogic
import com.selrovan.android.domain.TrashLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.TodoItem
import kotlinx.serialization.json.Json

/**
 * Moves the given todo into the trash.
 *
 * @return updated application data with the todo moved into the trash.
 */
internal fun trashTodo(
    data: AppData,
    item: TodoItem
): AppData = moveTodoToTrash(data, item.id)

/**
 * Same change the list's delete action makes, without its notification.
 */
suspend fun trashTodo(data: AppData, id: String): AppData =
    moveTodoToTrash(data, id)

// Takes the todo out of the list and keeps its JSON in a "todo" trash entry; an unknown id changes nothing.
internal fun moveTodoToTrash(data: AppData, id: String): AppData {
    val item = data.todos.firstOrNull { it.id == id } ?: return data
    val entry = TrashLogic.makeEntry("todo", Json.encodeToString(TodoItem.serializer(), item))
    return data.copy(todos = TodoLogic.remove(data.todos, id), trash = data.trash + entry)
}
