/*
 * Fills a column with the recycle-bin empty-state hint, which says that deleted items land here
 * and can be restored.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.selrovan.android.ui.components.EmptyHint

@Composable
fun ColumnScope.TrashEmptyHintContent() {
    EmptyHint("回收站是空的。删除的待办 / 备忘 / 课程等会先落到这里，可以再恢复。")
}
