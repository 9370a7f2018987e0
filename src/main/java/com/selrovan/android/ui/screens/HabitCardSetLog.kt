/*
 * Returns a copy of data with this habit's log entry for an arbitrary key updated through
 * HabitsLogic.setLog.
 */
package com.selrovan.android.ui.screens

import com.selrovan.android.domain.HabitsLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.domain.model.HabitItem

/**
 * The stored value is the inverse of hit: hit = true passes false and hit = false passes true.
 */
internal suspend fun habitCardSetLog(data: AppData, habit: HabitItem, key: String, hit: Boolean, today: String) =
    data.copy(habits = HabitsLogic.setLog(data.habits, habit.id, key, !hit, today))
