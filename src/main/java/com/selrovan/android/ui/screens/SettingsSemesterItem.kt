/*
 * Adapts the semester settings block to a lazy list item: invoking it with the item scope draws
 * SemesterSection from the held view model and settings.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.model.AppData

/** 设置列表里的学期设置项。 */
internal class SettingsSemesterItem(
    private val vm: AppViewModel,
    private val data: AppData,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        SemesterSection(vm, data.settings)
    }
}
