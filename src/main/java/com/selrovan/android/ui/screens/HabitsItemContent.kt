package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.model.HabitItem

/** Row content of the habits list: one [HabitCard] per habit. */
@Composable
internal fun LazyItemScope.HabitsItemContent(items: List<Any?>, index: Int, vm: AppViewModel, today: String) {
    // Every entry must be a HabitItem; any other entry, null included, makes this cast throw.
    val habit = items[index] as HabitItem
    HabitCard(vm, habit, today)
}
