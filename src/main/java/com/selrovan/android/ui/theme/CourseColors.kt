package com.selrovan.android.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color

object CourseColors {
    val live: Color @Composable @ReadOnlyComposable get() = Retro.orange
    val holiday: Color @Composable @ReadOnlyComposable get() = Retro.yellow
    val today: Color @Composable @ReadOnlyComposable get() = Retro.calToday
}
