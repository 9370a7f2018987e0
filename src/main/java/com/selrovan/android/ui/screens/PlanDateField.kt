package com.selrovan.android.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.selrovan.android.ui.components.DateField

@Composable
internal fun PlanDateField(planDate: MutableState<String>) {
    val value = planDate.value
    // The setter is created once and reused on every recomposition, keeping DateField's
    // onValueChange stable.
    val setValue = remember { { date: String ->
        planDate.value = date
    } }
    DateField(
        value = value,
        onValueChange = setValue,
        label = "开始日期（留空=不设计划）",
    )
}
