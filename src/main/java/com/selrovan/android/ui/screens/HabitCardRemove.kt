/*
 * Returns a copy of data whose habits list has this habit's id removed by HabitsLogic.remove.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.domain.HabitsLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.HabitItem

internal suspend fun habitCardRemove(data: AppData, habit: HabitItem) =
    data.copy(habits = HabitsLogic.remove(data.habits, habit.id))
