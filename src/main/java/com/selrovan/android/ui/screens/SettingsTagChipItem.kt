/*
 * Draws one tag as a selected chip in the settings tag list, followed by a 6 dp spacer. Tapping
 * the chip removes that tag from the settings and posts a notice.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.TodoLogic
import com.selrovan.android.ui.components.FilterChipItem

class SettingsTagChipItem(private val items: List<String>,
    private val vm: AppViewModel) {
    @Composable
    operator fun invoke(item: LazyItemScope, index: Int) {
        val t = items[index]
        FilterChipItem(t, true,
            onClick = {
                // Failures while removing the tag are ignored
                runCatching {
                    // The notice below is posted even when this update throws.
                    vm.updateSettings { s -> s.copy(
                        tags = TodoLogic.removeTag(s.tags, t)) }
                }
                vm.notify("已删除分类 $t")
            })
        Box(Modifier.size(6.dp))
    }
}
