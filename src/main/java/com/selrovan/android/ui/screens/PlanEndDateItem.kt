/*
 * Binds an end-date DateField to the caller-owned planEnd state, so every edit writes straight
 * back to it.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.selrovan.android.ui.components.DateField

internal class PlanEndDateItem(
    private val planEnd: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The arguments are, in order, the current value, the change callback and the label.
        DateField(
            planEnd.value,
            { planEnd.value = it },
            "结束日期"
        )
    }
}
