package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.HomeLogic
import com.selrovan.android.domain.model.AppData

internal class HomeScreenHomeScreenClosure2x1x4(
    private val model: AppViewModel,
    private val data: AppData,
    private val home: HomeLogic.HomeData,
    private val onOpenPage: (String) -> Unit,
    private val planExpanded: MutableState<Boolean>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        p1: LazyItemScope,
        p2: Composer,
        p3: Int
    ) {
        if ((p3 and 0x11) != 16 || !p2.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -147403142,
                    p3,
                    -1,
                    "com.selrovan.android.ui.screens.HomeScreen.<anonymous>.<anonymous>.<anonymous> (HomeScreen.kt:103)"
                )
            }
            val expanded = isPlanExpanded(planExpanded)
            p2.startReplaceGroup(1563168587)
            val planExpandedVal = planExpanded
            // The expand callback is remembered so it keeps its identity across recompositions.
            var remembered = p2.rememberedValue()
            if (remembered == Composer.Empty) {
                remembered = { setPlanExpanded(planExpandedVal, true) }
                p2.updateRememberedValue(remembered)
            }
            val onExpandPlan = remembered as () -> Unit
            p2.endReplaceGroup()
            TodayAgendaCard(
                model,
                data,
                home,
                onOpenPage,
                expanded,
                onExpandPlan,
                p2,
                AppData.`$stable` shl 3 or 196608 or (HomeLogic.HomeData.`$stable` shl 6)
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            p2.skipToGroupEnd()
        }
    }
}
