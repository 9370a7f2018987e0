package com.selrovan.android.ui.screens

import androidx.compose.runtime.MutableState

// Adds the weekday to the selection, or removes it if already selected.
internal class WeekdayToggle(private val weekday: Int, private val weekdays: MutableState<Set<Int>>) : () -> Unit {
    override fun invoke() {
        val set = materialEditDialogWeekdays(weekdays)
        // With {1, 3} selected, toggling 3 gives {1}, and toggling 5 gives {1, 3, 5}.
        setMaterialEditDialogWeekdays(weekdays, if (materialEditDialogWeekdays(weekdays).contains(weekday)) set - weekday else set + weekday)
    }
}
