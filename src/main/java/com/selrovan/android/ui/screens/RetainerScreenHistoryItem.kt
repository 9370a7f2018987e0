/*
 * Shows the retainer change history as a section card inside a lazy list item. The card title
 * shows how many history entries there are, and RetainerHistoryContent draws the card body.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.model.RetainerState
import com.selrovan.android.ui.components.SectionCard

internal class RetainerScreenHistoryItem(
    private val state: RetainerState,
    private val vm: AppViewModel,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        SectionCard(
            title = "更换历史（${state.history.size}）",
        ) { with(RetainerHistoryContent(state, vm)) { Content() } }
    }
}

@Composable
internal fun LazyItemScope.RetainerHistoryItem(state: RetainerState, vm: AppViewModel) {
    // Builds a new RetainerScreenHistoryItem on each call and gives it the receiver scope.
    RetainerScreenHistoryItem(state, vm)(this)
}
