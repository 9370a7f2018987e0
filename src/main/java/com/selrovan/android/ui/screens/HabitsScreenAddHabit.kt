/*
 * Returns a copy of data with a new habit built from the current name and goal field values.
 */
package com.selrovan.android.ui.screens

import androidx.compose.runtime.MutableState
import com.selrovan.android.domain.HabitsLogic
import com.selrovan.android.domain.model.AppData

/**
 * The goal text goes through toIntOrNull, so "5" gives 5 while "", "abc" or "2.5" give null.
 */
internal suspend fun habitsScreenAddHabit(data: AppData, name: MutableState<String>, goal: MutableState<String>) =
    data.copy(habits = HabitsLogic.add(data.habits, name.value, goal.value.toIntOrNull()))
