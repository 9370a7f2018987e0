@file:Suppress("unused")

package com.selrovan.android.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.selrovan.android.ui.theme.Retro

internal object ComposableSingletonsHabitsScreenKt2 {
    /**
     * The RowScope receiver limits this to row-scoped slots, like a button's content lambda.
     */
    val lambda2: @Composable RowScope.() -> Unit = {
        Text("创建", color = Retro.orange, fontWeight = FontWeight.W800)
    }
}
