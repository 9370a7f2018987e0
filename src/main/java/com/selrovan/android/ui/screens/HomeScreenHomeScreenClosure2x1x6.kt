package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.HomeLogic
import com.selrovan.android.domain.model.AppData

internal class HomeScreenHomeScreenClosure2x1x6(
    private val model: AppViewModel,
    private val data: AppData,
    private val home: HomeLogic.HomeData,
    private val today: String,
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
                    -1872011464,
                    p3,
                    -1,
                    "com.selrovan.android.ui.screens.HomeScreen.<anonymous>.<anonymous>.<anonymous> (HomeScreen.kt:106)"
                )
            }
            QuickActionCard(
                model,
                data,
                home,
                today,
                onOpenPage,
                p2,
                AppData.`$stable` shl 3 or (HomeLogic.HomeData.`$stable` shl 6)
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            p2.skipToGroupEnd()
        }
    }
}
