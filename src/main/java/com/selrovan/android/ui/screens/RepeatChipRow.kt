/*
 * Draws a horizontally scrolling row of five repeat-mode chips backed by the shared repeat state.
 * A chip shows as selected when repeat.value equals its key, and clicking it writes that key.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selrovan.android.ui.components.FilterChipItem

@Composable
internal fun RepeatChipRow(repeat: MutableState<String>) {
    LazyRow(modifier = Modifier.padding(vertical = 6.dp)) {
        // Each pair holds a stored key and its display label, and list order is chip order.
        val modes = listOf(
            "once" to "单次",
            "daily" to "每天",
            "weekly" to "每周",
            "range" to "连续区间",
            "weekdays" to "指定星期",
        )
        items(modes.size) { idx ->
            val (m, label) = modes[idx]
            // Clicking the already selected chip writes the same key again, so a click never
            // clears the choice.
            FilterChipItem(
                label = label,
                selected = repeat.value == m,
                onClick = remember(m) {
                    { repeat.value = m }
                },
            )
            Box(Modifier.size(6.dp))
        }
    }
}
