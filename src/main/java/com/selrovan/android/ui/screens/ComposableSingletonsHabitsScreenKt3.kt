@file:Suppress("unused")

package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.selrovan.android.ui.theme.Retro

internal object ComposableSingletonsHabitsScreenKt3 {
    /**
     * Gray, like the other cancel labels, while the save and create labels use orange.
     */
    val lambda3: @Composable RowScope.() -> Unit = {
        Text("取消", color = Retro.gray, fontWeight = FontWeight.W800)
    }
}
