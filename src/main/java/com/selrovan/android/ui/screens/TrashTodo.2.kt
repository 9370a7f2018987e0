package com.selrovan.android.ui.screens

import com.selrovan.android.domain.model.AppData

/**
 * Same change the list's delete action makes, without its notification.
 */
suspend fun trashTodo(data: AppData, id: String): AppData =
    moveTodoToTrash(data, id)
