package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.selrovan.android.domain.HomeLogic

internal class HomeScreenHomeScreenClosure2x1x2(
    private val home: HomeLogic.HomeData,
    private val onOpenPage: (String) -> Unit
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        p1: LazyItemScope,
        p2: Composer,
        p3: Int
    ) {
        if ((p3 and 0x11) != 16 || !p2.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1577205180,
                    p3,
                    -1,
                    "com.selrovan.android.ui.screens.HomeScreen.<anonymous>.<anonymous>.<anonymous> (HomeScreen.kt:99)"
                )
            }
            WidgetGrid(home, onOpenPage, p2, HomeLogic.HomeData.`$stable`)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            p2.skipToGroupEnd()
        }
    }
}
