/*
 * Chooses the empty-list message from the search text. With a blank query it shows a guide whose
 * button sets showAddState to true; otherwise it shows a hint quoting the trimmed query.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.selrovan.android.ui.components.EmptyGuide
import com.selrovan.android.ui.components.EmptyHint

// empty item content：没有药品时引导添加，搜索无结果时提示。
internal class MedicinesEmptyItem(
    private val searchState: MutableState<String>,
    private val showAddState: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        if (searchState.value.isBlank()) {
            EmptyGuide("还没有药品", "＋ 添加药品") { showAddState.value = true }
        } else {
            EmptyHint("没有匹配「${searchState.value.trim()}」的药品")
        }
    }
}
