/*
 * Shows MonthGrid as a lazy list item, reading the anchor from caller-held state; a change to that
 * state recomposes the grid, and this class never writes it.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.selrovan.android.domain.model.AppData

// 抽离 LazyColumn 的 item：月历
internal class MonthGridItem(
    private val data: AppData,
    private val today: String,
    private val anchorState: MutableState<String>
) {
    @Composable
    fun LazyItemScope.Content() {
        MonthGrid(data, anchorState.value, today)
    }
}
