package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrovan.android.domain.model.TodoItem
import com.selrovan.android.ui.components.RetroButton
import com.selrovan.android.ui.theme.Retro

fun LazyListScope.todoScreenHeaderItem(
    title: String,
    editing: MutableState<TodoItem?>,
    showForm: MutableState<Boolean>,
    showMore: MutableState<Boolean>,
) {
    item {
        Row(Modifier.fillMaxWidth().padding(bottom = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column all leftover width, which pushes both buttons to
            // the row's right end.
            Column(Modifier.weight(1f)) {
                Text("待办", color = Retro.ink, fontSize = 22.sp, fontWeight = FontWeight.W900)
                Text(title, color = Retro.gray, fontSize = 12.sp, fontWeight = FontWeight.W700)
            }
            // New item: clear the edited todo before opening the form
            RetroButton("＋", {
                editing.value = null
                showForm.value = true
            }, primary = true, compact = true)
            // Fixed 6dp spacer between the two buttons.
            Box(Modifier.size(6.dp))
            // Only sets showMore; resetting it to false is left to whoever reads that state.
            RetroButton("⋯", { showMore.value = true }, compact = true)
        }
    }
}
