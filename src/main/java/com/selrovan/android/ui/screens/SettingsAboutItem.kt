/*
 * Wraps the about card as a settings list item. The card's content builds an AboutCardContent from
 * the data and the view model and calls it with the card's own receiver.
 */
package com.selrovan.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.selrovan.android.data.AppViewModel
import com.selrovan.android.domain.model.AppData
import com.selrovan.android.ui.components.SectionCard

/** 关于。 */
internal class SettingsAboutItem(
    private val data: AppData,
    private val vm: AppViewModel,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        SectionCard(
            title = "关于",
            content = { AboutCardContent(data, vm)(this) }
        )
    }
}
