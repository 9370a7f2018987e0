/*
 * Lets TargetPlanCard appear as a lazy-list item, showing the AppData this item was built with.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selrovan.android.domain.model.AppData

internal class TargetPlanItem(
    private val data: AppData,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        TargetPlanCard(data)
    }
}
