/*
 * Returns a copy of data with this habit's log for today flipped, using today as both key and
 * date.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.domain.HabitsLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.HabitItem

/**
 * The new value is the inverse of logged: logged = true passes false.
 */
internal suspend fun habitCardToggleLog(data: AppData, habit: HabitItem, today: String, logged: Boolean) =
    data.copy(habits = HabitsLogic.setLog(data.habits, habit.id, today, !logged, today))
