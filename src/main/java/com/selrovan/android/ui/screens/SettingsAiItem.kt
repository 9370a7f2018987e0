/*
 * Lets the settings list place the AI section as an item. The item scope is accepted but not used.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selrovan.android.data.AppViewModel

/** 设置列表里的 AI 设置项。 */
internal class SettingsAiItem(
    private val vm: AppViewModel,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        AiSection(vm)
    }
}
