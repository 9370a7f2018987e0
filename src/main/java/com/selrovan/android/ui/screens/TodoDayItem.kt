package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.TodoItem

@Composable
fun LazyItemScope.TodoDayItem(
    model: AppViewModel, data: AppData, today: String, anchor: MutableState<String>, keyword: MutableState<String>,
    category: MutableState<String>, overdueOnly: MutableState<Boolean>, showDone: MutableState<Boolean>,
    editing: MutableState<TodoItem?>, showForm: MutableState<Boolean>,
) {
    // The callbacks are remembered so that recompositions reuse them, and only the delete callback
    // is rebuilt when the model changes.
    DayList(
        model, data, anchor.value, today, keyword.value, category.value, overdueOnly.value, showDone.value,
        onEdit = remember { { item: TodoItem -> editing.value = item; showForm.value = true } },
        onDelete = remember(model) {
            { item: TodoItem -> model.update { current -> moveTodoToTrash(current, item.id) }; model.notify("已移入回收站") }
        },
        onDone = remember { { editing.value = null; showForm.value = true } },
    )
}
