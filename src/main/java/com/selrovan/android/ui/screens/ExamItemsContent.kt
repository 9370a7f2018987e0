/*
 * Draws one lazy-list row per call. The index picks an overview from items, and ExamCard gets the
 * view model, that overview and today.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.ExamsLogic
import com.selrovan.android.domain.model.ExamItem

private class ExamItemsContent(
    private val items: List<ExamsLogic.ExamOverview>,
    private val vm: AppViewModel,
    private val today: String,
    private val editing: MutableState<ExamItem?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val overview = items[i]
        // Clicking the card stores this row's exam, not the whole overview, in editing.
        ExamCard(vm, overview, today) { editing.value = overview.exam }
    }
}
