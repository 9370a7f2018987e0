/*
 * Shows a horizontal row of seven toggle chips, one for each weekday 1 to 7, each followed by a 6
 * dp spacer. A chip's selected state is read from the shared weekdays state, and a click flips
 * that weekday through WeekdayToggle.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selrovan.android.ui.components.FilterChipItem

internal class WeekdayChipsItem(private val weekdays: MutableState<Set<Int>>) {
    /**
     * A null key leaves Compose keying items by position. The content type comes from
     * WeekdayNullContentType, so every chip gets null.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) = LazyRow { (1..7).toList().let { items -> items(items.size, null, WeekdayContentTypeAtIndex(WeekdayNullContentType, items)) { index -> WeekdayChip(items[index], weekdays) } } }

    // One chip per weekday, 1 = Monday through 7 = Sunday.
    @Composable
    private fun WeekdayChip(weekday: Int, weekdays: MutableState<Set<Int>>) {
        // Weekday 1 to 7 maps to label positions 0 to 6; for example, weekday 3 uses labels[2].
        val labels = "一二三四五六日"
        // Keyed on weekday, so each chip keeps the same toggle across recompositions.
        FilterChipItem("周${labels[weekday - 1]}", materialEditDialogWeekdays(weekdays).contains(weekday), onClick = remember(weekday) { WeekdayToggle(weekday, weekdays) })
        Box(Modifier.size(6.dp))
    }
}
