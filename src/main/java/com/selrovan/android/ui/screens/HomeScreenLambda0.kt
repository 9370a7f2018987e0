package com.selrovan.android.ui.screens

import androidx.compose.runtime.Composer

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.HomeLogic
import com.selrovan.android.domain.model.AppData

// Restart block for TodayAgendaCard: recomposes it with the captured arguments.
internal class HomeScreenLambda0(
    private val model: AppViewModel,
    private val data: AppData,
    private val home: HomeLogic.HomeData,
    private val onOpenPage: (String) -> Unit,
    private val expanded: Boolean,
    private val onExpandPlan: () -> Unit,
    private val changed: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        TodayAgendaCard(model, data, home, onOpenPage, expanded, onExpandPlan, p1, changed or 1)
    }
}
