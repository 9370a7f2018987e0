package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class HomeScreenHomeScreenClosure2x1x1(
    private val today: String,
    private val week: Int?
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        p1: LazyItemScope,
        p2: Composer,
        p3: Int
    ) {
        if ((p3 and 0x11) != 16 || !p2.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2141924435,
                    p3,
                    -1,
                    "com.selrovan.android.ui.screens.HomeScreen.<anonymous>.<anonymous>.<anonymous> (HomeScreen.kt:96)"
                )
            }
            HomeTop(today, week, p2, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            p2.skipToGroupEnd()
        }
    }
}
