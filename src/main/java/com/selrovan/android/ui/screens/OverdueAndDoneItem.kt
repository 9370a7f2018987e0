/*
 * Shows two MiniCheck toggles in one row, for overdue-only and show-done. Each is bound to a
 * caller-owned MutableState<Boolean>: it displays the current value and stores the new one on
 * toggle.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// 抽离 LazyColumn 的 item：逾期与显示已完成开关
internal class OverdueAndDoneItem(
    private val overdueOnlyState: MutableState<Boolean>,
    private val showDoneState: MutableState<Boolean>
) {
    @Composable
    fun LazyItemScope.Content() {
        // Items sit 14dp apart from the start; the bottom padding spaces the row from the next
        // item.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(bottom = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            MiniCheck("只看逾期", overdueOnlyState.value, { overdueOnlyState.value = it })
            MiniCheck("显示已完成", showDoneState.value, { showDoneState.value = it })
        }
    }
}
