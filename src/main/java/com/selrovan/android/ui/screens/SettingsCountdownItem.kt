/*
 * Wraps the countdown section as a settings list item and passes it only the settings part of the
 * app data. The item scope is not used.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.model.AppData

/** 倒计时。 */
internal class SettingsCountdownItem(
    private val vm: AppViewModel,
    private val data: AppData,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        CountdownSection(vm, data.settings)
    }
}
