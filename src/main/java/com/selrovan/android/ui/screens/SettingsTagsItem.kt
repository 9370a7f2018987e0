/*
 * Adapts the tags settings block to a lazy list item, drawing TagsSection from the held view model
 * and settings when invoked.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.model.AppData

/** 设置列表里的标签设置项。 */
internal class SettingsTagsItem(
    private val vm: AppViewModel,
    private val data: AppData,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        TagsSection(vm, data.settings)
    }
}
