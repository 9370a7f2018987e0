/*
 * Renders the empty state of the exam section: a card with a guide message whose action sets the
 * shared showAdd flag to true, leaving the reaction to whoever owns that state.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.selrovan.android.ui.components.EmptyGuide
import com.selrovan.android.ui.components.SectionCard

internal class AddExamItem(private val showAdd: MutableState<Boolean>) {

    @Composable
    fun LazyItemScope.Content() {
        SectionCard("考试") {
            EmptyGuide(
                "还没有考试安排",
                "＋ 添加第一场考试",
                { showAdd.value = true },
            )
        }
    }
}
