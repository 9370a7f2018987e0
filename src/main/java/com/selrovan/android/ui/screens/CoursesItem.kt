/*
 * Renders the courses section card in its empty state: a prompt that no grades are entered yet and
 * a button to add the first course.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.selrovan.android.ui.components.EmptyGuide
import com.selrovan.android.ui.components.SectionCard

@Composable
fun LazyItemScope.CoursesItem(showAdd: MutableState<Boolean>) {
    SectionCard(
        title = "课程"
    ) {
        EmptyGuide(
            "还没有录入成绩",
            "＋ 添加第一门课",
            { showAdd.value = true }
        )
    }
}
