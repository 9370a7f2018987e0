/*
 * Renders the search card at the top of the medicine list. It has a text field bound to the shared
 * search state and a one-line count of all medicines, of those expiring and of those expired as of
 * today.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.selrovan.android.domain.MedicinesLogic
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.ui.components.AppTextField
import com.selrovan.android.ui.components.SectionCard
import com.selrovan.android.ui.theme.Retro

// search item content：搜索框 + 临期 / 过期计数。
internal class MedicineSearchItem(
    private val data: AppData,
    private val today: String,
    private val searchState: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SectionCard(title = "药箱") {
            // Each keystroke goes straight into searchState, which the caller shares with other
            // list items, so the filtered list and the empty hint react to the same text.
            AppTextField(value = searchState.value, onValueChange = { searchState.value = it }, label = "搜索药品名 / 作用 / 备注")
            // The counts use the full data.medicines list, not a filtered one, so typing a query
            // never changes these numbers.
            Text(
                "共 ${data.medicines.size} 种 · 临期 ${MedicinesLogic.expiringCount(data.medicines, today)} · 已过期 ${MedicinesLogic.expiredCount(data.medicines, today)}",
                Modifier.padding(top = 6.dp),
                color = Retro.gray,
                fontSize = 12.sp,
                fontWeight = FontWeight.W600
            )
        }
    }
}
